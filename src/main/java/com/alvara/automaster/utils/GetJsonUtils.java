/*
 * Sends HTTP requests and returns the response body as text, or as a JSONObject in one overload.
 * Each method builds its own DefaultHttpClient with 20-second connect and read timeouts, sends one
 * POST or GET, reads a 200 body line by line into a single string, and shuts the client down. The
 * only shared state is Constants.PHP_SESSION: getRemoteJsonSession stores the server's PHPSESSID
 * cookie there, and several other methods send it back as a Cookie header. The String methods
 * return null for a request that can't be built, a non-200 status or an empty body, and return ""
 * when sending or reading throws.
 */
package com.alvara.automaster.utils;

import android.util.Log;

import com.alvara.automaster.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class GetJsonUtils {
  private static final String TAG = "GetJsonUtils";
  
  public String getRemoteJsonOnePic(String strUrl, Map<String, String> params, String sphofile, String sstrfile){

    String _ret = null;

    // The cookie spec's validate does nothing, and it is registered below as "easy" and made the
    // client's policy. Cookies the server sets are therefore accepted even when they would fail
    // the browser-compatible checks.
    CookieSpecFactory csf = new CookieSpecFactory() {
            public CookieSpec newInstance(HttpParams params) {
                  return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                    throws MalformedCookieException {
                        // accept every cookie
                        }
                  };
            }
        };
        
        HttpParams httpParameters;
        HttpPost httpPost = null;
       MultipartEntity  mpEntity = new MultipartEntity();
       
         DefaultHttpClient mHttpClient = new DefaultHttpClient();
        // The spec is registered on this client only. Because each call builds a new client, the
        // accepted cookies are lost when it is shut down.
        mHttpClient.getCookieSpecs().register("easy", csf);
        mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");

      
    try {
      httpParameters = mHttpClient.getParams();
      httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
      
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);
      
      // An invalid URL makes the constructor throw; the catch below turns that into a null return.
      httpPost = new HttpPost(strUrl);
      
    
    
      
      // Sends the session id stored by getRemoteJsonSession so that this request carries the same
      // PHPSESSID. With no stored id, the request goes out without a Cookie header.
      String phpsessid = Constants.PHP_SESSION;
      if(phpsessid!=null)
        httpPost.setHeader("Cookie", "PHPSESSID="+phpsessid);
      
      
      // Each entry becomes a UTF-8 text part of the multipart body under its key. A null map sends
      // a body with no text parts.
      if(params != null){
        Set<String> setKey = params.keySet();
        Iterator<String> itKey = setKey.iterator();
        while (itKey.hasNext()) { 
            String key = itKey.next();
          mpEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));//设置字符集
        }
      }
      
    //若有图片，则添加图片文件
      if(!StringUtils.isBlank(sphofile)){          //防止sphofile值为null或空时，报错 
          File phofile= new File(sphofile);
        // The cast keeps only the low 32 bits of the millisecond clock, so the name can be
        // negative. For example, 4294967396 ms becomes 100, and the file is sent as 100.jpg.
        int sytime=(int)System.currentTimeMillis(); 
              String strfromtime = String.valueOf(sytime); 
              
              // The part is named by sstrfile and declared image/jpeg whatever the file holds. A
              // blank sphofile adds no file part at all.
              mpEntity.addPart(sstrfile, new FileBody(phofile,strfromtime+".jpg","image/jpeg","UTF-8"));
              // Only logs whether the path exists. A missing file fails when the body is written
              // during execute, and that catch returns the empty string.
              Log.e(TAG, phofile.exists() + "and " + sstrfile + " file:" + sphofile);
       }
      httpPost.setEntity(mpEntity);
    } catch (Exception e) {
      // A null request skips execution, so a failure while building it returns null rather than
      // the empty string used for failures while sending.
      httpPost = null;
      Log.e(TAG, "getRemoteJson faile|httpPost ex = " + e.toString());
    }

    HttpResponse response = null;
    if (httpPost != null) {
      try {

            Log.e(TAG,"1");

        response = mHttpClient.execute(httpPost);

            Log.e(TAG,"2");

        if (response != null) {
                Log.e(TAG,"3");
          // Any status other than 200 leaves _ret null and the body unread.
          int nStatusCode = response.getStatusLine().getStatusCode();
                Log.e(TAG,nStatusCode + "");
          if (nStatusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            // readLine drops line endings, so a body of the two lines {"a": and 1} comes back as
            // {"a":1}.
            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() == 0) {
              // 无数据
              _ret = null;
            }
            else {
              _ret = sb.toString();
            }
          }
        }
      } catch (Exception e) {
        // Covers failures in execute and in reading, including timeouts, so callers can tell them
        // apart from the null returned for a non-200 status or an empty body.
        _ret = "";
        Log.e(TAG, "getRemoteJson failed|response");
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;

  }
  
  /**
   * The same multipart POST as getRemoteJsonOnePic but with no file part. It also leaves the
   * protocol version at the client default instead of forcing HTTP/1.1.
   */
  public String getRemoteJsonNoPic(String strUrl, Map<String, String> params){

    String _ret = null;
    
     CookieSpecFactory csf = new CookieSpecFactory() {
            public CookieSpec newInstance(HttpParams params) {
                  return new BrowserCompatSpec() {
                        @Override
                        public void validate(Cookie cookie, CookieOrigin origin)
                                    throws MalformedCookieException {
                        // accept every cookie
                        }
                  };
            }
        };
        
        HttpParams httpParameters;
        HttpPost httpPost = null;
       MultipartEntity  mpEntity = new MultipartEntity();
       
         DefaultHttpClient mHttpClient = new DefaultHttpClient();
        mHttpClient.getCookieSpecs().register("easy", csf);
        mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");

      
    try {
      httpParameters = mHttpClient.getParams();
      
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);
      
      httpPost = new HttpPost(strUrl);
      
      
      
      
      String phpsessid = Constants.PHP_SESSION;
      if(phpsessid!=null)
        httpPost.setHeader("Cookie", "PHPSESSID="+phpsessid);
      
      
      if(params != null){
        Set<String> setKey = params.keySet();
        Iterator<String> itKey = setKey.iterator();
        while (itKey.hasNext()) { 
            String key = itKey.next();
          mpEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));//设置字符集
        }
      }
      
      
      httpPost.setEntity(mpEntity);
    } catch (Exception e) {
      httpPost = null;
      Log.e(TAG, "getRemoteJson faile|httpPost ex = " + e.toString());
    }

    HttpResponse response = null;
    if (httpPost != null) {
      try {

            Log.e(TAG,"1");

        response = mHttpClient.execute(httpPost);

            Log.e(TAG,"2");

        if (response != null) {
                Log.e(TAG,"3");
          int nStatusCode = response.getStatusLine().getStatusCode();
                Log.e(TAG,nStatusCode + "");
          if (nStatusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() == 0) {
              // 无数据
              _ret = null;
            }
            else {
              _ret = sb.toString();
            }
          }
        }
      } catch (Exception e) {
        _ret = "";
        Log.e(TAG, "getRemoteJson failed|response");
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;
  }
  
  
  /**
   * A multipart POST like getRemoteJsonOnePic, with three differences: it sends no PHPSESSID
   * cookie, and it attaches the file with FileBody's defaults. The part therefore keeps the file's
   * own name and a generic binary type instead of a generated .jpg name and image/jpeg.
   */
  public String getRemoteJson(String strUrl, Map<String, String> params, String sphofile, String sstrfile){
    String _ret = null;
    
    CookieSpecFactory csf = new CookieSpecFactory() {
                public CookieSpec newInstance(HttpParams params) {
                      return new BrowserCompatSpec() {
                            @Override
                            public void validate(Cookie cookie, CookieOrigin origin)
                                        throws MalformedCookieException {
                            // accept every cookie
                            }
                      };
                }
            };
            
            DefaultHttpClient mHttpClient;
            HttpParams httpParameters;
            HttpPost httpPost = null;
           MultipartEntity  mpEntity = new MultipartEntity();
           
        mHttpClient = new DefaultHttpClient();
            mHttpClient.getCookieSpecs().register("easy", csf);
            mHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");

          
        try {
          httpParameters = mHttpClient.getParams();
          httpParameters.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
          
          HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
          HttpConnectionParams.setSoTimeout(httpParameters, 20000);
          
          httpPost = new HttpPost(strUrl);
          
          
          if(params != null){
            Set<String> setKey = params.keySet();
            Iterator<String> itKey = setKey.iterator();
            while (itKey.hasNext()) { 
                String key = itKey.next();
              mpEntity.addPart(key, new StringBody(params.get(key), Charset.forName("UTF-8")));//设置字符集
            }
          }
          
        //若有图片，则添加图片文件
          if(!StringUtils.isBlank(sphofile)){          //防止sphofile值为null或空时，报错 
            Log.e(TAG, "attach file:" + sphofile);
              File phofile= new File(sphofile);
              
              mpEntity.addPart(sstrfile, new FileBody(phofile));
              
              // The entity is set here when a file is attached, and on the check below when
              // sphofile is blank, so both paths send the same multipart body.
              httpPost.setEntity(mpEntity);
              
           }
        
      if(StringUtils.isBlank(sphofile))
          httpPost.setEntity(mpEntity);
        } catch (Exception e) {
          httpPost = null;
          Log.e(TAG, "getRemoteJson faile|httpPost ex = " + e.toString());
        }

        HttpResponse response = null;
        if (httpPost != null) {
          try {
            response = mHttpClient.execute(httpPost);

            if (response != null) {
              int nStatusCode = response.getStatusLine().getStatusCode();
              if (nStatusCode == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();

                    BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuffer sb = new StringBuffer();
                    String sl = null;
                    while((sl = data.readLine()) != null) {
                      sb.append(sl);
                    }

                    if(sb.length() == 0) {
                      // 无数据
                      _ret = null;
                    }
                    else {
                      _ret = sb.toString();
                    }
              }
            }
          } catch (Exception e) {
            _ret = "";
            Log.e(TAG, "getRemoteJson failed|response");
          }
        }

        if (mHttpClient != null) {
          mHttpClient.getConnectionManager().shutdown();
        }

        return _ret;

      }
  

  /**
   * The JSON text is posted as the body, as UTF-8 plain text. A null jsonObject throws
   * inside the try and leaves the request unsent. The result is null on every failure, including a
   * body that is not a JSON object. An empty body makes the JSONObject constructor throw, so it
   * also yields null.
   */
  public JSONObject getRemoteJson(String strUrl, JSONObject jsonObject){
    JSONObject _ret = null;
    // No cookie policy and no PHPSESSID header are set in this overload, unlike the multipart
    // methods.
    DefaultHttpClient mHttpClient;
    mHttpClient = new DefaultHttpClient();
    HttpPost httpPost = null;

    try {
      HttpParams httpParameters = mHttpClient.getParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);

      httpPost = new HttpPost(strUrl);
      
      StringEntity se = new StringEntity(jsonObject.toString(), "UTF-8");
      httpPost.setEntity(se);
    }
    catch (Exception e) {
      httpPost = null;
      Log.e(TAG, "getRemoteJson faile|httpPost ex = " + e.toString());
    }

    HttpResponse response = null;
    if (httpPost != null) {
      try {
        response = mHttpClient.execute(httpPost);
        if (response != null) {
          int nStatusCode = response.getStatusLine().getStatusCode();
          if (nStatusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() >= 0) {
              _ret = new JSONObject(sb.toString());
            }
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "getRemoteJson failed|response");
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;

  }

    /**
     * The params map is sent as request headers, not as form fields. Each key becomes a header
     * name, and setHeader replaces an earlier header of the same name. Only the entity becomes the
     * body, and a null entity sends a POST with no body.
     */
    public String getRemoteJson(String strUrl, Map<String, String> params, UrlEncodedFormEntity entity){
    String _ret = null;
    DefaultHttpClient mHttpClient;
    mHttpClient = new DefaultHttpClient();
    HttpPost httpPost = null;

    try {
      HttpParams httpParameters = mHttpClient.getParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);

      httpPost = new HttpPost(strUrl);
      if(params != null){
        Set<String> setKey = params.keySet();
        Iterator<String> itKey = setKey.iterator();
        while (itKey.hasNext()) { 
            String key = itKey.next();
          httpPost.setHeader(key, params.get(key));
        }
      }

        if( entity != null ){
            httpPost.setEntity(entity);
        }

    } catch (Exception e) {
      httpPost = null;
      Log.e(TAG, "getRemoteJson faile|httpPost");
    }

    HttpResponse response = null;
    if (httpPost != null) {
      try {
        response = mHttpClient.execute(httpPost);
        if (response != null) {
          int nStatusCode = response.getStatusLine().getStatusCode();
          if (nStatusCode == HttpStatus.SC_OK) {
            HttpEntity entityIn = response.getEntity();
            InputStream in = entityIn.getContent();

            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() == 0) {
              // 无数据
              _ret = null;
            }
            else {
              _ret = sb.toString();
            }
          }
        }
      } catch (Exception e) {
        _ret = "";
        Log.e(TAG, "getRemoteJson failed|response");
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;
  }




  /**
   * A plain GET whose query string is params appended after "?" exactly as given, with no
   * encoding. For params "id=5&page=2" the URL becomes strUrl?id=5&page=2, while a null or empty
   * buffer leaves strUrl unchanged. Return values follow the same null and empty-string rules as
   * the POST methods.
   */
  public String getRemoteJson(String strUrl, StringBuffer params) throws Exception {
    String _ret = null;
    DefaultHttpClient mHttpClient;
    mHttpClient = new DefaultHttpClient();
    HttpGet httpGet = null;

    try {
      HttpParams httpParameters = mHttpClient.getParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);

      String getUrl = strUrl;
      if ( params != null && params.toString().length() > 0 ) {
        getUrl = strUrl + "?" + params.toString();
      }
      
      httpGet = new HttpGet(getUrl);
      
      String phpsessid = Constants.PHP_SESSION;
      if(phpsessid!=null){
        httpGet.setHeader("Cookie", "PHPSESSID=" + phpsessid);
      }

    } catch (Exception e) {
      httpGet = null;
      Log.e(TAG, "getRemoteJson faile|httpGet");
    }

    HttpResponse response = null;
    if (httpGet != null) {
      try {
        response = mHttpClient.execute(httpGet);
        if (response != null) {
          int nStatusCode = response.getStatusLine().getStatusCode();
             
          if (nStatusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();

            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() == 0) {
              // 无数据
              _ret = null;
            }
            else {
              _ret = sb.toString();
            }
          }
        }
      } catch (Exception e) {
        _ret = "";
        Log.e(TAG, "getRemoteJson failed|response");
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;
  }
  
  
  
  // GET request that also stores the PHPSESSID cookie returned by the server
  public String getRemoteJsonSession(String strUrl, StringBuffer params) throws Exception {
    String _ret = null;
    DefaultHttpClient mHttpClient;
    mHttpClient = new DefaultHttpClient();
    HttpGet httpGet = null;

    try {
      HttpParams httpParameters = mHttpClient.getParams();
      HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
      HttpConnectionParams.setSoTimeout(httpParameters, 20000);

      String getUrl = strUrl;
      if ( params != null && params.toString().length() > 0 ) {
        getUrl = strUrl + "?" + params.toString();
        Log.e(TAG,"strUrl = " + getUrl );
      }
      
      httpGet = new HttpGet(getUrl);
      
      // An existing id is sent as well, so repeated calls present the same PHPSESSID until the
      // server sets a different one.
      String phpsessid = Constants.PHP_SESSION;
      Log.e(TAG, "session present: " + (phpsessid != null));
      Log.e(TAG, "GetJsonUtils563");
      if(phpsessid!=null){
        httpGet.setHeader("Cookie", "PHPSESSID=" + phpsessid);
      }

    } catch (Exception e) {
      httpGet = null;
      Log.e(TAG, "getRemoteJson faile|httpGet");
    }

    HttpResponse response = null;
    if (httpGet != null) {
      try {
       
        response = mHttpClient.execute(httpGet);
        if (response != null) {
          int nStatusCode = response.getStatusLine().getStatusCode();
         
          if (nStatusCode == HttpStatus.SC_OK) {
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();
            
            // Cookies are read only after a 200 response. The first PHPSESSID cookie in the store
            // replaces Constants.PHP_SESSION, and if the server sets none, the previously stored
            // id stays. The client is discarded at the end, so this static field is the only place
            // the id survives.
            CookieStore mCookieStore = mHttpClient.getCookieStore();
            List<Cookie> cookies = mCookieStore.getCookies();
            
            for (int i = 0; i < cookies.size(); i++) {
              if ("PHPSESSID".equals(cookies.get(i).getName())) {
                Log.e(TAG, "有这个session");
                Constants.PHP_SESSION = cookies.get(i).getValue();
                break;
              }
            }

            BufferedReader data = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String sl = null;
            while((sl = data.readLine()) != null) {
              sb.append(sl);
            }

            if(sb.length() == 0) {
              // 无数据
              _ret = null;
            }
            else {
              _ret = sb.toString();
            }
          }
        }
      } catch (Exception e) {
        // Any failure returns the empty string, including a reading error after the cookie was
        // already stored. In that case the stored session id is kept.
        _ret = "";
        Log.e(TAG, "getRemoteJson failed|response");
        Log.e(TAG, String.valueOf(e.getMessage()));
      }
    }

    if (mHttpClient != null) {
      mHttpClient.getConnectionManager().shutdown();
    }

    return _ret;
  }
}
