/*
 * Shows and edits one profile text field, the info of a JL entity. The entity comes from the
 * Constants.jlEntity cache or from RemoteUtils.getJL. Background work reports back only by posting
 * codes to myHandler, which does all dialog, toast and view work. The load path is onCreate, then
 * DATA_GET, then GetDataThread, then DATA_SUCCESS or DATA_FAIL. The save path is the OK click,
 * then JSON_DATA, then an UploadFileHandlerImpl upload, then JSON_DATA_ERROR or JSON_DATA_SUCCESS.
 * A successful save clears the shared cache and closes the screen.
 */
package com.alvara.automaster.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.Constants;
import com.alvara.automaster.R;
import com.alvara.automaster.entity.JLEntity;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.json.JsonGetMsgParserImpl;
import com.alvara.automaster.upload.OnTransmissionListener;
import com.alvara.automaster.upload.UploadFileHandlerImpl;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.ShowAlertDialog;
import com.alvara.automaster.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class UserInfoJL4Activity extends Activity {
	private static final String TAG = "UserInfoJL4Activity";
	/**
	 * Codes 0–2 drive the fetch: DATA_GET starts the worker thread, which answers with exactly one
	 * of DATA_SUCCESS or DATA_FAIL.
	 */
	private static final int DATA_GET = 0;
	private static final int DATA_SUCCESS = 1;
	private static final int DATA_FAIL = 2;
	private static final int DATA_GET_PIC = 3;
	private static final int DATA_SUCCESS_PIC = 4;
	private static final int DATA_FAIL_PIC = 5;
	
	/**
	 * Codes 10–12 drive the save: JSON_DATA starts the upload, whose listener answers with
	 * JSON_DATA_ERROR or JSON_DATA_SUCCESS.
	 */
	private static final int JSON_DATA = 10;
	private static final int JSON_DATA_ERROR = 11;
	private static final int JSON_DATA_SUCCESS = 12;
	private Context mContext = null;
	private UploadFileHandlerImpl mUploadFileHandlerImpl = null;
	private GetDataThread mGetDataThread = null;
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	private ShowAlertDialog mDialog = null;
	private EditText mEdtInfo = null;
	/**
	 * Holds the editor text captured by the OK click once it passes the blank check; JSON_DATA
	 * sends it as the info header.
	 */
	private String info = null;
	
	private TextView mTxtOk = null;
	private TextView mTxtCancel = null;
	private MsgEntity mMsgEntity = null;
	/**
	 * Taken from the Constants.jlEntity cache or written by the worker thread in getData, and read
	 * on the main thread only after DATA_SUCCESS arrives.
	 */
	private JLEntity mJLEntity = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_jl4);
		this.mContext = this;
		initView();
		// A cached entity is reused only when its status is true; any other case fetches again, so
		// an earlier failed answer is never shown from the cache.
		if (Constants.jlEntity !=null && Constants.jlEntity.status){
			mJLEntity = Constants.jlEntity;
			initInfo();
		} else {
			mDialog.showProgressDlg("玩命加载中...");
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
	}
	
	private void initInfo(){
		mEdtInfo.setText(mJLEntity.info);
	}

    private class GetDataThread extends Thread {

        private boolean mInterrupted = false;

        public GetDataThread() {

        }

        /**
         * Overrides Thread.interrupt so it only sets the flag; run checks it once, before the
         * fetch starts.
         */
        public void interrupt() {
            mInterrupted = true;
        }

        public void run() {
        	if(!mInterrupted) {
        		Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				// Exactly one message is sent per run: it starts as DATA_SUCCESS and becomes
				// DATA_FAIL when getData returns false.
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
        	}
        }

        
        /**
         * Returns true for any non-null entity from getJL, even one whose status is false;
         * DATA_SUCCESS then shows that entity's msg. An exception is logged and counts as failure.
         */
        private boolean getData() {
        	boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mJLEntity = remote.getJL(mContext);
				if (mJLEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
        	return ret;
        }
    }
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created without a Looper, so it binds to the thread that builds the activity, and every UI
	 * step in handleMessage runs there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				if (mJLEntity.status) {
					Constants.jlEntity = mJLEntity;
					initInfo();
				} else {
					mDialog.showAlertDialog(mJLEntity.msg);
					Log.e(TAG, "data_error:" + mJLEntity.msg);
				}
				break;
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				mDialog.showAlertDialog("连接失败！请检查网络！");
				Log.e(TAG, "data_error");
				break;
			case JSON_DATA:
				HashMap<String, String> header = new HashMap<String, String>();
				// Keeps the header value non-null: an unset info is sent as an empty string.
				if (info == null){
					info = "";
				}
				header.put("info", info);
				mUploadFileHandlerImpl = new UploadFileHandlerImpl();
				mUploadFileHandlerImpl.init(Constants.URL_JL4_POST, null, null, header);
				OnTransmissionListener l = new OnTransmissionListener() {
					@Override
					public void onStarted(int totalsize) {

					}

					@Override
					public void onProgress(int percent) {

					}

					@Override
					public void onFailed(int statusCode, String error) {
						Log.e("car add", error);
						myHandler.sendMessage(myHandler
								.obtainMessage(JSON_DATA_ERROR));
					}

					@Override
					public void onCompleted(String data) {
						System.out.println("shopadd response:" + data);
						// A blank response is treated the same as onFailed, so the user sees the
						// connection toast.
						if (StringUtils.isBlank(data)) {
							Log.e("car add", "isBlank");
							myHandler.sendMessage(myHandler
									.obtainMessage(JSON_DATA_ERROR));
						} else {
							mMsgEntity = new MsgEntity();
							JsonGetMsgParserImpl json = new JsonGetMsgParserImpl();
							json.setJson(data);
							mMsgEntity = json.parser();
							myHandler
									.sendMessage(myHandler
											.obtainMessage(JSON_DATA_SUCCESS));
						}
					}
				};
				mUploadFileHandlerImpl.setOnTransmissionListener(l);
				mUploadFileHandlerImpl.execute();
				break;
			case JSON_DATA_ERROR:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "连接失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				break;
			case JSON_DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				if (mMsgEntity.status) {
					Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
					// Clearing the cache makes the next opening of this screen fetch the saved
					// text instead of showing the old copy.
					Constants.jlEntity = null;
					finish();
				} else {
					// When status is false, the activity stays open with the text intact, so the
					// user can edit it and press OK again.
					Toast.makeText(mContext, mMsgEntity.msg, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		mDialog = new ShowAlertDialog(mContext);
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("专长和成果");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		mEdtInfo = (EditText) findViewById(R.id.jl4_edt_info);
		mTxtOk = (TextView) findViewById(R.id.jl4_txt_ok);
		mTxtOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				info = mEdtInfo.getText().toString();
				if (StringUtils.isBlank(info)) {
					Toast.makeText(mContext, "请输入专长和成果！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The progress dialog shown here is dismissed by JSON_DATA_ERROR or
					// JSON_DATA_SUCCESS, whichever comes back.
					mDialog.showProgressDlg("正在保存！");
					myHandler.sendMessage(myHandler
							.obtainMessage(JSON_DATA));
				}
			}
		});
		mTxtCancel = (TextView) findViewById(R.id.jl4_txt_cancel);
		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Opens a year-and-month picker seeded from a fixed yyyy-MM string and writes the choice into
	 * v as yyyy-MM. Example: picking monthOfYear 2 sets Calendar.MONTH to 2, and the text ends in
	 * -03, since Calendar months count from 0.
	 */
	public void showMonPicker(final TextView v) {
        final Calendar localCalendar = Calendar.getInstance();
        Date date = strToDate("yyyy-MM","2015-01");
        localCalendar.setTime(date);

        MonPickerDialog localDatePickerDialog = new MonPickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        localCalendar.set(Calendar.YEAR, year);
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        String cDate = dateToStr("yyyy-MM",localCalendar.getTime());
                        v.setText(cDate);
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar
                        .get(Calendar.MONTH), localCalendar
                        .get(Calendar.DAY_OF_MONTH));

        localDatePickerDialog.show();
    }
	
	
	
	/**
	 * The title adds one to the month because DatePicker months count from 0, so index 0 shows as
	 * 1. onDateChanged resets the title so it follows each change of the wheels.
	 */
	public class MonPickerDialog extends DatePickerDialog {

        public MonPickerDialog(Context context, OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            setTitle(year + "年" + (monthOfYear + 1) + "月");
            // Hide the day column so only year and month can be picked
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0))
                    .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            setTitle(year + "年" + (month + 1) + "月");
        }
    }

    /**
     * Parses strDate with the given pattern. On a ParseException it prints the trace and returns
     * the current time, so callers always get a non-null Date.
     */
    public static Date strToDate(String style, String strDate) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        try {
            date = formatter.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Builds a new formatter on each call and formats with the given pattern; for example, yyyy-MM
     * gives a four-digit year, a dash and a two-digit month.
     */
    public static String dateToStr(String style, Date data) {
        String strDate = "";
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        strDate = formatter.format(data);
        return strDate;
    }
}
