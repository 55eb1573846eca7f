/*
 * Fetches a URL with HTTP GET, either as a whole byte array or as an open stream, using an Apache
 * DefaultHttpClient with 20-second connect and read timeouts. The client, request and response of
 * the latest call are kept in fields so that shutdown() can close them. getHttpBytes closes them
 * itself. After getHttpInputStream, the caller reads the stream, may call getContentLength(), and
 * then calls shutdown(). Each call replaces the stored client, so shutdown() must run before the
 * next request if it is to reach the earlier client.
 */
package com.alvara.automaster.utils;

import android.util.Log;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetDataUtils {
  private static final String TAG = "GetDataUtils";
  /**
   * Set only from a Content-Length header of a 200 response in getHttpInputStream; it is never
   * reset, so it keeps its last value across calls and stays 0 if no such header has arrived.
   */
  private int mContentLength = 0;

  private DefaultHttpClient mHttpClient = null;
  private HttpGet mHttpGet = null;
  private HttpResponse mResponse = null;

    /**
     * Returns null when execute throws or the status is not 200. The bytes are read before the
     * client is shut down, and exceptions from reading the stream reach the caller through the
     * throws clause.
     */
    public byte[] getHttpBytes(String strUrl) throws Exception
    {
        InputStream is = null;
        byte[] blob = null;

        // 从服务器取
        mHttpClient = new DefaultHttpClient();

        HttpParams httpParameters = mHttpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
        HttpConnectionParams.setSoTimeout(httpParameters, 20000);

        try
        {
            mHttpGet = new HttpGet(strUrl);
            mResponse = mHttpClient.execute(mHttpGet);

            if (mResponse != null)
            {
                if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    HttpEntity httpEntity = mResponse.getEntity();
                    is = httpEntity.getContent();
                }
            }
        } catch (Exception e)
        {
            is = null;
            Log.e(TAG, "getHttpInputStream failed|execute");
        }

        if (is != null) {
            blob = FileUtils.getBytesFromInputStream(is);
        }

        shutdown();

        return blob;
    }

  /**
   * Leaves the client open because shutting down its connection manager would cut off the returned
   * stream. Returns null on a non-200 status, a missing entity or any exception.
   */
  public InputStream getHttpInputStream(String strUrl) {
    InputStream is = null;

     // 从服务器取
     mHttpClient = new DefaultHttpClient();

     HttpParams httpParameters = mHttpClient.getParams();
     HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
     HttpConnectionParams.setSoTimeout(httpParameters, 20000);

     try {
      mHttpGet = new HttpGet(strUrl);
      mResponse = mHttpClient.execute(mHttpGet);

      if (mResponse != null) {
       if (mResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

      	Header[] headers = mResponse.getHeaders("Content-Length");
      	if (headers != null) {
        for (int i = 0; i < headers.length; i++) {
          String name = "";
          String value = "";
          if (headers[i] != null && headers[i].getName() != null) {
          	name = headers[i].getName();
          }
          if (headers[i] != null && headers[i].getValue() != null) {
          	value = headers[i].getValue();
          }
          if ( name.equalsIgnoreCase("Content-Length") ) {

          	// A header of "Content-Length: 2048" stores 2048. A value that is not a decimal
          	// integer throws here, and the catch then returns null even though the status was 200.
          	mContentLength = Integer.parseInt(value, 10);
          	break;
          }
        }
      	}

        HttpEntity httpEntity = mResponse.getEntity();
        if (httpEntity != null) {
        		is = httpEntity.getContent();
        }
       }
      }


     } catch (Exception e) {
      is = null;
      Log.e(TAG, "getHttpInputStream failed|mHttpGet exception = " + e.toString());
     }

     return is;
  }
  
  public int getContentLength()
  {
    return mContentLength;
  }
  

/*--------------------------------------------------------------------------------------------*/
  
  public void shutdown() {
    shutdown(mHttpClient);
    mHttpGet = null;
    mResponse = null;
  }

  /**
   * Any exception from closing is ignored, so shutdown() never throws to its caller.
   */
  public void shutdown(DefaultHttpClient client) {
    try {
      if (client != null) {
        client.getConnectionManager().shutdown();
      }
    } catch (Exception e) {
    }
  }

}
