/*
 * Shows a form of personal details, fills it from a cached JLEntity or from one fetched on a
 * worker thread, and posts the edited values to Constants.URL_JL_POST. Background results come
 * back to myHandler on the main thread. DATA_GET starts GetDataThread, which replies with
 * DATA_SUCCESS or DATA_FAIL. JSON_DATA builds the request, whose listener replies with
 * JSON_DATA_SUCCESS or JSON_DATA_ERROR. Toggle and picker listeners keep sex, hy, sr and zgxl
 * current, while the text fields are read only when OK is pressed. A successful save clears
 * Constants.jlEntity, so the next time the screen opens it fetches the record again.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class UserInfoJL1Activity extends Activity {
    private static final String TAG = "UserInfoJL1Activity";

    private Context mContext = null;
    private UploadFileHandlerImpl mUploadFileHandlerImpl = null;

    /**
     * Message codes for myHandler: the DATA_ codes drive the initial load and the JSON_DATA codes
     * drive the save, so every background result is turned into one of these before the UI is
     * touched.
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
     * Loader thread started by the DATA_GET case; a new one is created for each load.
     */
    private GetDataThread mGetDataThread = null;

    private TextView mTxtTopTitle = null;
    private ImageButton mBtnTopLeft = null;

    /**
     * Supplies the progress and alert dialogs; every showProgressDlg call is closed by
     * dismissProgressDlg in the matching result case of myHandler.
     */
    private ShowAlertDialog mDialog = null;

    private LinearLayout mLayoutSex1 = null;
    private LinearLayout mLayoutSex2 = null;
    private ImageView mImgVSex1 = null;
    private ImageView mImgVSex2 = null;
    /**
     * Holds "1" or "2" and always matches which of the two sex images is selected; initView sets
     * it to "1" before any record is loaded.
     */
    private String sex = null;

    private DatePicker datePicker = null;
    private TimePicker timePicker = null;
    private int mYear;
    private int mMonth;
    private int mDay;

    private LinearLayout mLayoutHy1 = null;
    private LinearLayout mLayoutHy2 = null;
    private ImageView mImgVHy1 = null;
    private ImageView mImgVHy2 = null;
    /**
     * Holds "0" or "1" in step with the two hy images; it starts as "0".
     */
    private String hy = null;

    private EditText mEdtName = null;
    private EditText mEdtGzdw = null;
    private EditText mEdtSxzy = null;
    private EditText mEdtZc = null;
    private EditText mEdtXzz = null;
    private EditText mEdtPhone = null;
    private EditText mEdtMail = null;
    private EditText mEdtWx = null;
    /**
     * Snapshots of the edit texts, taken only in the OK click handler; they stay null until the
     * first click.
     */
    private String name = null;
    private String gzdw = null;
    private String sxzy = null;
    private String zc = null;
    private String xzz = null;
    private String phone = null;
    private String mail = null;
    private String wx = null;

    private RelativeLayout mLayoutSr = null;
    private RelativeLayout mLayoutZgxl = null;
    private TextView mTxtSr = null;
    private TextView mTxtZgxl = null;
    /**
     * Birthday text as shown in mTxtSr; showTime stores it as "yyyy-MM-dd".
     */
    private String sr = null;
    /**
     * Schooling code "0" to "7", where "0" means nothing chosen, which the OK check treats as
     * blank.
     */
    private String zgxl = "0";

    private TextView mTxtOk = null;
    private TextView mTxtCancel = null;

    /**
     * Written by the upload listener just before it posts JSON_DATA_SUCCESS, and read in that
     * case.
     */
    private MsgEntity mMsgEntity = null;
    /**
     * Either the cached Constants.jlEntity or the result of getJL, which the worker thread assigns
     * before posting DATA_SUCCESS.
     */
    private JLEntity mJLEntity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView installs the layout, which
        // is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_jl1);
        mContext = this;
        // Views and mDialog must exist before initInfo writes into them or the progress dialog is
        // shown.
        initView();

        // A cached record is used only when its status is true; otherwise the screen shows
        // progress and loads from the server.
        if (Constants.jlEntity != null && Constants.jlEntity.status) {
            mJLEntity = Constants.jlEntity;
            initInfo();
        } else {
            mDialog.showProgressDlg("玩命加载中...");
            myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
        }

    }

    /**
     * Copies the record into the widgets and into sex, hy and zgxl, so saving without edits
     * resends the same codes. Any sex other than "1" selects the second option and becomes "2";
     * for example "0" is stored as "2". Any marriage value other than "0" becomes "1".
     */
    private void initInfo() {
        sex = mJLEntity.sex;
        if (sex.equals("1")) {
            mImgVSex1.setSelected(true);
            mImgVSex2.setSelected(false);
            sex = "1";
        } else {
            mImgVSex2.setSelected(true);
            mImgVSex1.setSelected(false);
            sex = "2";
        }
        hy = mJLEntity.marriage;
        if (hy.equals("0")) {
            mImgVHy1.setSelected(true);
            mImgVHy2.setSelected(false);
            hy = "0";
        } else {
            mImgVHy2.setSelected(true);
            mImgVHy1.setSelected(false);
            hy = "1";
        }

        // Only the widgets are filled here; name, gzdw and the other snapshots stay null until OK
        // is pressed.
        mEdtName.setText(mJLEntity.name);
        mEdtGzdw.setText(mJLEntity.company);
        mEdtSxzy.setText(mJLEntity.professional);
        mEdtZc.setText(mJLEntity.position);
        mEdtXzz.setText(mJLEntity.address);
        mEdtPhone.setText(mJLEntity.phone);
        mEdtMail.setText(mJLEntity.email);
        mEdtWx.setText(mJLEntity.weixin);
        // The birthday goes only into mTxtSr; the OK handler reads sr back from that label, so a
        // loaded birthday is sent again.
        mTxtSr.setText(mJLEntity.birthday);
        // zgxl keeps the raw string, and parseInt needs it to be a decimal integer; a value
        // outside 0 to 7 leaves the label text as it was.
        zgxl = mJLEntity.schooling;
        int schooling = Integer.parseInt(mJLEntity.schooling);
        // Code 0 clears the label, because it means no schooling was chosen.
        if (schooling == 0) {
            mTxtZgxl.setText("");
        } else if (schooling == 1) {
            mTxtZgxl.setText("小学");
        } else if (schooling == 2) {
            mTxtZgxl.setText("初中");
        } else if (schooling == 3) {
            mTxtZgxl.setText("中专");
        } else if (schooling == 4) {
            mTxtZgxl.setText("高中");
        } else if (schooling == 5) {
            mTxtZgxl.setText("大专");
        } else if (schooling == 6) {
            mTxtZgxl.setText("本科");
        } else if (schooling == 7) {
            mTxtZgxl.setText("本科以上");
        }
    }

    /**
     * Binds every view, sets the default selections and wires the listeners. onCreate calls it
     * first, so the sex and hy defaults apply whenever no record is loaded.
     */
    private void initView() {
        mDialog = new ShowAlertDialog(mContext);

        mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
        mTxtTopTitle.setText("基本信息");
        mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
        mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
        mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.arrow_left));
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopLeft.setOnClickListener(mOnClickListener);

        mImgVSex1 = (ImageView) findViewById(R.id.jl1_imgv_sex_1);
        mImgVSex2 = (ImageView) findViewById(R.id.jl1_imgv_sex_2);
        // The default image selection and the field value are set together, so the form and its
        // state agree before any record arrives.
        mImgVSex1.setSelected(true);
        sex = "1";

        mLayoutSex1 = (LinearLayout) findViewById(R.id.jl1_layout_sex_1);
        // Each pair of rows acts as a radio group: a click selects one image, clears the other and
        // sets the matching code.
        mLayoutSex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgVSex1.setSelected(true);
                mImgVSex2.setSelected(false);
                sex = "1";
            }
        });
        mLayoutSex2 = (LinearLayout) findViewById(R.id.jl1_layout_sex_2);
        mLayoutSex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgVSex2.setSelected(true);
                mImgVSex1.setSelected(false);
                sex = "2";
            }
        });
        
        mImgVHy1 = (ImageView) findViewById(R.id.jl1_imgv_hy_1);
        mImgVHy2 = (ImageView) findViewById(R.id.jl1_imgv_hy_2);
        mImgVHy1.setSelected(true);
        hy = "0";

        mLayoutHy1 = (LinearLayout) findViewById(R.id.jl1_layout_hy_1);
        mLayoutHy1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgVHy1.setSelected(true);
                mImgVHy2.setSelected(false);
                hy = "0";
            }
        });
        mLayoutHy2 = (LinearLayout) findViewById(R.id.jl1_layout_hy_2);
        mLayoutHy2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImgVHy2.setSelected(true);
                mImgVHy1.setSelected(false);
                hy = "1";
            }
        });

        mEdtName = (EditText) findViewById(R.id.jl1_edt_name);
        mEdtGzdw = (EditText) findViewById(R.id.jl1_edt_gzdw);
        mEdtSxzy = (EditText) findViewById(R.id.jl1_edt_sxzy);
        mEdtZc = (EditText) findViewById(R.id.jl1_edt_zc);
        mEdtXzz = (EditText) findViewById(R.id.jl1_edt_xzz);
        mEdtPhone = (EditText) findViewById(R.id.jl1_edt_phone);
        mEdtMail = (EditText) findViewById(R.id.jl1_edt_mail);
        mEdtWx = (EditText) findViewById(R.id.jl1_edt_wx);

        mTxtSr = (TextView) findViewById(R.id.jl1_txt_shengri);
        mTxtZgxl = (TextView) findViewById(R.id.jl1_txt_zgxl);
        mLayoutSr = (RelativeLayout) findViewById(R.id.jl1_layout_shengri);
        mLayoutZgxl = (RelativeLayout) findViewById(R.id.jl1_layout_zgxl);
        // The birthday row opens the full date dialog in showTime; the result lands in both sr and
        // mTxtSr.
        mLayoutSr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTime();
            }
        });
        mLayoutZgxl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showXLPicker();
            }
        });

        mTxtOk = (TextView) findViewById(R.id.jl1_txt_ok);
        mTxtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is copied here, even unchanged ones, so the JSON_DATA case sends the
                // whole form.
                name = mEdtName.getText().toString();
                gzdw = mEdtGzdw.getText().toString();
                sxzy = mEdtSxzy.getText().toString();
                zc = mEdtZc.getText().toString();
                xzz = mEdtXzz.getText().toString();
                phone = mEdtPhone.getText().toString();
                mail = mEdtMail.getText().toString();
                wx = mEdtWx.getText().toString();
                // sr is taken from the label, not from the last picker result, so a birthday that
                // came from the loaded record also counts.
                sr = mTxtSr.getText().toString();

                // Saving is refused only when every field is blank; one non-blank field is enough.
                // zgxl "0" means no schooling chosen.
                if (StringUtils.isBlank(name) && StringUtils.isBlank(gzdw) && StringUtils.isBlank(sxzy) &&
                        StringUtils.isBlank(zc) && StringUtils.isBlank(xzz) && StringUtils.isBlank(phone)
                        && StringUtils.isBlank(mail) && StringUtils.isBlank(wx) && StringUtils.isBlank(sr) && "0".equals(zgxl)) {
                    Toast.makeText(mContext, "请正确输入基本资料！", Toast.LENGTH_SHORT).show();
                } else {
                    // The request is built in the JSON_DATA case of myHandler, after the progress
                    // dialog is already showing.
                    mDialog.showProgressDlg("正在保存！");
                    myHandler.sendMessage(myHandler.obtainMessage(JSON_DATA));
                }
            }
        });
        mTxtCancel = (TextView) findViewById(R.id.jl1_txt_cancel);
        mTxtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without saving; Constants.jlEntity is left untouched, so the cached
                // record is reused next time.
                finish();
            }
        });
    }

    /**
     * Shared listener for the title bar; only the back button is handled, and it closes the
     * screen.
     */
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
     * Date dialog whose title shows only year and month. monthOfYear is zero based, so year 2015
     * with month index 0 gives the title "2015年1月".
     */
    public class MonPickerDialog extends DatePickerDialog {
        public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            this.setTitle(new StringBuilder().append(year).append("年").append(monthOfYear + 1).append("月").toString());
            // Hide the day column of the picker
            ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            this.setTitle(new StringBuilder().append(year).append("年").append(month + 1).append("月").toString());
        }
    }

    /**
     * Opens the year-month dialog, starting from sr parsed as "yyyy-MM", or from 2015-01 when sr
     * is blank. SimpleDateFormat.parse(String) ignores text after the match, so an sr of
     * "1990-05-17" starts the dialog at 1990-05. On confirm, only the year and month are written
     * back, and sr becomes a "yyyy-MM" string shown in mTxtSr.
     */
    public void showMonPicker() {

        final Calendar localCalendar = Calendar.getInstance();
        if (StringUtils.isBlank(sr)) {
            localCalendar.setTime(strToDate("yyyy-MM", "2015-01"));
        } else {
            localCalendar.setTime(strToDate("yyyy-MM", sr));
        }

        MonPickerDialog dialog = new MonPickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        localCalendar.set(Calendar.YEAR, year);
                        localCalendar.set(Calendar.MONTH, monthOfYear);
                        sr = dateToStr("yyyy-MM", localCalendar.getTime());

                        mTxtSr.setText(sr);
                    }
                }, localCalendar.get(Calendar.YEAR), localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();

    }

    /**
     * Parses date with the pattern in style. On a ParseException it logs the error and returns the
     * current time, so callers never get null; for example, "abc" under "yyyy-MM" yields now.
     */
    public static Date strToDate(String style, String date) {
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
     * Formats date with the pattern in style; a Calendar set to May 1990 gives "1990-05" under
     * "yyyy-MM".
     */
    public static String dateToStr(String style, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(style);
        return formatter.format(date);
    }

    /**
     * Shows the seven schooling labels as a list. The tapped index which maps to code which + 1,
     * so the fourth item (which 3) stores "4" and shows that label. Cancel leaves zgxl and the
     * label unchanged.
     */
    private void showXLPicker() {
        final String[] levels = new String[]{"小学", "初中", "中专", "高中", "大专", "本科",
                "本科以上"};
        new AlertDialog.Builder(this)
                .setTitle("上传图片")
                .setItems(levels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The branches mirror initInfo, so a saved code shows the same label when
                        // it is loaded again.
                        if (which == 0) {
                            zgxl = "1";
                            mTxtZgxl.setText("小学");
                        } else if (which == 1) {
                            zgxl = "2";
                            mTxtZgxl.setText("初中");
                        } else if (which == 2) {
                            zgxl = "3";
                            mTxtZgxl.setText("中专");
                        } else if (which == 3) {
                            zgxl = "4";
                            mTxtZgxl.setText("高中");
                        } else if (which == 4) {
                            zgxl = "5";
                            mTxtZgxl.setText("大专");
                        } else if (which == 5) {
                            zgxl = "6";
                            mTxtZgxl.setText("本科");
                        } else if (which == 6) {
                            zgxl = "7";
                            mTxtZgxl.setText("本科以上");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Opens a dialog with a DatePicker that always starts at today's date, not at the current sr.
     * The dialog cannot be cancelled with back; only its two buttons close it.
     */
    @SuppressLint("NewApi")
    public void showTime() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.layout_timepick, null);
        datePicker = (DatePicker) view.findViewById(R.id.date_picker);

        builder.setView(view);
        builder.setCancelable(false);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        mYear = cal.get(Calendar.YEAR);
        mMonth = cal.get(Calendar.MONTH);
        mDay = cal.get(Calendar.DATE);

        // A null listener means picker changes are read only when the confirming button is
        // pressed.
        datePicker.init(mYear, mMonth, mDay, null);
        // Shows only the spinner wheels, without the calendar grid.
        datePicker.setCalendarViewShown(false);

        builder.setTitle("选择生日");
        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        // Despite being set as the negative button, this is the one that stores the date; the
        // other button's handler does nothing.
        builder.setNegativeButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StringBuffer sb = new StringBuffer();
                // DatePicker months are zero based, hence + 1: year 1990, month 4, day 7 is
                // formatted as "1990-05-07".
                sb.append(String.format("%d-%02d-%02d", datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));

                sr = sb.toString();
                mTxtSr.setText(sr);

                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Created during activity construction, so it is bound to the main looper. The loader thread
     * and the upload listener post here, so dialogs, toasts and widgets are changed only in
     * handleMessage.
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
                    // A reply with status true is cached in Constants.jlEntity, so later openings
                    // skip the network. Status false shows the server's msg and leaves the form at
                    // its defaults.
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
                    // Builds the form map from the snapshots, leaving out any field that is still
                    // null. After an OK click the text fields are non-null, so blank ones are sent
                    // as empty strings rather than omitted.
                    HashMap<String, String> header = new HashMap<String, String>();
                    if (name != null) {
                        header.put("name", name);
                    }
                    if (gzdw != null) {
                        header.put("company", gzdw);
                    }
                    if (sxzy != null) {
                        header.put("professional", sxzy);
                    }
                    if (zc != null) {
                        header.put("position", zc);
                    }
                    if (xzz != null) {
                        header.put("address", xzz);
                    }
                    if (phone != null) {
                        header.put("phone", phone);
                    }
                    if (mail != null) {
                        header.put("email", mail);
                    }
                    if (wx != null) {
                        header.put("weixin", wx);
                    }
                    if (sr != null) {
                        header.put("birthday", sr);
                    }
                    if (zgxl != null) {
                        header.put("schooling", zgxl);
                    }
                    if (sex != null) {
                        header.put("sex", sex);
                    }
                    if (hy != null) {
                        header.put("marriage", hy);
                    }

                    mUploadFileHandlerImpl = new UploadFileHandlerImpl();
                    // The fourth argument carries the form values to the upload handler.
                    mUploadFileHandlerImpl.init(Constants.URL_JL_POST, null, null, header);
                    // onStarted and onProgress do nothing. Both failure and completion post a
                    // message back, so their UI work happens in handleMessage.
                    OnTransmissionListener l = new OnTransmissionListener() {
                        public void onStarted(int totalLength) {
                        }

                        public void onProgress(int recvLength) {
                        }

                        public void onFailed(int errno, String error) {
                            Log.e("car add", error);

                            myHandler.sendMessage(myHandler
                                    .obtainMessage(JSON_DATA_ERROR));
                        }

                        public void onCompleted(String response) {
                            System.out.println("shopadd response:" + response);
                            // An empty or blank response is treated like a transfer failure.
                            if (StringUtils.isBlank(response)) {
                                Log.e("car add", "isBlank");

                                myHandler.sendMessage(myHandler
                                        .obtainMessage(JSON_DATA_ERROR));
                            } else {
                                mMsgEntity = new MsgEntity();
                                JsonGetMsgParserImpl json = new JsonGetMsgParserImpl();
                                json.setJson(response);
                                // The parsed result is stored in the field before the message is
                                // sent, because the JSON_DATA_SUCCESS case reads it from there.
                                mMsgEntity = json.parser();
                                myHandler.sendMessage(myHandler
                                        .obtainMessage(JSON_DATA_SUCCESS));
                            }
                        }
                    };
                    mUploadFileHandlerImpl.setOnTransmissionListener(l);
                    // Starts the transfer; its outcome arrives only through the listener set
                    // above.
                    mUploadFileHandlerImpl.execute();
                    break;

                case JSON_DATA_ERROR:
                    mDialog.dismissProgressDlg();
                    Toast.makeText(mContext, "连接失败，请稍后重试!", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case JSON_DATA_SUCCESS:
                    mDialog.dismissProgressDlg();
                    // On success the cached record is cleared, so the next opening fetches the
                    // saved data, and the screen closes. On failure the server's msg is shown and
                    // the form stays open for another attempt.
                    if (mMsgEntity.status) {
                        Toast.makeText(mContext, "保存成功！", Toast.LENGTH_SHORT)
                                .show();
                        Constants.jlEntity = null;
                        finish();
                    } else {
                        Toast.makeText(mContext, mMsgEntity.msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * One-shot loader: run checks the flag once, fetches the record and posts exactly one result
     * message.
     */
    private class GetDataThread extends Thread {
        private boolean mInterrupted = false;

        public GetDataThread() {

        }

        @Override
        public void interrupt() {
            mInterrupted = true;
        }

        @Override
        public void run() {
            if (!mInterrupted) {
                // The message defaults to DATA_SUCCESS and is switched to DATA_FAIL when getData
                // reports failure.
                Message msg = myHandler.obtainMessage(DATA_SUCCESS);
                if (!getData()) {
                    msg = myHandler.obtainMessage(DATA_FAIL);
                }
                myHandler.sendMessage(msg);
            }
        }

        /**
         * Returns true only when getJL returns a non-null record without throwing; an exception is
         * logged and counted as failure. A record with status false still returns true and is
         * handled in the DATA_SUCCESS case.
         */
        private boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            try {
                // Writes the activity's field directly; the handler reads it after receiving the
                // message posted by run.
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
