/*
 * Builds a side menu panel that shows the signed-in user's name, points and avatar, the day's
 * weather, store and event labels, and a row of menu entries whose taps are passed to a listener
 * as integer codes. It also runs an offline download: it fetches the channel list, then the first
 * page of each channel's news list, then each article's HTML into a cache directory, loading every
 * saved file into a WebView before moving on. Worker threads only fetch data and post messages;
 * myHandler parses the results, moves the cursors and resizes the progress bar. The shared fields
 * mTitleEntity, mTitleIndex, mNewsIndex and mJinDuWidth carry the run's position between these
 * steps.
 */
package com.alvara.automaster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvara.automaster.entity.DefaultNightEntity;
import com.alvara.automaster.entity.TitleListEntity;
import com.alvara.automaster.entity.WeatherEntity;
import com.alvara.automaster.json.JsonGetNewsListParserImpl;
import com.alvara.automaster.json.JsonGetTitleParserImpl;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.utils.ImageLoadUtils;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.UserPreferences;

import java.io.File;
import java.io.IOException;

/**
 * Set the click listener before the view is created, because onCreateView reports code -1 to it
 * only once, and only if it is already there.
 */
public class RightFragment extends Fragment{
	//引用
    private onRightFragmentClickListener onClickListener = null;
    private BaseActivity mBaseActivity = null;
    /**
     * Parsed channel list for the current offline run; each entry's news field is filled in when
     * that channel's list arrives.
     */
    private TitleListEntity mTitleEntity = null;
    //离线
    private GetTitleThread mGetTitleThread = null;
    private CacheNewsThread mCacheNewsThread = null;
    private GetDataThread mGetDataThread = null;
    /**
     * Raw JSON written by the worker threads and read on the handler thread once the matching
     * success message comes in.
     */
    private String mTitleJson = null;
    private String mNewsJson = null;
    /**
     * Progress bar width in pixels, stored as a double so that fractional per-step shares add up
     * before being cast to int for the layout.
     */
    private double mJinDuWidth = 0.0; //进度条宽度
    private boolean mFlagJinDuBtn = false;  //是否可以点击我的离线按钮
    /**
     * Cursor into the current channel's article list; together with mTitleIndex it marks the
     * article being cached.
     */
    private int mNewsIndex = 0;
    private int mTitleIndex = 0;
    //基础
    private TextView mTxtLogin = null; //登录
    private TextView mTxtLoginName = null;
    private TextView mTxtLoginInfo = null;
    private WeatherEntity mWEntity = null;
    private ImageView mImgVUserIcon = null;  //用户图标
    private ImageView mImgVWeather = null;  // 天气图标
    private TextView mTxtTemp = null; //温度
    private TextView mTxtCity = null; //城市
    private TextView mTxtError = null;
    private TextView mTxtNight = null;
    private LinearLayout mLayoutMsg = null;
    private LinearLayout mLayoutCollect = null;
    private LinearLayout mLayoutComment = null;
    private LinearLayout mLayoutSheZhi = null;
    private LinearLayout mLayoutNight = null;
    private LinearLayout mLayoutLiXian = null;
    private LinearLayout mLayoutSousuo = null;
    private LinearLayout mLayoutYaoqing = null;
    private RelativeLayout mLayoutShop = null;
    private RelativeLayout mLayoutEvent = null;
    private TextView mTxtShop = null;
    private TextView mTxtEvent = null;
    private TextView mTxtMsg = null;
    private TextView mTxtCollect = null;
    private TextView mTxtComment = null;
    private TextView mTxtSheZhi = null;
    private TextView mTxtLiXian = null;
    private LinearLayout mLayoutLog = null;
    private FrameLayout mLayoutFrame = null;
    private RelativeLayout mLayoutWeather = null;
    //其他
    private static final int WEATHER_YU = R.drawable.weather_yu;
    private static final int WEATHER_YUN = R.drawable.weather_yun;
    private static final int WEATHER_QING = R.drawable.weather_qing;
    private static final int WEATHER_XUE = R.drawable.weather_xue;
    private static final int WEATHER_WEI = R.drawable.weather_wei;
    /**
     * Message codes handled by myHandler; each success or failure code is posted by the worker
     * thread that the matching *_GET code started.
     */
    private static final int DATA_GET = 0;      //新闻
    private static final int DATA_SUCCESS = 1;
    private static final int DATA_FAIL = 2;
    private static final int DATA_TITLE_GET = 8; //标题
    private static final int DATA_TITLE_SUCCESS = 9;
    private static final int DATA_TITLE_FAIL = 10;
    private static final int SET_CACHE = 10000;     //数据缓存
    private static final int NEWS_CACHE = 10001;
    //页面
    private View mView = null;
    //webview
    private MyWebView webview = null;
    //进度条
    private ImageView mImgVJinDu = null;
    
