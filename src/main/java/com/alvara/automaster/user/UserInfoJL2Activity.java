/*
 * Shows a form for up to three education entries (school, major, start date, end date), fills it
 * from the server's data and sends the edits back. onCreate builds the views first. It then fills
 * the form from the cached Constants.jlEntity when that entry's status is true. Otherwise it shows
 * a progress dialog and posts DATA_GET to myHandler, which starts GetDataThread. That thread calls
 * RemoteUtils.getJL and posts DATA_SUCCESS or DATA_FAIL back. Tapping OK copies the form into the
 * String fields and posts JSON_DATA, which uploads them through UploadFileHandlerImpl and ends in
 * JSON_DATA_ERROR or JSON_DATA_SUCCESS.
 */
package com.alvara.automaster.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 用户教育经历
 */
public class UserInfoJL2Activity extends Activity {

	
    /**
     * Tag for the log lines written when loading the data fails.
     */
    private static final String TAG = "UserInfoJL1Activity";	

	private Context mContext = null;
	
	private UploadFileHandlerImpl mUploadFileHandlerImpl = null;
	
	private GetDataThread mGetDataThread = null;
	
	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopLeft = null;
	
	private ShowAlertDialog mDialog = null;	
	
	
	private EditText mEdtC1 = null;
	private EditText mEdtZ1 = null;
	/**
	 * Snapshot of row 1 taken in the OK click handler; the JSON_DATA case reads these fields, not
	 * the views, so they must be filled before that message is posted.
	 */
	private String schoolName1 = null;
	private String major1 = null;
	private RelativeLayout mLayoutT11 = null;
	private RelativeLayout mLayoutT12 = null;
	private TextView mTxtT11 = null;
	private TextView mTxtT12 = null;
	private String startTime1 = null;
	private String endTime1 = null;
	
	
	private EditText mEdtC2 = null;
	private EditText mEdtZ2 = null;
	private String schoolName2 = null;
	private String major2 = null;
	private RelativeLayout mLayoutT21 = null;
	private RelativeLayout mLayoutT22 = null;
	private TextView mTxtT21 = null;
	private TextView mTxtT22 = null;
	private String startTime2 = null;
	private String endTime2 = null;
	
	private EditText mEdtC3 = null;
	private EditText mEdtZ3 = null;
	private String schoolName3 = null;
	private String major3 = null;
	private RelativeLayout mLayoutT31 = null;
	private RelativeLayout mLayoutT32 = null;
	private TextView mTxtT31 = null;
	private TextView mTxtT32 = null;
	private String startTime3 = null;
	private String endTime3 = null;
	
	
	private TextView mTxtOk = null;
	private TextView mTxtCancel = null;
	
	/**
	 * Parsed save response, assigned in the upload callback before JSON_DATA_SUCCESS is posted, so
	 * that case reads the fresh result.
	 */
	private MsgEntity mMsgEntity = null;
	/**
	 * Education data shown in the form, taken either from the cache in onCreate or from
	 * GetDataThread before it posts DATA_SUCCESS.
	 */
	private JLEntity mJLEntity = null;
	

