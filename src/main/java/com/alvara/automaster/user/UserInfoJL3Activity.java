/*
 * Edits up to three work-experience rows, each with a company name, a position, and a start and
 * end date, and posts them back to the server. onCreate builds the views, then fills them from the
 * shared Constants.jlEntity cache if it holds a successful result, or else starts GetDataThread to
 * fetch one. Background work reports back through myHandler on the main thread. Tapping OK
 * snapshots all twelve inputs into the string fields, and the JSON_DATA message uploads them to
 * Constants.URL_JL3_POST. A successful save clears the cache and closes the screen.
 */
package com.alvara.automaster.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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

import java.util.Calendar;
import java.util.HashMap;

/****************************
*
*工作经历3
****************************/
public class UserInfoJL3Activity extends Activity{

	private static final String TAG = "UserInfoJL1Activity";

	private Context mContext = null;

	private	UploadFileHandlerImpl mUploadFileHandlerImpl = null;
	private GetDataThread mGetDataThread = null;
	
	//标题
	private TextView mTxtTopTitle = null;
	//返回按钮
	private ImageButton mBtnTopLeft = null;

	private ShowAlertDialog mDialog = null;

	//单位名称1
	private EditText mEdtC1 = null;
	//工作职位1
	private EditText mEdtZ1 = null;
	/**
	 * Text snapshots taken when OK is tapped. All twelve are assigned before JSON_DATA is sent,
	 * and the JSON_DATA case reads them. They stay null until the first tap.
	 */
	private String c1 = null;
	private String z1 = null;
	
	//时间1
	private RelativeLayout mLayoutT11 = null;
	private RelativeLayout mLayoutT12 = null;
	private TextView mTxtT11 = null;
	private TextView mTxtT12 = null;
	private String t11 = null;
	private String t12 = null;
	//单位名称2
	private EditText mEdtC2 = null;
	//工作职位2
	private EditText mEdtZ2 = null;
	private String c2 = null;
	private String z2 = null;
	//时间2
	private RelativeLayout mLayoutT21 = null;
	private RelativeLayout mLayoutT22 = null;
	private TextView mTxtT21 = null;
	private TextView mTxtT22 = null;
	private String t21 = null;
	private String t22 = null;
	//单位名称3
	private EditText mEdtC3 = null;
	//工作职位3
	private EditText mEdtZ3 = null;
	private String c3 = null;
	private String z3 = null;
	//时间3
	private RelativeLayout mLayoutT31 = null;
	private RelativeLayout mLayoutT32 = null;
	private TextView mTxtT31 = null;
	private TextView mTxtT32 = null;
	private String t31 = null;
	private String t32 = null;
	
	//确定
	private TextView mTxtOk = null;
	//取消
	private TextView mTxtCancel = null;

	private MsgEntity mMsgEntity = null;

	// 返回数据
	private JLEntity mJLEntity = null;

	/**
	 * Reassigned on every showTime call. The date dialog's confirm callback reads this field, so
	 * it refers to the picker of the dialog shown most recently.
	 */
	private DatePicker datePicker = null;  
	private TimePicker timePicker  = null;

	/**
	 * Set to today's date on each showTime call and used only to seed the picker. Month is
	 * zero-based, as Calendar returns it.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	private final static int DATA_GET = 0;

	// 从服务器获取到数据
	private final static int DATA_SUCCESS = 1;

	// 从服务器未获取到数据
	private final static int DATA_FAIL = 2;
	
	private final static int DATA_GET_PIC = 3;
	
	private final static int DATA_SUCCESS_PIC = 4;
	
	private final static int DATA_FAIL_PIC = 5;
	
	/**
	 * Message that builds the request map from the snapshots and starts the upload. It is sent
	 * only from the OK handler after validation.
	 */
	private final static int JSON_DATA = 10;

	//保存失败
	private final static int JSON_DATA_ERROR = 11;
	