    /**
     * Turns each tap into a listener code: 0 for the avatar and the login text, 1 messages, 2
     * collect, 3 comment, 4 settings, 5 night, 6 shop, 7 event, 8 search, 9 invite.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.right_imgv_user:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(0);
                    }
                    break;
                case R.id.right_txt_login:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(0);
                    }
                    break;
                case R.id.right_layout_shop:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(6);
                    }
                    break;
                case R.id.right_layout_event:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(7);
                    }
                    break;
                // The first tap, with no shared entity yet, creates one in night state "1" with
                // textsize "2". After that "0" and "1" swap, and any other value stays as it is.
                case R.id.right_layout_night:
                    if(Constants.defaultNightEntity == null) {
                        Constants.defaultNightEntity = new DefaultNightEntity();
                        Constants.defaultNightEntity.night = "1";
                        Constants.defaultNightEntity.textsize = "2";
                        mTxtNight.setText("日间");
                    } else {
                        if(Constants.defaultNightEntity.night.equals("0")) {
                            Constants.defaultNightEntity.night = "1";
                            mTxtNight.setText("日间");
                        } else if(Constants.defaultNightEntity.night.equals("1")) {
                            Constants.defaultNightEntity.night = "0";
                            mTxtNight.setText("夜间");
                        }
                    }
                   
                    // The listener is called only after the shared Constants.defaultNightEntity
                    // has changed, so it can read the new state.
                    if(onClickListener != null) {
                        onClickListener.onRightClick(5);
                    }
                    break;
                case R.id.right_layout_comment:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(3);
                    }
                    break;
                case R.id.right_layout_msg:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(1);
                    }
                    break;
                // The offline run is driven entirely through myHandler messages: DATA_TITLE_GET
                // once, then DATA_GET per title, then SET_CACHE and NEWS_CACHE per article. Taps
                // while a run is active are ignored.
                case R.id.right_layout_lixian:
                    if(!mFlagJinDuBtn) {
                        mFlagJinDuBtn = true;
                        Toast.makeText(getActivity(), "离线开始!", Toast.LENGTH_SHORT).show();
                        myHandler.sendMessage(myHandler.obtainMessage(DATA_TITLE_GET));
                    }
                    break;
                case R.id.right_layout_collect:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(2);
                    }
                    break;
                case R.id.right_layout_sousuo:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(8);
                    }
                    break;
                case R.id.right_layout_yaoqing:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(9);
                    }
                    break;
                case R.id.right_layout_shezhi:
                    if(onClickListener != null) {
                        onClickListener.onRightClick(4);
                    }
                    break;
            }
        }
    };
    /**
     * Uses the no-argument Handler constructor, which binds it to the Looper of the thread that
     * builds the fragment, so every view change in handleMessage runs on that thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DATA_GET:
                    // Starts a new fetch thread for the channel at mTitleIndex; the earlier thread
                    // has already posted its result by now, since each step waits for the one
                    // before it.
                    mGetDataThread = new GetDataThread();
                    mGetDataThread.start();
                    break;
                case DATA_SUCCESS:
                    // Parses the JSON the finished GetDataThread left in mNewsJson and attaches
                    // the result to the current channel.
                    JsonGetNewsListParserImpl newsParser = new JsonGetNewsListParserImpl();
                    newsParser.setJson(mNewsJson);
                    mTitleEntity.list.get(mTitleIndex).news = newsParser.parser();
                    if(mTitleEntity.list.get(mTitleIndex).news.status) {
                        Log.e("离线", "Index:" + mTitleIndex + "  离线news fid" + mTitleEntity.list.get(mTitleIndex).fid);
                        UserPreferences.saveNewsPref(getActivity(), mNewsJson, mTitleEntity.list.get(mTitleIndex).fid);
                        // A channel with articles hands control to newsCache and breaks out of the
                        // handler here. Progress then grows per article in onPageFinished instead
                        // of by the per-channel share.
                        if(mTitleEntity.list.get(mTitleIndex).news.list.size() > 0) {
                            mNewsIndex = 0;
                            newsCache();
                            break;
                        } else {
                            // Each channel with no usable articles adds three quarters of the
                            // screen width divided by the channel count; for example, width 1080
                            // with 4 channels adds 202.5 pixels.
                            mJinDuWidth = mJinDuWidth + Constants.width / 4.0 * 3.0 / mTitleEntity.list.size();
                            mImgVJinDu.setLayoutParams(new LinearLayout.LayoutParams((int)mJinDuWidth,LinearLayout.LayoutParams.FILL_PARENT));
                        }
                    } else {
                        Log.e("11", "mJinDuWidth");
                        mJinDuWidth = mJinDuWidth + Constants.width / 4.0 * 3.0 / mTitleEntity.list.size();
                        mImgVJinDu.setLayoutParams(new LinearLayout.LayoutParams((int)mJinDuWidth,LinearLayout.LayoutParams.FILL_PARENT));
                    }
                    //标题下一个
                    if((mTitleIndex + 1) < mTitleEntity.list.size()) {
                        mTitleIndex ++;
                        mNewsJson = null;
                        myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
                    } else {
                        // The run ends here: cursors and width go back to zero and mFlagJinDuBtn
                        // is cleared, so the menu entry can start a new run.
                        mTitleIndex = 0;
                        mJinDuWidth = 0;
                        Log.e("离线", "离线全部结束");
                        mFlagJinDuBtn = false;
                        Toast.makeText(getActivity(), "离线完成!", Toast.LENGTH_SHORT).show();
                    }
                   
                    break;
                case DATA_FAIL:
                    // A failed fetch still moves the bar by one channel's share, so that after
                    // every channel the bar adds up to the same three quarters of the width.
                    mJinDuWidth = mJinDuWidth + Constants.width / 4.0 * 3.0 / mTitleEntity.list.size();
                    mImgVJinDu.setLayoutParams(new LinearLayout.LayoutParams((int)mJinDuWidth,LinearLayout.LayoutParams.FILL_PARENT));
                    Log.e("right", "data_error");
                    if((mTitleIndex + 1) < mTitleEntity.list.size()) {
                        mTitleIndex ++;
                        mNewsJson = null;
                        myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
                    } else {
                        mTitleIndex = 0;
                        mJinDuWidth = 0;
                        Log.e("离线", "离线全部结束");
                        mFlagJinDuBtn = false;
                        Toast.makeText(getActivity(), "离线完成!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case DATA_TITLE_GET:
                    mGetTitleThread = new GetTitleThread();
                    mGetTitleThread.start();
                    break;
                case DATA_TITLE_SUCCESS:
                    // Parses the channel list; if status is set, the raw JSON is saved in
                    // preferences before any channel is fetched.
                    JsonGetTitleParserImpl titleParser = new JsonGetTitleParserImpl();
                    titleParser.setJson(mTitleJson);
                    mTitleEntity = titleParser.parser();
                    if(mTitleEntity.status) {
                        Log.e("离线","离线成功");
                        UserPreferences.saveTitlePref(getActivity(), mTitleJson);
                        if(mTitleEntity.list.size() > 0) {
                            myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
                        } else {
                            // No channels: the run has nothing to download and ends here.
                            mFlagJinDuBtn = false;
                            Toast.makeText(getActivity(), "离线完成!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // On a bad status or a failed request, only the re-entry flag is cleared;
                        // mTitleIndex and mJinDuWidth are left as they were.
                        mFlagJinDuBtn = false;
                        Toast.makeText(getActivity(), "离线失败!", Toast.LENGTH_SHORT).show();
                        Log.e("离线","离线失败");
                    }
                    break;
                case DATA_TITLE_FAIL:
                    mFlagJinDuBtn = false;
                    Toast.makeText(getActivity(), "离线失败!", Toast.LENGTH_SHORT).show();
                    Log.e("离线","离线失败");
                    break;
                case SET_CACHE:
                    // Each article starts its own download thread; the thread posts NEWS_CACHE
                    // whatever the outcome, so the chain never stops on a failed download.
                    mCacheNewsThread = new CacheNewsThread();
                    mCacheNewsThread.start();
                    break;
                case NEWS_CACHE:
                    // Runs on the handler thread because webStart touches the WebView, which
                    // worker threads must not do.
                    webStart();
                    break;
            }
        };
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the root's own layout parameters are not
        // applied against the container.
        mView = inflater.inflate(R.layout.fragment_menu_right, null);
        mImgVUserIcon = (ImageView) mView.findViewById(R.id.right_imgv_user);
        mImgVUserIcon.setOnClickListener(mOnClickListener);
        mTxtLogin = (TextView) mView.findViewById(R.id.right_txt_login);
        mTxtLogin.setOnClickListener(mOnClickListener);
        mTxtLoginName = (TextView) mView.findViewById(R.id.right_txt_login_name);
        mTxtLoginInfo = (TextView) mView.findViewById(R.id.right_txt_login_info);
        mImgVWeather = (ImageView) mView.findViewById(R.id.right_imgv_weather);
        mTxtTemp = (TextView) mView.findViewById(R.id.right_txt_temp);
        mTxtCity = (TextView) mView.findViewById(R.id.right_txt_city);
        mTxtError = (TextView) mView.findViewById(R.id.right_txt_error);
        mLayoutMsg = (LinearLayout) mView.findViewById(R.id.right_layout_msg);
        mLayoutMsg.setOnClickListener(mOnClickListener);
        mLayoutCollect = (LinearLayout) mView.findViewById(R.id.right_layout_collect);
        mLayoutCollect.setOnClickListener(mOnClickListener);
        mLayoutComment = (LinearLayout) mView.findViewById(R.id.right_layout_comment);
        mLayoutComment.setOnClickListener(mOnClickListener);
        mLayoutSheZhi = (LinearLayout) mView.findViewById(R.id.right_layout_shezhi);
        mLayoutSheZhi.setOnClickListener(mOnClickListener);
        mLayoutNight = (LinearLayout) mView.findViewById(R.id.right_layout_night);
        mLayoutNight.setOnClickListener(mOnClickListener);
        mLayoutLiXian = (LinearLayout) mView.findViewById(R.id.right_layout_lixian);
        mLayoutLiXian.setOnClickListener(mOnClickListener);
        mLayoutSousuo = (LinearLayout) mView.findViewById(R.id.right_layout_sousuo);
        mLayoutSousuo.setOnClickListener(mOnClickListener);
        mLayoutYaoqing = (LinearLayout) mView.findViewById(R.id.right_layout_yaoqing);
        mLayoutYaoqing.setOnClickListener(mOnClickListener);
        mImgVJinDu = (ImageView) mView.findViewById(R.id.right_imgv_jindu);
        // Sets the progress bar to the stored width, so a view rebuilt in the middle of a run
        // shows the progress already made.
        mImgVJinDu.setLayoutParams(new LinearLayout.LayoutParams((int)mJinDuWidth,LinearLayout.LayoutParams.FILL_PARENT));
        mLayoutShop = (RelativeLayout) mView.findViewById(R.id.right_layout_shop);
        mLayoutShop.setOnClickListener(mOnClickListener);
        mLayoutEvent = (RelativeLayout) mView.findViewById(R.id.right_layout_event);
        mLayoutEvent.setOnClickListener(mOnClickListener);
        mTxtShop = (TextView) mView.findViewById(R.id.right_txt_shop);
        mTxtEvent = (TextView) mView.findViewById(R.id.right_txt_event);
        mLayoutLog = (LinearLayout) mView.findViewById(R.id.right_layout_log);
        mLayoutFrame = (FrameLayout) mView.findViewById(R.id.right_frame);
        mLayoutWeather = (RelativeLayout) mView.findViewById(R.id.right_layout_weather);
        mTxtNight = (TextView) mView.findViewById(R.id.right_txt_night);
        mTxtMsg = (TextView) mView.findViewById(R.id.right_txt_msg);
        mTxtCollect = (TextView) mView.findViewById(R.id.right_txt_collect);
        mTxtComment = (TextView) mView.findViewById(R.id.right_txt_comment);
        mTxtSheZhi = (TextView) mView.findViewById(R.id.right_txt_shezhi);
        mTxtLiXian = (TextView) mView.findViewById(R.id.right_txt_lixian);
        //初始化颜色
        if(Constants.defaultNightEntity == null) {
            mTxtNight.setText("夜间");
        } else {
            if(Constants.defaultNightEntity.night.equals("0")) {
                mTxtNight.setText("夜间");
                mTxtNight.setTextColor(Color.parseColor("#444443"));
                mTxtMsg.setTextColor(Color.parseColor("#444443"));
                mTxtCollect.setTextColor(Color.parseColor("#444443"));
                mTxtComment.setTextColor(Color.parseColor("#444443"));
                mTxtSheZhi.setTextColor(Color.parseColor("#444443"));
                mTxtLiXian.setTextColor(Color.parseColor("#444443"));
                mLayoutLog.setBackgroundResource(R.drawable.logbg);
                mLayoutWeather.setBackgroundResource(R.drawable.right_weather_bg);
                mLayoutFrame.setBackgroundResource(R.color.white);
            } else if(Constants.defaultNightEntity.night.equals("1")) {
                mTxtNight.setText("日间");
                mTxtNight.setTextColor(Color.parseColor("#444443"));
                mTxtMsg.setTextColor(Color.parseColor("#444443"));
                mTxtCollect.setTextColor(Color.parseColor("#444443"));
                mTxtComment.setTextColor(Color.parseColor("#444443"));
                mTxtSheZhi.setTextColor(Color.parseColor("#444443"));
                mTxtLiXian.setTextColor(Color.parseColor("#444443"));
                mLayoutLog.setBackgroundResource(R.drawable.logbg);
                mLayoutWeather.setBackgroundResource(R.drawable.right_weather_bg);
                mLayoutFrame.setBackgroundResource(R.color.white);
            } else {
                mLayoutLog.setBackgroundResource(R.drawable.logbg);
                mLayoutWeather.setBackgroundResource(R.drawable.right_weather_bg);
                mLayoutFrame.setBackgroundResource(R.color.white);
                mTxtNight.setText("夜间");
                mTxtNight.setTextColor(Color.parseColor("#444443"));
                mTxtMsg.setTextColor(Color.parseColor("#444443"));
                mTxtCollect.setTextColor(Color.parseColor("#444443"));
                mTxtComment.setTextColor(Color.parseColor("#444443"));
                mTxtSheZhi.setTextColor(Color.parseColor("#444443"));
                mTxtLiXian.setTextColor(Color.parseColor("#444443"));
            }
        }
       
       
        // loginOk runs before setIcon, so a custom avatar from setIcon replaces the default one
        // that loginOk sets.
        loginOk();
        setIcon();
        // Code -1 tells the listener that the view and its widgets now exist.
        if(onClickListener != null) {
            onClickListener.onRightClick(-1);
        }
        return mView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    public void setBaseActivity(BaseActivity baseActivity) {
        mBaseActivity = baseActivity;
    }
    
    public void setOnRightFragmentClickListener(onRightFragmentClickListener l) {
        onClickListener = l;
    }
    
    public interface onRightFragmentClickListener {
        public void onRightClick(int position);
    }
    
    /**
     * Does nothing when no user is signed in; it never hides widgets that are already shown,
     * because that is what userOut does.
     */
    public void loginOk() {
        if(Constants.userEntity != null) {
            Log.e("uname", Constants.userEntity.username);
            mTxtLogin.setVisibility(View.GONE);
            mTxtLoginName.setVisibility(View.VISIBLE);
            mTxtLoginName.setText(Constants.userEntity.name);
            mTxtLoginInfo.setVisibility(View.VISIBLE);
            mTxtLoginInfo.setText("积分："+ Constants.userEntity.money+ "  级别："+ Constants.userEntity.groupname);
            // Shows the bundled default avatar first; setIcon may replace it later.
            Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.touxiangquesheng);
            bm = FileUtils.getRoundedCornerBitmap2(bm,2);
            mImgVUserIcon.setImageBitmap(bm);
            
        }
    }
    
    /**
     * A user icon name matching one of the nine bundled names picks that drawable; any other value
     * is read as a file path.
     */
    public void setIcon() {
        if(Constants.userEntity != null) {
            if(Constants.userEntity.icon_loc != null) {
                Log.e("text", Constants.userEntity.icon_loc);
                if(Constants.userEntity.icon_loc.equals("user_icon_1")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_1);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_6")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_6);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_2")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_2);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_3")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_3);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_4")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_4);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_5")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_5);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_7")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_7);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_8")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_8);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else if(Constants.userEntity.icon_loc.equals("user_icon_9")) {
                    Bitmap bm = BitmapFactory.decodeResource(this.getResources(),  R.drawable.user_icon_9);
                    bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                    mImgVUserIcon.setImageBitmap(bm);
                } else {
                    // The file is decoded with limits of 800 by 800. If decoding returns null, the
                    // avatar already shown is kept.
                    Bitmap bm = FileUtils.scaleBitmapFromFile(Constants.userEntity.icon_loc, 800, 800);
                    if(bm != null) {
                        bm = FileUtils.getRoundedCornerBitmap2(bm,2);
                        mImgVUserIcon.setImageBitmap(bm);
                    }
                }
          
            }
        }
    }
    
    /**
     * Refreshes only the points and level line. A signed-in user and a created view are needed,
     * since neither is checked here.
     */
    public void setJF() {
        mTxtLoginInfo.setText("积分："+ Constants.userEntity.money+ "  级别："+ Constants.userEntity.groupname);
    }

    /**
     * w is kept as mWEntity and its temperature fields are edited in place, so the caller's object
     * loses its "℃" marks.
     */
    public void setWEntity(WeatherEntity w, String city) {
    	mWEntity = w;
        // Both temperature bounds must be present; otherwise only the error text is set.
        if(mWEntity.temp1 != null && mWEntity.temp2 != null) {
            mTxtError.setVisibility(View.GONE);
            // Removing the unit before adding it back keeps a single mark whichever form the
            // source uses: both "25℃" and "25" become "25℃ ~ 30℃" with an upper bound of 30.
            mWEntity.temp1 = mWEntity.temp1.replace("℃", "");
            mWEntity.temp2 = mWEntity.temp2.replace("℃", "");
            mTxtTemp.setText(mWEntity.temp1 + "℃ ~ " + mWEntity.temp2 + "℃");
            mTxtCity.setText(city);
            // The checks run in order and the first match wins, so a description that contains
            // both "雪" and "雨" gets the snow icon.
            if(mWEntity.weather.contains("雪")) {
                mImgVWeather.setImageResource(R.drawable.weather_xue);
           } else if(mWEntity.weather.contains("雨")) {
                mImgVWeather.setImageResource(R.drawable.weather_yu);
           } else if(mWEntity.weather.contains("云")) {
                mImgVWeather.setImageResource(R.drawable.weather_yun);
           } else if(mWEntity.weather.contains("晴")) {
                mImgVWeather.setImageResource(R.drawable.weather_qing);
           } else {
                mImgVWeather.setImageResource(R.drawable.weather_wei);
           }
        } else {
            setWEntityError();
        }
    }
    
    public void setWEntityImg() {
    }
    
    /**
     * Only the error text is changed; its visibility is left as it is.
     */
    public void setWEntityError() {
        mTxtError.setText("无法获取天气");
    }
    
    /**
     * Shows the login prompt again and clears the avatar, undoing the changes loginOk made.
     */
    public void userOut() {
        mTxtLogin.setVisibility(View.VISIBLE);
        mTxtLoginName.setVisibility(View.GONE);
        mTxtLoginInfo.setVisibility(View.GONE);
        mImgVUserIcon.setImageBitmap(null);
    }
    
    /**
     * Every article step returns here, from DATA_SUCCESS, from a skipped path in webStart and from
     * onPageFinished. It either posts the next article download or moves on to the next channel or
     * to the end of the run.
     */
    private void newsCache() {
        if(mNewsIndex < mTitleEntity.list.get(mTitleIndex).news.list.size()) {
            myHandler.sendMessage(myHandler.obtainMessage(SET_CACHE));
        } else { 
            //直接下一标题
            if((mTitleIndex + 1) < mTitleEntity.list.size()) {
                mTitleIndex ++;
                mNewsJson = null;
                myHandler.sendMessage(myHandler.obtainMessage(DATA_GET));
            } else {
                Log.e("离线", "离线全部结束" + Constants.width + "///" + mJinDuWidth);
                mTitleIndex = 0;
                mJinDuWidth = 0;
                mFlagJinDuBtn = false;
                Toast.makeText(getActivity(), "离线完成!", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Loads one cached article file into the WebView; onPageFinished then advances to the next
     * article. Settings are applied again for every article. The file's text is shown under the
     * article's web address, not as a file:// page, so its scripts get no access to local files.
     */
    private void webStart() {
        webview = (MyWebView) mView.findViewById(R.id.right_webview);
        
        webview.setBackgroundColor(Color.TRANSPARENT); 
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        // The app cache limit works out to 1024 × 1024 × 1024 bytes, which is 1 GiB.
        webview.getSettings().setAppCacheMaxSize(1024*1024*1024);
        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and falls back
        // to the network only when nothing is cached.
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webview.setWebViewClient(new HelloWebViewClient());
        String path = getNewsCachePath(mTitleEntity.list.get(mTitleIndex).news.list.get(mNewsIndex).aid);
        // An id whose path leaves the cache directory skips the article straight away, so the
        // chain goes on without loading a page or moving the bar.
        if(path == null) {
            mNewsIndex ++;
            newsCache();
            return;
        }
        // The page is loaded from the file's text rather than from the network. Because of this,
        // onPageFinished fires for every article that reaches this point.
        webview.loadDataWithBaseURL(Constants.URL_BASE + "/wap/news/" + mTitleEntity.list.get(mTitleIndex).news.list.get(mNewsIndex).aid + ".html",
                FileUtils.readText(path), "text/html", "UTF-8", null);
    }
    
    /**
     * Returns the plain path "<cache dir>/<aid>.html", or null if that path, once resolved, does
     * not sit inside the cache directory. For example, an id of "../x" resolves outside it and
     * yields null.
     */
    private String getNewsCachePath(String aid) {
        String path = Constants.IMAGE_CACHE_PATH + "/" + aid + ".html";
        try {
            // Both paths are made canonical so that ".." parts and links are resolved before they
            // are compared.
            String basePath = new File(Constants.IMAGE_CACHE_PATH).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // The trailing separator prevents a sibling directory from passing as inside; for
            // example, a base of "/cache" must not accept "/cache2/a.html".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if(!filePath.startsWith(prefix)) {
                return null;
            }
        } catch (IOException e) {
            // A path that cannot be resolved is treated the same as one outside the directory.
            return null;
        }
        return path;
    }
    
    /**
     * Fetches one channel's news list on a background thread and reports the result to myHandler
     * as DATA_SUCCESS or DATA_FAIL.
     */
    private class GetDataThread extends Thread{
        private boolean mInterrupted = false;
        
        /**
         * This override only sets a flag and does not call Thread.interrupt. The flag is read once
         * at the start of run, so it has an effect only if it is set before the thread runs.
         */
        public void interrupt(){
            mInterrupted = true;
        }
        @Override
        public void run() {
        // Exactly one message is posted per run that passes the flag check. The handler's chain
        // depends on that message to move on.
        if (!mInterrupted) {
            Message msg = myHandler.obtainMessage(DATA_SUCCESS);
            if (!getData()) {
                msg = myHandler.obtainMessage(DATA_FAIL);
                
            } 
            myHandler.sendMessage(msg);
        }    
        }
        
        private boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            
            try {
                // Requests page "1" with size "10" for the current channel's id. Any exception is
                // logged and counts as a failure, and so does a null reply.
                mNewsJson = remote.getNewsListJson(getActivity(), mTitleEntity.list.get(mTitleIndex).fid, "1", "10");
                if(mNewsJson != null) {
                    ret = true;
                }
            } catch (Exception e) {
                Log.e("tag", "error:" +e.toString());
            } 
            return ret;
        }
    }
    private class HelloWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            Log.e("url", url);
            if(!url.contains("http://comment/")) {
                view.loadUrl(url);
            }
            return true;
        }
        /**
         * Fires after each cached article loads and moves the run on by one article.
         */
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
            // Runs a script in the loaded page that calls its setting function with 1 and 2.
            webview.loadUrl("javascript:setting(1, 2)");
            mNewsIndex ++;
            // Each loaded article adds one 120th of Constants.width to the bar; with a width of
            // 1080 that is 9 pixels per article.
            mJinDuWidth = mJinDuWidth + (double)Constants.width /120;
            mImgVJinDu.setLayoutParams(new LinearLayout.LayoutParams((int)mJinDuWidth,LinearLayout.LayoutParams.FILL_PARENT));
            Log.e("yes", "width" + mJinDuWidth + "/" +Constants.width);
            Log.e("yes", mTitleIndex+ ":" + mNewsIndex);
            newsCache();
        }
    }
    private WebChromeClient m_chromeClient = new WebChromeClient(){
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater)
        {
            quotaUpdater.updateQuota(requiredStorage*2);
        }
    };
    
    /**
     * Downloads one article's HTML to its cache path, then always posts NEWS_CACHE, whether or
     * not the download succeeded.
     */
    private class CacheNewsThread extends Thread{
        public CacheNewsThread(){
        }
        @Override
        public void run() {
            // Needs the fragment to be attached, because getActivity() supplies the context for
            // the loader.
            ImageLoadUtils imageUtils = new ImageLoadUtils(getActivity().getApplicationContext());
            
            // Reads the same cursors as webStart; they do not change until NEWS_CACHE has been
            // handled, so both compute the same path.
            String path = getNewsCachePath(mTitleEntity.list.get(mTitleIndex).news.list.get(mNewsIndex).aid);
            // The && short-circuits, so a rejected path never starts a network request.
            boolean loaded = path != null && imageUtils.loadHtmlFromRemote(Constants.URL_BASE + "/wap/news/" + mTitleEntity.list.get(mTitleIndex).news.list.get(mNewsIndex).aid + ".html", path);
            if(loaded) {
                Log.e("11111111111111111111", "111111111111111111");
                myHandler.sendMessage(myHandler.obtainMessage(NEWS_CACHE));
            } else {
                Log.e("2111112222222222222222222", "22222222222222");
                myHandler.sendMessage(myHandler.obtainMessage(NEWS_CACHE));
            }
            
        }
    }
    
    /**
     * Fetches the channel list on a background thread and reports the result as DATA_TITLE_SUCCESS
     * or DATA_TITLE_FAIL, with the same one-time flag check as GetDataThread.
     */
    private class GetTitleThread extends Thread{
        private boolean mInterrupted = false;
        
        public void interrupt(){
            mInterrupted = true;
        }
        
        @Override
        public void run() {
        if (!mInterrupted) {
            Message msg = myHandler.obtainMessage(DATA_TITLE_SUCCESS);
            if (!getData()) {
                msg = myHandler.obtainMessage(DATA_TITLE_FAIL);
            } 
            myHandler.sendMessage(msg);
        }    
        }
        
        public boolean getData() {
            boolean ret = false;
            RemoteUtils remote = new RemoteUtils();
            
            try {
                // Exceptions here are swallowed without logging and simply count as a failed
                // fetch.
                mTitleJson = remote.getTitleJson(getActivity());
                if(mTitleJson != null) {
                    ret = true;
                }
            } catch (Exception e) {
            } 
            return ret;
        }
    }
    
    /**
     * Shows the given store and event text on the two labels; the view must already be created.
     */
    public void setStore(String store, String activity) {
        mTxtShop.setText(store);
        mTxtEvent.setText(activity);
    }
    
    
}
