/*
 * Shows an "about" screen and fetches its text in the background. Creating the screen wires up the
 * title bar and the images, then posts DATA_GET to the handler. The handler starts a worker
 * thread, which loads an AboutEntity through RemoteUtils into mEntity and posts DATA_SUCCESS or
 * DATA_FAIL back to the handler. The handler then shows the entity's content only when its status
 * is true. A long press on the image offers to save a bundled QR bitmap as a JPEG, and tapping the
 * terms image opens GuangGaoActivity on the privacy page.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.AboutEntity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserAboutActivity extends Activity {

    private static final String TAG = "UserAboutActivity";

    private Context mContext = null;
    private AboutEntity mEntity = null;
    private GetDataThread mGetDataThread = null;

    private TextView mTxtTopTitle = null;// 标题
    private ImageButton mBtnTopLeft = null;// 标题栏左侧按钮
    private TextView mTxtAbout = null;
    private ImageView mImgVTL = null;
    private ImageView mImgVAbout = null;
    
    private ShowAlertDialog mDialog = null;
    
    private static final int DATA_GET = 0;
    private static final int DATA_SUCCESS = 1;
    private static final int DATA_FAIL = 2;
    
    private Bitmap mDefaultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_about);
        mContext = this;
        initView();
        // initView has to run first so that mTxtAbout and mDialog are assigned before the
        // handler's result branches use them.
        myHandler.sendEmptyMessage(DATA_GET);
    }

    private void initView() {
    	
    	// Decoded once here. This bundled image, not whatever about_img shows, is what the save
    	// action writes.
    	mDefaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.new_qr);

    	mDialog = new ShowAlertDialog(mContext);
    	
        mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
        mTxtTopTitle.setText("关于我们");
        mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
        mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
        mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.arrow_left));
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopLeft.setOnClickListener(mOnClickListener);
        
        mTxtAbout = (TextView) findViewById(R.id.about_txt);
        mImgVAbout = (ImageView) findViewById(R.id.about_img);
        mImgVAbout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showPicker();
				// Returning false leaves the long press unconsumed for the view's other handling.
				return false;
			}
        });
        
                
        mImgVTL = (ImageView) findViewById(R.id.about_imgv_tiaoli);
        mImgVTL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GuangGaoActivity.class);
				intent.putExtra("gg_id", "0");
				intent.putExtra("gg_name", "用户协议和隐私政策");
				// Removes "/index.php/api" from the base URL so the page is loaded from the site
				// root, with /download/privacypolicy.html appended.
				intent.putExtra("gg_url", Constants.URL_BASE.replace("/index.php/api", "") + "/download/privacypolicy.html");
				startActivity(intent);
			}
		});

    }

    /***
     * 事件响应
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch (vId) {
            case R.id.top_view_btn_left:// 返回按钮
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Created on the main thread during field initialisation, so its messages run on the main
     * looper and may touch views.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case DATA_GET:
                mGetDataThread = new GetDataThread();
                mGetDataThread.start();
                break;
            case DATA_SUCCESS:
                mDialog.dismissProgressDlg();
                // getData only reports success for a non-null entity, so mEntity can be
                // dereferenced here. A false status leaves the text unchanged.
                if(mEntity.status) {
                	mTxtAbout.setText(mEntity.content);
                }
            	break;
            case DATA_FAIL:
                mDialog.dismissProgressDlg();
            	// Failure is only logged and nothing is shown to the user.
            	Log.e(TAG, "data_error");
            	break;
            default:
                break;
            }
        };
    };
    
    
    private class GetDataThread extends Thread {
        private boolean mInterrupted = false;

        public GetDataThread() {
        }

        /**
         * Only sets a flag, which run reads once before starting. A fetch that is already running
         * is not stopped.
         */
        public void interrupt() {
            mInterrupted = true;
        }

        @Override
        public void run() {
            if (!mInterrupted) {
                // The success message is obtained up front and swapped for DATA_FAIL when the
                // fetch returns false.
                Message msg = myHandler.obtainMessage(DATA_SUCCESS);
                boolean success = getData();
                if (!success) {
                    msg = myHandler.obtainMessage(DATA_FAIL);
                }
                myHandler.sendMessage(msg);
            }
        }

        private boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            try {
            	// Assigned on the worker thread and read later by the handler. Any exception from
            	// the remote call is logged and reported as false, leaving mEntity unchanged.
            	mEntity = remote.getAbout(mContext);
            	
            	if(mEntity != null) {
            		ret = true;
            	}
            } catch (Exception e) {
                Log.e(TAG, "error:" + e.toString());
            }
            return ret;
        }
    }
    
    private void showPicker(){
        // Only one item exists, so the click handler below does not check "which".
        final String[] items={"保存二维码"};
        new AlertDialog.Builder(this)  
        .setTitle("选择")  
        .setItems(items, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();  
                picUpload(mDefaultBitmap);
            }  
        })  
        .setNegativeButton("取消", null)  
        .show();  
    }
    
    private void picUpload(Bitmap photo) {
    	Log.e("upload", "5");
		// The result of mkdirs is not checked. If the folder cannot be made, the FileOutputStream
		// below throws FileNotFoundException and the failure toast appears.
		File file = new File(Constants.APP_BASE_PATH + "/");// 存放照片的文件夹

		if (!file.exists()) {
			file.mkdirs();
		}
		// 照片的命名，目标文件夹下，以当前时间命名，与下面的JPEG压缩形式一致。
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String rel = formatter.format(curDate);
		String photoLoc = Constants.APP_BASE_PATH + "/" + "qr_" + rel + ".jpg";
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(photoLoc);
			// Quality 100 is the highest JPEG setting. The success toast is shown whenever the
			// stream opened, because the boolean returned by compress is not consulted.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			Toast.makeText(mContext,
					"图片已保存至" + Constants.APP_BASE_PATH + "/ 文件夹", Toast.LENGTH_SHORT)
					.show();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(mContext,
					"图片保存失败!", Toast.LENGTH_SHORT)
					.show();
		} finally {
			// The stream is flushed and closed in every case where it was opened, including after
			// a successful write.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }
    

}