	//保存请求已返回
	private final static int JSON_DATA_SUCCESS = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_jl3);

		mContext = this;
		initView();
		
		//已有有效数据
		if (Constants.jlEntity != null && Constants.jlEntity.status) {
			this.mJLEntity = Constants.jlEntity;
			initInfo();
		} else {
			// The progress dialog stays up until the handler receives DATA_SUCCESS or DATA_FAIL.
			mDialog.showProgressDlg("玩命加载中...");
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
	}
	
	/**
	 * 用已有的工作经历填充界面（最多三条）
	 */
	private void initInfo() {
		// Only list positions 0 to 2 are mapped to the three rows. A list of five fills three rows
		// and drops the rest, and an empty list leaves the layout's initial text.
		for (int i = 0; i < mJLEntity.jllist2.size(); i++) {
			if (i == 0) {
				mTxtT11.setText(mJLEntity.jllist2.get(i).start_time);
				mTxtT12.setText(mJLEntity.jllist2.get(i).end_time);
				mEdtC1.setText(mJLEntity.jllist2.get(i).name);
				mEdtZ1.setText(mJLEntity.jllist2.get(i).info);
			} else if (i == 1) {
				mTxtT21.setText(mJLEntity.jllist2.get(i).start_time);
				mTxtT22.setText(mJLEntity.jllist2.get(i).end_time);
				mEdtC2.setText(mJLEntity.jllist2.get(i).name);
				mEdtZ2.setText(mJLEntity.jllist2.get(i).info);
			} else if (i == 2) {
				mTxtT31.setText(mJLEntity.jllist2.get(i).start_time);
				mTxtT32.setText(mJLEntity.jllist2.get(i).end_time);
				mEdtC3.setText(mJLEntity.jllist2.get(i).name);
				mEdtZ3.setText(mJLEntity.jllist2.get(i).info);
			}
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Must run before anything uses mDialog, because onCreate calls showProgressDlg right
		// after initView returns.
		mDialog = new ShowAlertDialog(mContext);

		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("工作经历");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));

		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		
		mEdtC1 = (EditText) findViewById(R.id.jl3_edt_dwmc1);
		mEdtZ1 = (EditText) findViewById(R.id.jl3_edt_zw1);
		//时间选择
		mLayoutT11 = (RelativeLayout)findViewById(R.id.jl3_layout_time11);
		// The listener reads mTxtT11, which is assigned a few lines later. This works because a
		// click can only arrive after initView has finished.
		mLayoutT11.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT11);
			}
		});
		mLayoutT12 = (RelativeLayout)findViewById(R.id.jl3_layout_time12);
		mLayoutT12.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT12);
			}
		});
		
		mTxtT11 = (TextView)findViewById(R.id.jl3_txt_time11);
		mTxtT12 = (TextView)findViewById(R.id.jl3_txt_time12);
		
		mEdtC2 = (EditText) findViewById(R.id.jl3_edt_dwmc2);
		mEdtZ2 = (EditText) findViewById(R.id.jl3_edt_zw2);
		//时间选择
		mLayoutT21 = (RelativeLayout)findViewById(R.id.jl3_layout_time21);
		mLayoutT21.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT21);
			}
		});
		mLayoutT22 = (RelativeLayout)findViewById(R.id.jl3_layout_time22);
		mLayoutT22.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT22);
			}
		});
		
		mTxtT21 = (TextView)findViewById(R.id.jl3_txt_time21);
		mTxtT22 = (TextView)findViewById(R.id.jl3_txt_time22);

		mEdtC3 = (EditText) findViewById(R.id.jl3_edt_dwmc3);
		mEdtZ3 = (EditText) findViewById(R.id.jl3_edt_zw3);
		//时间选择
		mLayoutT31 = (RelativeLayout)findViewById(R.id.jl3_layout_time31);
		mLayoutT31.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT31);
			}
		});
		mLayoutT32 = (RelativeLayout)findViewById(R.id.jl3_layout_time32);
		mLayoutT32.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//显示日期
				showTime(mTxtT32);
			}
		});
		
		mTxtT31 = (TextView)findViewById(R.id.jl3_txt_time31);
		mTxtT32 = (TextView)findViewById(R.id.jl3_txt_time32);
		
		//确定
		mTxtOk = (TextView)findViewById(R.id.jl3_txt_ok);
		mTxtOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads the current text of every row into the fields that the JSON_DATA case
				// later turns into request parameters.
				c1 = mEdtC1.getText().toString();
				z1 = mEdtZ1.getText().toString();
				
				c2 = mEdtC2.getText().toString();
				z2 = mEdtZ2.getText().toString();
				
				c3 = mEdtC3.getText().toString();
				z3 = mEdtZ3.getText().toString();
				
				t11 = mTxtT11.getText().toString();
				t21 = mTxtT21.getText().toString();
				t31 = mTxtT31.getText().toString();
				
				t12 = mTxtT12.getText().toString();
				t22 = mTxtT22.getText().toString();
				t32 = mTxtT32.getText().toString();
				
				//判断所有
				if (StringUtils.isBlank(c1) && StringUtils.isBlank(c2) && StringUtils.isBlank(c3) &&
						StringUtils.isBlank(z1) && StringUtils.isBlank(z2) && StringUtils.isBlank(z3) &&
						StringUtils.isBlank(t11) && StringUtils.isBlank(t12)&& StringUtils.isBlank(t21) &&
						StringUtils.isBlank(t22)&& StringUtils.isBlank(t31)&& StringUtils.isBlank(t32)) {
					Toast.makeText(mContext, "请正确输入工作经历！", Toast.LENGTH_SHORT).show();
				} else {
					mDialog.showProgressDlg("正在保存！");
					myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA));
				}
			}
		});
		mTxtCancel = (TextView)findViewById(R.id.jl3_txt_cancel);
		mTxtCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_view_btn_left:
				finish();
				break;
			}
		}
	};
	/**
	 * 时间选择
	 */
	@SuppressLint("NewApi")
	public void showTime(final TextView v){
		// Builds a date-only dialog that writes its result into the given TextView. The dialog
		// cannot be dismissed by tapping outside it, so one of its buttons must be pressed.
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.layout_timepick, null);
		datePicker = (DatePicker) view.findViewById(R.id.date_picker);

		builder.setView(view);
		builder.setCancelable(false);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH);
		mDay = cal.get(Calendar.DAY_OF_MONTH);

		// Passing no change listener means the value is read only when the confirm button is
		// pressed.
		datePicker.init(mYear, mMonth, mDay, null);

		datePicker.setCalendarViewShown(false);
		builder.setTitle("选择时间");
		// The button labelled 取消 has an empty handler, so it just closes the dialog and leaves the
		// text unchanged.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});

		builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StringBuffer sb =new StringBuffer();  
				// Formats the date as year-month-day with zero-padded month and day. The picker's
				// month is zero-based, so index 0 becomes "01" and day 5 becomes "05".
				sb.append(String.format("%d-%02d-%02d",  
						datePicker.getYear(),   
						datePicker.getMonth() + 1,  
						datePicker.getDayOfMonth()));  


				v.setText(sb.toString());
				dialog.cancel();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * UI处理句柄
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				// A new thread is created for each DATA_GET, so a second request does not reuse
				// the finished one.
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
				// 发送成功，从服务器获得数据
			case DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				// mJLEntity is non-null here, because DATA_SUCCESS is sent only when getData
				// returned true. status separates a server-side refusal from a good result.
				if (mJLEntity.status) {
					// Caches the result so the next launch can fill the form without a request.
					Constants.jlEntity = mJLEntity;
					initInfo();
				} else {
					mDialog.showAlertDialog(mJLEntity.msg);
					Log.e(TAG, "data_error:" + mJLEntity.msg);
				}
				break;
				// 从服务器未获取到数据
			case DATA_FAIL:
				mDialog.dismissProgressDlg();
				// Shown when the fetch threw an error or returned null.
				mDialog.showAlertDialog("连接失败！请检查网络！");
				Log.e(TAG, "data_error");
				break;
			case JSON_DATA_ERROR:
				mDialog.dismissProgressDlg();
				Toast.makeText(mContext, "连接失败，请稍后重试!", Toast.LENGTH_SHORT).show();
				break;
			case JSON_DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				if (mMsgEntity.status) {
					Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT).show();
					// Clearing the cache makes the next open fetch fresh data that includes this
					// save.
					Constants.jlEntity = null;
					finish();
				} else {
					Toast.makeText(mContext, mMsgEntity.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case JSON_DATA:
				// Request parameters are named with suffixes 1 to 3, one per row. Blank strings
				// are still added, so the server receives every key after an OK tap.
				HashMap<String,String> header= new HashMap<String,String>();
				if (t11 != null) {
					header.put("start_time1",t11);
				}
				if (t12 != null) {
					header.put("end_time1",t12);
				}
				if (c1 != null) {
					header.put("name1",c1);
				}
				if (z1 != null) {
					header.put("info1",z1);
				}
				if (t21 != null) {
					header.put("start_time2",t21);
				}
				if (t22 != null) {
					header.put("end_time2",t22);
				}
				if (c2 != null) {
					header.put("name2",c2);
				}
				if (z2 != null) {
					header.put("info2",z2);
				}
				if (t31 != null) {
					header.put("start_time3",t31);
				}
				if (t32 != null) {
					header.put("end_time3",t32);
				}
				if (c3 != null) {
					header.put("name3",c3);
				}
				if (z3 != null) {
					header.put("info3",z3);
				}

				// A new upload handler is built for each save attempt.
				mUploadFileHandlerImpl = new UploadFileHandlerImpl();
				mUploadFileHandlerImpl.init(Constants.URL_JL3_POST, null, null, header);
				OnTransmissionListener l = new OnTransmissionListener() {		

					@Override
					public void onStarted(int totalFileSize) {
					}

					@Override
					public void onProgress(int aleradyTransmission) {

					}

					@Override
					public void onFailed(int errorNum, String response) {
						// Any transport failure shows the same generic retry toast. errorNum is
						// not examined.
						Log.e("car add", response);
						myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
					}

					@Override
					public void onCompleted(String response) {
						System.out.println("shopadd response:" + response);
						// An empty body is treated like a transport failure, not like a server
						// message.
						if (StringUtils.isBlank(response)) {
							Log.e("car add", "isBlank");
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
						} else {
							mMsgEntity = new MsgEntity();
							JsonGetMsgParserImpl json = new JsonGetMsgParserImpl();
							json.setJson(response);
							// The parsed status and message are read by the JSON_DATA_SUCCESS
							// case. A false status shows the server's msg and keeps the screen
							// open for edits.
							mMsgEntity = json.parser();
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_SUCCESS));
						}
					}
				};
				mUploadFileHandlerImpl.setOnTransmissionListener(l);
				mUploadFileHandlerImpl.execute();
				break;
			}
		}
	};

	/**
	 * 获取数据线程
	 */

	private class GetDataThread extends Thread {
		/**
		 * Checked only once, before the request starts. Setting it after run has begun does not
		 * stop a fetch that is already in progress.
		 */
		private boolean mInterrupted;

		public GetDataThread() {
			this.mInterrupted = false;
		}

		/**
		 * Overrides Thread.interrupt to set only the flag. The thread is not interrupted at the
		 * Java level.
		 */
		public void interrupt() {
			this.mInterrupted = true;
		}

		public void run() {
			if (!mInterrupted) {
				// Assumes success and switches to DATA_FAIL only if getData reports no data.
				// Exactly one message is posted per run.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (!getData()) {
					// 若服务器未获取到数据
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * 获取数据
		 */
		private boolean getData() {
			// Returns false when the request throws or yields null. On success, mJLEntity is
			// written from this worker thread and read later on the main thread through the
			// handler.
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				// 请求服务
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
}