    /**
     * Set to today's date each time showTime opens and used as the picker's starting date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;	
	
	
	/**
	 * Reassigned each time showTime inflates its layout; the confirm button of that dialog reads
	 * the picked date from this field.
	 */
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window feature can't be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_user_jl2);
		mContext = this;
		// Runs first because initInfo and both branches below use the views and mDialog that it
		// creates.
		initView();
		// A cached entry whose status is true came from an earlier successful load, so the form is
		// filled without a network request.
		if(Constants.jlEntity!=null&&Constants.jlEntity.status){
			mJLEntity = Constants.jlEntity;
			initInfo();
		}else{
			mDialog.showProgressDlg("玩命加载中...");
			myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
		}
	}

	/**
	 * Copies entries 0, 1 and 2 of jllist1 into rows 1 to 3 by index. Entries past index 2 are
	 * ignored, and with fewer than three entries the remaining rows keep their current text.
	 */
	private void initInfo(){
		for(int i=0;i<mJLEntity.jllist1.size();i++){
			if(i==0){
				mTxtT11.setText(mJLEntity.jllist1.get(i).start_time);
				mTxtT12.setText(mJLEntity.jllist1.get(i).end_time);
				mEdtC1.setText(mJLEntity.jllist1.get(i).name);
				mEdtZ1.setText(mJLEntity.jllist1.get(i).info);
			}else if(i==1){
				mTxtT21.setText(mJLEntity.jllist1.get(i).start_time);
				mTxtT22.setText(mJLEntity.jllist1.get(i).end_time);
				mEdtC2.setText(mJLEntity.jllist1.get(i).name);
				mEdtZ2.setText(mJLEntity.jllist1.get(i).info);				
			}else if(i==2){
				mTxtT31.setText(mJLEntity.jllist1.get(i).start_time);
				mTxtT32.setText(mJLEntity.jllist1.get(i).end_time);
				mEdtC3.setText(mJLEntity.jllist1.get(i).name);
				mEdtZ3.setText(mJLEntity.jllist1.get(i).info);				
			}
		}
	}
	
	/**
	 * Binds the title bar, the three rows and the OK and Cancel buttons. Each date layout's
	 * listener reads its TextView field only when it is tapped, and by then the assignments below
	 * have already run.
	 */
	private void initView() {
		
		mDialog = new ShowAlertDialog(mContext);
		
		mTxtTopTitle = (TextView)findViewById(R.id.top_view_title);
		mTxtTopTitle.setText("教育经历");
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		
		mBtnTopLeft = (ImageButton)findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.arrow_left));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		mEdtC1 = (EditText)findViewById(R.id.jl2_edt_dwmc1);
		mEdtZ1 = (EditText)findViewById(R.id.jl2_edt_zw1);
		mLayoutT11 = (RelativeLayout)findViewById(R.id.jl2_layout_time11);
		mLayoutT11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT11);
			}
		});
		mLayoutT12 = (RelativeLayout)findViewById(R.id.jl2_layout_time12);
		mLayoutT12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT12);
			}
		});
		mTxtT11 = (TextView)findViewById(R.id.jl2_txt_time11);
		mTxtT12 = (TextView)findViewById(R.id.jl2_txt_time12);
		mEdtC2 = (EditText)findViewById(R.id.jl2_edt_dwmc2);
		mEdtZ2 = (EditText)findViewById(R.id.jl2_edt_zw2);		
		mLayoutT21 = (RelativeLayout)findViewById(R.id.jl2_layout_time21);
		mLayoutT21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT21);
			}
		});
		mLayoutT22 = (RelativeLayout)findViewById(R.id.jl2_layout_time22);
		mLayoutT22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT22);
			}
		});
		mTxtT21 = (TextView)findViewById(R.id.jl2_txt_time21);
		mTxtT22 = (TextView)findViewById(R.id.jl2_txt_time22);
		mEdtC3 = (EditText)findViewById(R.id.jl2_edt_dwmc3);
		mEdtZ3 = (EditText)findViewById(R.id.jl2_edt_zw3);		
		mLayoutT31 = (RelativeLayout)findViewById(R.id.jl2_layout_time31);
		mLayoutT31.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT31);
			}
		});
		mLayoutT32 = (RelativeLayout)findViewById(R.id.jl2_layout_time32);
		mLayoutT32.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTime(mTxtT32);
			}
		});
		mTxtT31 = (TextView)findViewById(R.id.jl2_txt_time31);
		mTxtT32 = (TextView)findViewById(R.id.jl2_txt_time32);	
		
		mTxtOk = (TextView)findViewById(R.id.jl2_txt_ok);
		mTxtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All twelve values are read here on the UI thread, because the JSON_DATA case
				// builds the request from these fields.
				schoolName1 = mEdtC1.getText().toString();
				major1 = mEdtZ1.getText().toString();
				schoolName2 = mEdtC2.getText().toString();
				major2 = mEdtZ2.getText().toString();
				schoolName3 = mEdtC3.getText().toString();
				major3 = mEdtZ3.getText().toString();
				startTime1 = mTxtT11.getText().toString();
				startTime2 = mTxtT21.getText().toString();
				startTime3 = mTxtT31.getText().toString();
				endTime1 = mTxtT12.getText().toString();
				endTime2 = mTxtT22.getText().toString();
				endTime3 = mTxtT32.getText().toString();
				// only refuse to save when every field is blank
				if((StringUtils.isBlank(schoolName1)
						&&StringUtils.isBlank(schoolName2)
						&&StringUtils.isBlank(schoolName3)
						&&StringUtils.isBlank(major1)
						&&StringUtils.isBlank(major2)
						&&StringUtils.isBlank(major3)
						&&StringUtils.isBlank(startTime1)
						&&StringUtils.isBlank(endTime1)
						&&StringUtils.isBlank(startTime2)
						&&StringUtils.isBlank(endTime2)
						&&StringUtils.isBlank(startTime3)
						&&StringUtils.isBlank(endTime3))){
					Toast.makeText(mContext, "请正确输入教育经历！", Toast.LENGTH_SHORT).show();
				}else{
					// The progress dialog stays up until JSON_DATA_ERROR or JSON_DATA_SUCCESS
					// dismisses it.
					mDialog.showProgressDlg("正在保存！");
					myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA));
				}
			}
		});
		mTxtCancel = (TextView)findViewById(R.id.jl2_txt_cancel);
		mTxtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
	}
	

	/**
	 * Opens a MonPickerDialog that starts at 2015-01-01 and writes the chosen date into v as
	 * yyyy-MM-dd. For example, picking year 2016, month index 2, day 5 gives "2016-03-05".
	 */
	public void showMonPicker(final TextView v) {
		Calendar localCalendar = Calendar.getInstance();
		localCalendar.setTime(strToDate("yyyy-MM-dd", "2015-01-01"));
		MonPickerDialog monPickerDialog;
		monPickerDialog = new MonPickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
										  int monthOfYear, int dayOfMonth) {
						localCalendar.set(year, monthOfYear, dayOfMonth);
						v.setText(dateToStr("yyyy-MM-dd", localCalendar.getTime()));
					}
				}, localCalendar.get(Calendar.YEAR), localCalendar
				.get(Calendar.MONTH), localCalendar
				.get(Calendar.DAY_OF_MONTH));
		monPickerDialog.show();
	}

    /**
     * Date dialog whose title shows the current date as year 年 month 月 day 日. One is added to the
     * month because DatePicker months count from zero, so (2015, 0, 1) gives "2015年1月1日".
     */
    public class MonPickerDialog extends DatePickerDialog {
            public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
                super(context, callBack, year, monthOfYear, dayOfMonth);
                setTitle(new StringBuilder().append(year).append("年").append(monthOfYear+1).append("月").append(dayOfMonth).append("日").toString());
            }
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                super.onDateChanged(view, year, month, day);
                // Refreshes the title on each change in the picker so it follows the selection.
                setTitle(new StringBuilder().append(year).append("年").append(month+1).append("月").append(day).append("日").toString());
        }
    }

    /**
     * Parses date with the given pattern. On a ParseException it prints the stack trace and
     * returns the current time instead of throwing.
     */
    public static Date strToDate(String style,String date){

        SimpleDateFormat formatter = new SimpleDateFormat(style);
        Date date1;
        try {
            date1 = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            date1 = new Date();
        }
        return date1;
    }

    /**
     * Formats date with a new SimpleDateFormat built from style on each call.
     */
    public static String dateToStr(String style,Date date){

        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(date);
    }

    /**
     * Opens a non-cancelable dialog whose DatePicker starts at today with its calendar view
     * hidden; confirming writes the date into v. For example, year 2015, getMonth 0 and day 7 give
     * "2015-01-07" through %d-%02d-%02d. The annotation silences lint's API-level check for calls
     * such as setCalendarViewShown.
     */
    @SuppressLint("NewApi")
    public void showTime(final TextView v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = View.inflate(this, R.layout.layout_timepick, null);
        datePicker = (DatePicker)view.findViewById(R.id.date_picker);
        builder.setView(view);
        // Because the dialog can't be canceled, the back key and outside taps don't close it; only
        // its two buttons do.
        builder.setCancelable(false);
        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DAY_OF_MONTH);
        datePicker.init(mYear, mMonth, mDay, null);
        datePicker.setCalendarViewShown(false);

        builder.setTitle("选择时间");

        // The positive button carries the cancel label, and its empty listener only lets the
        // dialog close, leaving v unchanged.
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // The negative button carries the confirm label and is the one that writes the date.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {

                StringBuffer sb = new StringBuffer();
                sb.append(String.format(
                        "%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth()+1,
                        datePicker.getDayOfMonth()));

                v.setText(sb.toString());

                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }
	 /**
	  * Codes for myHandler's switch: 0 to 2 drive loading the data and 10 to 12 drive saving it.
	  */
	 private static final int DATA_GET = 0;
	 private static final int DATA_SUCCESS = 1;
	 private static final int DATA_FAIL = 2;
	 private static final int DATA_GET_PIC = 3;
	 private static final int DATA_SUCCESS_PIC = 4;
	 private static final int DATA_FAIL_PIC = 5;	
	 
	 private static final int JSON_DATA = 10;
	 private static final int JSON_DATA_ERROR = 11;
	 private static final int JSON_DATA_SUCCESS = 12;
	
	/**
	 * A Handler made with the no-argument constructor binds to the looper of the thread that
	 * creates the activity, which is the main thread. Every case therefore runs on the UI thread
	 * and may update views, while the worker thread and the upload callback only post messages to
	 * it.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DATA_GET:
				// A new thread is created for each DATA_GET message.
				mGetDataThread = new GetDataThread();
				mGetDataThread.start();
				break;
			case DATA_SUCCESS:
				mDialog.dismissProgressDlg();
				// A reply with status false is shown to the user along with the server's message.
				if (mJLEntity.status) {
					// Caching the reply lets later openings of this screen skip the network
					// request.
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
				// After an OK click these fields hold getText().toString() values and so are never
				// null, so all twelve keys are sent, empty strings included.
				if(startTime1!=null){
					header.put("start_time1", startTime1);
				}
				if(endTime1!=null){
					header.put("end_time1", endTime1);
				}
				if(schoolName1!=null){
					header.put("name1", schoolName1);
				}
				if(major1!=null){
					header.put("info1", major1);
				}
				
				if(startTime2!=null){
					header.put("start_time2", startTime2);
				}
				if(endTime2!=null){
					header.put("end_time2", endTime2);
				}
				if(schoolName2!=null){
					header.put("name2", schoolName2);
				}
				if(major2!=null){
					header.put("info2", major2);
				}
				
				if(startTime3!=null){
					header.put("start_time3", startTime3);
				}
				if(endTime3!=null){
					header.put("end_time3", endTime3);
				}
				if(schoolName3!=null){
					header.put("name3", schoolName3);
				}
				if(major3!=null){
					header.put("info3", major3);
				}


				mUploadFileHandlerImpl = new UploadFileHandlerImpl();
				mUploadFileHandlerImpl.init(Constants.URL_JL2_POST, null, null, header);				

				// The callbacks only post messages, so showing the result is left to the UI-thread
				// cases below.
				OnTransmissionListener l = new OnTransmissionListener() {
					public void onStarted(int total) {
					}

					public void onProgress(int percent) {
					};

					// Failures and blank responses both end in JSON_DATA_ERROR, which shows the
					// same retry message.
					public void onFailed(int errno, String error) {
						Log.e("car add", error);
						myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
					}

					public void onCompleted(String response) {
						System.out.println("shopadd response:"+response);
						if(StringUtils.isBlank(response)){
							Log.e("car add", "isBlank");
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_ERROR));
						}else{
							mMsgEntity= new MsgEntity();
							JsonGetMsgParserImpl json = new JsonGetMsgParserImpl();
							json.setJson(response);
							// The parsed entity is stored before JSON_DATA_SUCCESS is posted, so
							// the handler case sees it.
							mMsgEntity = json.parser();
							myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA_SUCCESS));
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
					// Clearing the cache makes the next opening reload from the server, so the
					// saved values are shown.
					Constants.jlEntity = null;
					finish();
				} else {
					Toast.makeText(mContext, mMsgEntity.msg, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};	
	/**
	 * Shared listener for the title bar; only the back arrow is handled, and it closes the screen.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			case R.id.top_view_btn_left:
				finish();
				break;
			}
		}
	};

	/**
	 * Loads the education data off the UI thread. interrupt is overridden to set a flag only, and
	 * run checks that flag once before it starts, so an interrupt during the request doesn't stop
	 * it.
	 */
	private class GetDataThread extends Thread {
		private boolean mInterrupted = false;
		public GetDataThread() {
		}
		public void interrupt() {
			mInterrupted = true;
		}
		public void run() {
			if (mInterrupted == false) {
				// Starts as DATA_SUCCESS and switches to DATA_FAIL only when getData returns
				// false. A loaded entry whose status is false still arrives as DATA_SUCCESS and is
				// handled there.
				Message msg = myHandler.obtainMessage(DATA_SUCCESS);
				if (getData()) {
				} else {
					msg = myHandler.obtainMessage(DATA_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * Returns true only when getJL returns a non-null entity. Any exception is logged and
		 * reported as false, and the result is written to mJLEntity before run posts its message.
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {
				mJLEntity = remote.getJL(mContext);
				if (mJLEntity != null) {
					ret = true;
				}
			} catch (final Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	
	}
}
