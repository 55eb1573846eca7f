/*
 * Runs the app's main screen: a tabbed news pager, two sliding side menus, a one-time location fix
 * that leads to a weather lookup, store details and an update check. onCreate only queues request
 * codes on myHandler. For each *_GET code (and DATA_WEATHER) the handler starts a worker thread.
 * The thread calls RemoteUtils, stores its result in a field or in Constants, and posts a
 * *_SUCCESS or *_FAIL code back. The handler then applies that result to the views on the main
 * thread. Constants.titleListEntity, Constants.fraList and Constants.defaultNightEntity are shared
 * with the news fragments and menus. Broadcasts for login state and connectivity change feed the
 * same handler.
 */
package com.alvara.automaster;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.slidingmenu.lib.SlidingMenu;
import com.alvara.automaster.entity.StoreEntity;
import com.alvara.automaster.entity.VersionEntity;
import com.alvara.automaster.entity.WeatherEntity;
import com.alvara.automaster.news.GuangGaoActivity;
import com.alvara.automaster.news.ItemFragment;
import com.alvara.automaster.news.NewsSearchActivity;
import com.alvara.automaster.sheying.SheYingActivity;
import com.alvara.automaster.sheying.SheYingFragment;
import com.alvara.automaster.user.UserCollectActivity;
import com.alvara.automaster.user.UserCommentActivity;
import com.alvara.automaster.user.UserInfoActivity;
import com.alvara.automaster.user.UserLoginActivity;
import com.alvara.automaster.user.UserMsgActivity;
import com.alvara.automaster.user.UserSheZhiActivity;
import com.alvara.automaster.utils.RemoteUtils;
import com.alvara.automaster.utils.UserPreferences;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * slidingMenu, mFrag (left menu) and mRFrag (right menu) are inherited from BaseActivity, which
 * must set them up before onCreate here uses them.
 */
@SuppressLint("JavascriptInterface")
public class BiaoNETActivity extends BaseActivity {

	/**
	 * Message codes for myHandler. Codes ending in GET, plus DATA_WEATHER, start a worker thread;
	 * the SUCCESS and FAIL codes are posted back by those threads. Only their distinctness matters
	 * to the switch. DATA_LOGIN_ERROR has no case of its own, so it falls to default.
	 */
	private static final int DATA_LOGIN_ERROR = 3;
	private static final int DATA_LOGIN_FAIL = 2;
	private static final int DATA_LOGIN_SUCCESS = 1;
	private static final int DATA_STORE_FAIL = 13;
	private static final int DATA_STORE_GET = 11;
	private static final int DATA_STORE_SUCCESS = 12;
	private static final int DATA_TITLE_FAIL = 10;
	private static final int DATA_TITLE_GET = 8;
	private static final int DATA_TITLE_SUCCESS = 9;
	private static final int DATA_WEATHER = 5;
	private static final String TAG = "Main Activity";
	private static final int VERSION_FAIL = 16;
	private static final int VERSION_GET = 14;
	private static final int VERSION_SUCCESS = 15;
	private static final int WEATHER_FAIL = 7;
	private static final int WEATHER_SUCCESS = 6;
	/**
	 * Fixed tab titles read only by TabPageIndicatorAdapter2; the array length is that adapter's
	 * page count.
	 */
	private static final String[] TITLE = {"\u0377\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\u04bb\ufffd\ufffd", "\u016e\ufffd\ufffd", "\ufffd\u01be\ufffd", "\ufffd\ufffd\ufffd\ufffd",
			"\ufffd\ufffd\ufffd", "\ufffd\u01bc\ufffd"};

	/**
	 * Non-null from locStart until the first fix arrives; the listener then destroys it and sets
	 * it to null, which is why onDestroy checks for null.
	 */
	private LocationManagerProxy mAMapLocationManager = null;

	private TextView mTxtTopTitle = null;
	private ImageButton mBtnTopRight = null;
	private ImageButton mBtnTopLeft = null;
	private ImageView mImgVBBL = null;
	/**
	 * Written by GetStoreThread on a worker thread and read on the main thread by the handler,
	 * userEvent, the right-menu listener and NetState. It stays null until a fetch returns an
	 * entity.
	 */
	public StoreEntity mStoreEntity = null;
	private RelativeLayout mLayoutTopView = null;
	private WeatherEntity mWEntity = null;
	private LinearLayout mMainList = null;
	private FrameLayout mMainFram = null;

	private SheYingFragment mFragmentSheYing = null;
	private SheYingFragment mFragmentSheYing2 = null;

	// 上下文
	private Context mContext = null;
	/**
	 * Each thread reference is replaced every time its GET code is handled, so it holds only the
	 * most recently started fetch.
	 */
	private GetTitleThread mGetTitleThread = null;
	private GetStoreThread mGetStoreThread = null;
	private GetWeatherThread mGetWeatherThread = null;
	private DoVersionThread mDoVersionThread = null;

	// 程序更新
	private VersionEntity mVersionEntity = null;

	/**
	 * Created on the main thread, so a Runnable posted to it runs on the UI thread;
	 * DemoJavaScriptInterface relies on this.
	 */
	private Handler mHandler = new Handler();

	private int mIndex;
	/**
	 * Set to the tab the user last selected in the pager.
	 */
	private int mPageIndex;
	private ImageButton mBtnTopRightSearch;
	private WebView webview = null;
	// 自定义的starttab
	private ViewPager pager = null;
	private TabPageIndicator indicator = null;
	private LoginStateReceiver mLoginStateReceiver = null;
	/**
	 * Holds the login message from the last broadcast that reported success but whose message was
	 * not "success".
	 */
	private String mErrorMsg = null;
	/**
	 * City from the single location fix; GetWeatherThread reads it and the right menu shows it
	 * beside the weather.
	 */
	private String mCityName = null;

	/**
	 * Stays null until the channel list first arrives and initNews builds the pager.
	 */
	private FragmentPagerAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		Log.e("whtt", "yes");
		mContext = this;

		// Registers with the application's activity list; onDestroy removes it again through
		// closeActivity.
		BiaoNetApplication.getInstance().addActivity(this);
		ShareSDK.initSDK(this);

		// 首页 头
		Constants.bna = this;

		// The listeners are attached before initView so the menus respond as soon as the layout
		// appears.
		slidingMenu.setOnOpenListener(mOnOpenListener);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mFrag.setOnLeftFragmentClickListener(mOnLeftFragmentClickListener);
		mRFrag.setOnRightFragmentClickListener(mOnRightFragmentClickListener);
		mLoginStateReceiver = new LoginStateReceiver();
		IntentFilter filter = new IntentFilter("filtel_login");
		registerReceiver(mLoginStateReceiver, filter);

		// 初始化界面
		initView();

		// 这里开始定位
		locStart();

		// Runs before any share can start, so the logo image file is already written when
		// showShare passes Constants.TEST_IMAGE.
		initImagePath();

		// 开始获取更多信息
		myHandler.sendMessage(myHandler.obtainMessage(DATA_TITLE_GET));
		// These messages are handled only after onCreate returns, one after another on the main
		// looper. Each one starts its own thread, so the title, store and version results can come
		// back in any order.
		myHandler.sendMessage(myHandler.obtainMessage(DATA_STORE_GET));
		myHandler.sendMessage(myHandler
				.obtainMessage(VERSION_GET));

		// 网络变化监听与登录广播共用同一个过滤器
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
		// Runs the connectivity check once right away. NetState never reads the intent, so null is
		// accepted. On a connected device mStoreEntity is still null at this point, so a second
		// DATA_STORE_GET is queued behind the first.
		receiver.onReceive(this, null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		// Unregisters both receivers that onCreate registered, so neither broadcast reaches this
		// instance after it is destroyed.
		unregisterReceiver(mLoginStateReceiver);
		unregisterReceiver(receiver);
		// Before the first fix the location listener is still registered.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.destory();
		}
		BiaoNetApplication.getInstance().closeActivity(this);
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// top_view
		mLayoutTopView = (RelativeLayout) findViewById(R.id.top_view);
		mMainList = (LinearLayout) findViewById(R.id.main_list);
		mImgVBBL = (ImageView) findViewById(R.id.barbarline);
		// A night flag of "0" means day colours and "1" means night colours; any other value falls
		// back to day colours. initNews, onPageSelected and userNight use the same three-way rule.
		if (Constants.defaultNightEntity.night.equals("0")) {
			mMainList.setBackgroundResource(R.color.white);
			mImgVBBL.setBackgroundResource(R.color.barbarline);
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mMainList.setBackgroundResource(R.color.newsbgnight);
			mImgVBBL.setBackgroundResource(R.color.barbarlinenight);
		} else {
			mMainList.setBackgroundResource(R.color.white);
			mImgVBBL.setBackgroundResource(R.color.barbarline);
		}
		mMainFram = (FrameLayout) findViewById(R.id.layout_content);
		// Publishes the screen width for other screens. width5_1 is a fifth of it, rounded down by
		// integer division, so 1080 px gives 216.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Constants.width = dm.widthPixels;
		Constants.width5_1 = dm.widthPixels / 5;

		// 标题
		mTxtTopTitle = (TextView) findViewById(R.id.top_view_title);
		mTxtTopTitle.setTextColor(getResources().getColor(R.color.title_txt));
		// 左按钮
		mBtnTopLeft = (ImageButton) findViewById(R.id.top_view_btn_left);
		mBtnTopLeft.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar_more));
		mBtnTopLeft.setVisibility(View.VISIBLE);
		mBtnTopLeft.setOnClickListener(mOnClickListener);
		// 右按钮
		mBtnTopRight = (ImageButton) findViewById(R.id.top_view_btn_right);
		mBtnTopRight.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar_user));
		mBtnTopRight.setVisibility(View.VISIBLE);
		mBtnTopRight.setOnClickListener(mOnClickListener);
		mBtnTopRightSearch = (ImageButton) findViewById(R.id.top_view_btn_right_search);
		mBtnTopRightSearch.setOnClickListener(mOnClickListener);
		mBtnTopRightSearch.setVisibility(View.VISIBLE);

	}

	private void initNews() {
		// Runs each time a usable channel list arrives, whether fresh or from the cache. It builds
		// a new adapter over Constants.titleListEntity and attaches the indicator to the pager.
		adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(0);
		if (Constants.defaultNightEntity.night.equals("0")) {
			indicator.setBackgroundResource(R.color.white);
			indicator.setTextColor(0);
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			indicator.setBackgroundResource(R.color.tabbarbgnight);
			indicator.setTextColor(1);
		} else {
			indicator.setBackgroundResource(R.color.white);
			indicator.setTextColor(0);
		}
		// On each tab change the index is recorded, the left menu is told which title to mark, and
		// the indicator's night colours are applied again.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.e("arg0", "" + position);
				mPageIndex = position;
				mFrag.setTitle(position);
				if (Constants.defaultNightEntity.night.equals("0")) {
					indicator.setBackgroundResource(R.color.white);
					indicator.setTextColor(0);
				} else if (Constants.defaultNightEntity.night.equals("1")) {
					indicator.setBackgroundResource(R.color.tabbarbgnight);
					indicator.setTextColor(1);
				} else {
					indicator.setBackgroundResource(R.color.white);
					indicator.setTextColor(0);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void userLogin() {
		Intent i = new Intent();
		i.setClass(mContext, UserLoginActivity.class);
		startActivity(i);
	}

	private void userInfo() {

		Intent i = new Intent();
		i.setClass(mContext, UserInfoActivity.class);
		startActivity(i);

	}

	private void userMsg() {
		Intent i = new Intent();
		i.setClass(mContext, UserMsgActivity.class);
		startActivity(i);
	}

	private void userCollect() {
		Intent i = new Intent();
		i.setClass(mContext, UserCollectActivity.class);
		startActivity(i);
	}

	private void userComment() {
		Intent i = new Intent();
		i.setClass(mContext, UserCommentActivity.class);
		startActivity(i);
	}

	private void userSheZhi() {
		Intent i = new Intent();
		i.setClass(mContext, UserSheZhiActivity.class);
		startActivity(i);
	}

	private void userNight() {
		// Persists the night setting that is already current and returns early when there is none.
		// This method applies the flag but never changes it.
		if (Constants.defaultNightEntity != null) {
			UserPreferences.saveNightPref(getApplicationContext(),
					Constants.defaultNightEntity);
		} else {
			return;
		}
		Log.e("fraList num", Constants.fraList.size() + "");
		// fraList holds one slot per channel; null slots belong to tabs whose fragment has not
		// been created yet, so they are skipped.
		for (int i = 0; i < Constants.fraList.size(); i++) {
			if (Constants.fraList.get(i) != null) {
				Constants.fraList.get(i).setNight();
			}
		}
		if (Constants.defaultNightEntity.night.equals("0")) {
			mMainList.setBackgroundResource(R.color.white);
			mImgVBBL.setBackgroundResource(R.color.barbarline);
			// The indicator exists only after initNews has run, so it is recoloured only when it
			// is non-null.
			if (indicator != null) {
				indicator.setBackgroundResource(R.color.white);
				indicator.setTextColor(0);
			}
		} else if (Constants.defaultNightEntity.night.equals("1")) {
			mMainList.setBackgroundResource(R.color.newsbgnight);
			mImgVBBL.setBackgroundResource(R.color.barbarlinenight);
			if (indicator != null) {
				indicator.setBackgroundResource(R.color.tabbarbgnight);
				indicator.setTextColor(1);
			}
		} else {
			mMainList.setBackgroundResource(R.color.white);
			mImgVBBL.setBackgroundResource(R.color.barbarline);
			if (indicator != null) {
				indicator.setBackgroundResource(R.color.white);
				indicator.setTextColor(0);
			}
		}

		if (Constants.syf != null) {
			Constants.syf.setNight();
		}

	}

	private void userShop() {
		Intent i = new Intent();
		i.setClass(mContext, SheYingActivity.class);
		startActivity(i);

	}

	private void userEvent() {
		// Opens the advertisement screen only when store data has loaded and its a_url is
		// non-empty; otherwise the tap does nothing.
		if (mStoreEntity != null) {
			if (mStoreEntity.a_url.length() > 0) {
				Intent i = new Intent();
				i.setClass(mContext, GuangGaoActivity.class);
				i.putExtra("gg_name", mStoreEntity.a_name);
				i.putExtra("gg_url", mStoreEntity.a_url);
				i.putExtra("gg_id", mStoreEntity.a_id);
				startActivity(i);
			}
		}
	}

	private void userSousuo() {
		Intent i = new Intent();
		i.setClass(mContext, NewsSearchActivity.class);
		startActivity(i);
	}

	private void userYaoqing() {
		showShare();
	}

	public void menuOpen() {
		// The touch-mode setters below control whether a swipe on the content can open a menu:
		// margin only, full screen, or never.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}

	public void menuLock() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void menuL() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setMode(SlidingMenu.LEFT);
	}

	public void menuR() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Makes the right-menu layout the secondary menu before switching the menu to right-side
		// mode.
		slidingMenu.setSecondaryMenu(R.layout.fragment_menu_right);
		slidingMenu.setMode(SlidingMenu.RIGHT);
	}

	public void menuM() {
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void menuShowL() {
		slidingMenu.showMenu();
	}

	public void menuShowR() {
		slidingMenu.showSecondaryMenu();
	}

	public void setIcon() {
		mRFrag.setIcon();
	}

	public void setJF() {
		mRFrag.setJF();
	}

	/**
	 * Shows a changed nickname in the right menu. setIcon puts the chosen avatar back over the
	 * default that loginOk sets.
	 */
	public void editName() {
		mRFrag.loginOk();
		mRFrag.setIcon();
	}

	/**
	 * 启动定位
	 */
	private void locStart() {
		Log.e("loc", "定位激活");
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Requests updates from the "lbs" provider with a minimum interval of 5000 ms and a
		// minimum distance of 10 m.
		mAMapLocationManager.requestLocationUpdates(
				"lbs", 5000L, 10.0F,
				new AMapLocationListener() {

					@Override
					public void onStatusChanged(String provider, int status,
							Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}

					@Override
					public void onLocationChanged(Location location) {
					}

					// Only the first fix is used. The listener removes itself and destroys the
					// manager before reading the city. If that first fix is null, no weather
					// request is sent in this session.
					@Override
					public void onLocationChanged(AMapLocation aMapLocation) {
						Log.e("定位成功了", "dd");
						if (mAMapLocationManager != null) {
							mAMapLocationManager.removeUpdates(this);
							mAMapLocationManager.destory();
						}
						mAMapLocationManager = null;
						if (aMapLocation != null) {
							mCityName = aMapLocation.getCity();
							Log.e("显示地理位置", "city:" + aMapLocation.getCity());
							myHandler
									.sendMessage(myHandler
											.obtainMessage(DATA_WEATHER));
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed. With a menu open, nothing happens here; otherwise a
		// confirmation dialog appears, and its positive button ends the whole process through
		// System.exit.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (!slidingMenu.isMenuShowing()) {
				AlertDialog.Builder alog = new AlertDialog.Builder(this);
				alog.setTitle("退出");
				alog.setMessage("是否确定退出");
				alog.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				alog.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.exit(0);
							}
						});
				alog.create().show();
			}
			break;
		}
		default:
			// Any other key goes to the default handling, and its result is returned unchanged.
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public void userOut() {
		mRFrag.userOut();
	}

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		// Installed versionName from the package manager; VERSION_SUCCESS compares it against the
		// server's version string.
		String version = packInfo.versionName;
		return version;
	}

	public void showVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// mVersionEntity must be set before this is called. The dialog cannot be cancelled, so the
		// user has to pick one of the two buttons.
		builder.setCancelable(false);
		builder.setTitle("发现新版本！");
		builder.setMessage("版本：" + mVersionEntity.version + "\n"
				+ mVersionEntity.content);
		builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// "Update now" opens the server-supplied src address with ACTION_VIEW, leaving the
				// download to whatever app handles it.
				Uri content_url = Uri.parse(mVersionEntity.src);
				intent.setData(content_url);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		});
		builder.show();
	}

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("汽车维修大师");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://203.0.113.10/download/sharedown.html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("手握“车大师”，小工说话像大佬，菜鸟也能变大师，学徒立即成专家，蓝领直奔白金领！立即点击图标，开启新的汽车人生！");
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		oks.setImagePath(Constants.TEST_IMAGE);// 确保SDcard下面存在此张图片
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://203.0.113.10/download/sharedown.html");

		oks.setSilent(false);

		// A completed share shows a toast; errors are ignored, and a cancel is only logged.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.e("TAG", "complete");
				Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.e("TAG", "cancel");
			}
		});
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					cn.sharesdk.framework.Platform.ShareParams paramsToShare) {
				Log.e("TAG", "complete2121212");
			}
		});

		// 启动分享
		oks.show(mContext);
	}

	/**
	 * 初始化图片路径
	 *
	 */
	private void initImagePath() {
		try {
			// Creates the app folder if needed, then writes the qx_logo drawable there as a JPEG
			// at quality 100. Any failure, including a null decode, is caught as a Throwable and
			// changes Constants.TEST_IMAGE.
			File file = new File(Constants.APP_BASE_PATH + "/");
			if (!file.exists()) {
				file.mkdirs();
			}

			File cat = new File(Constants.APP_BASE_PATH,
					"/pic_lovely_cats.jpg");
			Bitmap pic = BitmapFactory.decodeResource(getResources(),
					R.drawable.qx_logo);
			FileOutputStream fos = new FileOutputStream(cat);
			pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Throwable t) {
			t.printStackTrace();

			Constants.TEST_IMAGE = "";
		}
	}

	/**
	 * Posts the toast through mHandler so it appears on the main thread, whichever thread calls
	 * clickOnAndroid.
	 */
	final class DemoJavaScriptInterface {
		public void clickOnAndroid() {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(BiaoNETActivity.this, "测试调用java",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every clicked link in the same WebView and returns true, so no external
			// browser opens.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 注意，android loadurl 是异步的。
			super.onPageFinished(view, url);
			// After each page finishes loading, calls the page's setting JavaScript function with
			// the arguments 1 and 3.
			webview.loadUrl("javascript:setting(1, 3)");
			Log.e("yes", "js yes");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DATA_LOGIN_FAIL: {
				break;
			}
			case DATA_LOGIN_SUCCESS: {
				// A successful login broadcast refreshes the right menu's logged-in view.
				if (mRFrag != null) {
					mRFrag.loginOk();
				}
				break;
			}
			case DATA_WEATHER: {
				mGetWeatherThread = new GetWeatherThread();
				mGetWeatherThread.start();
				break;
			}
			case WEATHER_SUCCESS: {
				// A fetch can succeed and still return status false; that case shows the same
				// weather error as a failed fetch.
				if (mWEntity.status) {
					mRFrag.setWEntity(mWEntity, mCityName);
				} else {
					mRFrag.setWEntityError();
				}
				break;
			}
			case WEATHER_FAIL: {
				mRFrag.setWEntityError();
				break;
			}
			case DATA_TITLE_GET: {
				mGetTitleThread = new GetTitleThread();
				mGetTitleThread.start();
				break;
			}
			case DATA_TITLE_SUCCESS: {
				if (Constants.titleListEntity.status) {
					// One null placeholder is appended to fraList per channel; for example, 8
					// channels add 8 slots that fragments can later fill by index. The fresh
					// list's JSON is cached so a later start can fall back to it.
					for (int i = 0; i < Constants.titleListEntity.list.size(); i++) {
						Constants.fraList.add(null);
					}
					UserPreferences.saveTitlePref(mContext,
							Constants.titleListEntity.json);
					initNews();
					mFrag.initView();
				} else {
					// The server answered with status false, so the channel list cached in
					// preferences is used instead. If there is no valid cache, no pager is built.
					Constants.titleListEntity = UserPreferences
							.loadTitlePref(mContext);
					if (Constants.titleListEntity != null) {
						if (Constants.titleListEntity.status) {
							for (int i = 0; i < Constants.titleListEntity.list
									.size(); i++) {
								Constants.fraList.add(null);
							}
							Log.e("CCCCCCCC",
									Constants.titleListEntity.list.size() + "");
							initNews();
							mFrag.initView();
						}
					}
				}

				break;
			}
			case DATA_TITLE_FAIL: {
				// The fetch threw or returned null, so only the cached channel list can build the
				// tabs. Without one, the pager stays empty.
				Constants.titleListEntity = UserPreferences
						.loadTitlePref(mContext);
				if (Constants.titleListEntity != null) {
					if (Constants.titleListEntity.status) {
						for (int i = 0; i < Constants.titleListEntity.list
								.size(); i++) {
							Constants.fraList.add(null);
						}
						initNews();
						mFrag.initView();
					}
				}
				break;
			}
			case DATA_STORE_GET: {
				mGetStoreThread = new GetStoreThread();
				mGetStoreThread.start();
				break;
			}
			case DATA_STORE_SUCCESS: {
				// Store data whose status is false leaves the right menu as it was; NetState
				// treats that state as a reason to fetch again.
				if (mStoreEntity.status) {
					mRFrag.setStore(mStoreEntity.s_name, mStoreEntity.a_name);
				}
				break;
			}
			case DATA_STORE_FAIL: {
				break;
			}
			case VERSION_GET: {
				mDoVersionThread = new DoVersionThread();
				mDoVersionThread.start();
				break;
			}
			case VERSION_SUCCESS: {
				if (mVersionEntity.status) {
					// version stays null if the package lookup throws.
					String version = null;
					try {
						version = getVersionName();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.e("version", "link:" + mVersionEntity.src
							+ " version:" + version);
					// The two versions are compared as plain strings, so any mismatch shows the
					// dialog; for example, "1.2" against "1.2.0" prompts an update.
					if (!version.equals(mVersionEntity.version)) {
						showVersion();
					}
				} else {
					Log.e(TAG, "version_error:" + mVersionEntity.msg);
				}
				break;
			}
			case VERSION_FAIL: {
				Log.e(TAG, "version_fail");
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	/**
	 * Reads Constants.titleListEntity on every call, so the page count and titles follow whichever
	 * list is current.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new ItemFragment holding the channel name, its position and its
			// fid. FragmentPagerAdapter calls this only for positions that have no fragment yet.
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("arg", Constants.titleListEntity.list.get(position).name);
			args.putInt("position", position);
			args.putString("fid", Constants.titleListEntity.list.get(position).fid);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The position is always below the list size, so the modulo returns it unchanged; for
			// example, 3 % 8 = 3.
			return Constants.titleListEntity.list
					.get(position % Constants.titleListEntity.list.size()).name;
		}

		@Override
		public int getCount() {
			return Constants.titleListEntity.list.size();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			// The top bar's left button opens the left menu, the right button opens the right
			// menu, and the search button opens news search.
			case R.id.top_view_btn_left: {
				menuShowL();
				break;
			}
			case R.id.top_view_btn_right: {
				menuShowR();
				break;
			}
			case R.id.top_view_btn_right_search: {
				userSousuo();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private LeftFragment.onLeftFragmentClickListener mOnLeftFragmentClickListener = new LeftFragment.onLeftFragmentClickListener() {

		@Override
		public void onLeftClick(int index) {

			// The index from the left menu is a tab position. The menu closes first, then the
			// pager switches to that tab.
			slidingMenu.showContent();
			indicator.setCurrentItem(index);
		}
	};

	private RightFragment.onRightFragmentClickListener mOnRightFragmentClickListener = new RightFragment.onRightFragmentClickListener() {

		@Override
		public void onRightClick(int index) {

			// Index -1 re-shows the store line. Indexes 0 to 3 need a logged-in user in
			// Constants.userEntity. Indexes 4 to 9 open settings, toggle the night setting, open
			// the shop, open the store event, open search and start sharing.
			switch (index) {
			case -1: {
				if (mStoreEntity != null) {
					mRFrag.setStore(mStoreEntity.s_name, mStoreEntity.a_name);
				}
				break;
			}
			case 0: {
				if (Constants.userEntity != null) {
					userInfo();
				} else {
					userLogin();
				}
				break;
			}
			case 1: {
				if (Constants.userEntity != null) {
					userMsg();
				} else {
					// Without a login, the message, favourites and comment entries each open the
					// login screen with login_push set and login_push_id 0, 1 or 2 respectively.
					Intent i = new Intent();
					i.setClass(mContext, UserLoginActivity.class);
					i.putExtra("login_push", true);
					i.putExtra("login_push_id", 0);
					startActivity(i);
				}
				break;
			}
			case 2: {
				if (Constants.userEntity != null) {
					userCollect();
				} else {
					Intent i = new Intent();
					i.setClass(mContext, UserLoginActivity.class);
					i.putExtra("login_push", true);
					i.putExtra("login_push_id", 1);
					startActivity(i);
				}
				break;
			}
			case 3: {
				if (Constants.userEntity != null) {
					userComment();
				} else {
					Intent i = new Intent();
					i.setClass(mContext, UserLoginActivity.class);
					i.putExtra("login_push", true);
					i.putExtra("login_push_id", 2);
					startActivity(i);
				}
				break;
			}
			case 4: {
				userSheZhi();
				break;
			}
			case 5: {
				userNight();
				break;
			}
			case 6: {
				userShop();
				break;
			}
			case 7: {
				userEvent();
				break;
			}
			case 8: {
				userSousuo();
				break;
			}
			case 9: {
				userYaoqing();
				break;
			}
			default: {
				break;
			}
			}
		}
	};

	private SlidingMenu.OnOpenListener mOnOpenListener = new SlidingMenu.OnOpenListener() {

		@Override
		public void onOpen() {
		}
	};

	// 获取门店信息
	private class GetStoreThread extends Thread {
		/**
		 * interrupt() only sets this flag and does not call Thread.interrupt. It stops the fetch
		 * only if it is called before run checks the flag, and it never stops a network call that
		 * is already in progress. The other three threads work the same way.
		 */
		private boolean mInterrupted = false;

		public GetStoreThread() {

		}

		public void interrupt() {

			mInterrupted = true;
		}

		public void run() {

			if (!mInterrupted) {
				// The success code is the default and is swapped for the fail code when getData
				// returns false.
				Message msg = myHandler
						.obtainMessage(DATA_STORE_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(DATA_STORE_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		public boolean getData() {

			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {

				// If getStore throws, the assignment never happens, so mStoreEntity keeps its
				// earlier value while the fail code is sent.
				mStoreEntity = remote.getStore(mContext);

				if (mStoreEntity != null) {
					ret = true;
				}

			} catch (Exception e) {

			}
			return ret;
		}
	}

	// 获取标题栏目
	private class GetTitleThread extends Thread {
		private boolean mInterrupted = false;

		public GetTitleThread() {

		}

		public void interrupt() {

			mInterrupted = true;
		}

		public void run() {

			if (!mInterrupted) {
				Message msg = myHandler
						.obtainMessage(DATA_TITLE_SUCCESS);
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

				// Writes the shared channel list directly. On an exception the previous list is
				// left in place and the handler reloads it from preferences.
				Constants.titleListEntity = remote.getTitle(mContext);

				if (Constants.titleListEntity != null) {
					ret = true;
				}

			} catch (Exception e) {

			}
			return ret;
		}
	}

	// 获取天气信息
	private class GetWeatherThread extends Thread {
		private boolean mInterrupted = false;

		public GetWeatherThread() {

		}

		public void interrupt() {

			mInterrupted = true;
		}

		public void run() {

			if (!mInterrupted) {
				Message msg = myHandler
						.obtainMessage(WEATHER_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(WEATHER_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		public boolean getData() {

			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();
			try {

				// mCityName was set by the location listener just before DATA_WEATHER was sent, so
				// it holds the located city.
				mWEntity = remote.getWeather(mContext, mCityName);
				if (mWEntity != null) {
					ret = true;
				}

			} catch (Exception e) {
				Log.e(TAG, "weather error:" + e.toString());

			}
			return ret;
		}
	}

	// 检查版本
	private class DoVersionThread extends Thread {
		private boolean mInterrupted = false;

		public DoVersionThread() {

		}

		public void interrupt() {

			mInterrupted = true;
		}

		public void run() {

			if (!mInterrupted) {

				Message msg = myHandler
						.obtainMessage(VERSION_SUCCESS);
				if (!getData()) {
					msg = myHandler.obtainMessage(VERSION_FAIL);
				}
				myHandler.sendMessage(msg);
			}
		}

		/**
		 * 运行具体方法
		 *
		 * @return 是否获取到版本信息
		 */
		private boolean getData() {
			boolean ret = false;
			RemoteUtils remote = new RemoteUtils();

			try {
				// A null result or an exception both lead to VERSION_FAIL, which is only logged.
				mVersionEntity = remote.getVersion(mContext);
				if (mVersionEntity != null) {
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error:" + e.toString());
			}
			return ret;
		}
	}

	/**
	 * Pager adapter over the fixed TITLE array. Its pages receive only the "arg" name, with no
	 * position or fid.
	 */
	class TabPageIndicatorAdapter2 extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter2(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = new ItemFragment();
			Bundle args = new Bundle();
			args.putString("arg", TITLE[position]);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLE[position % TITLE.length];
		}

		@Override
		public int getCount() {
			return TITLE.length;
		}
	}

	private class LoginStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = null;
			// An absent state extra counts as false and leads to DATA_LOGIN_FAIL. A true state
			// with message "success" leads to DATA_LOGIN_SUCCESS; a true state with any other
			// message leads to DATA_LOGIN_ERROR and stores that message in mErrorMsg.
			boolean ret = intent.getBooleanExtra("filtel_login_state",
					false);

			if (ret == true) {
				msg = myHandler.obtainMessage(DATA_LOGIN_SUCCESS);
				String message = intent
						.getStringExtra("filtel_login_message");
				if (!message.equals("success")) {
					msg = myHandler.obtainMessage(DATA_LOGIN_ERROR);
					mErrorMsg = message;
				}
			} else {
				msg = myHandler.obtainMessage(DATA_LOGIN_FAIL);
			}
			myHandler.sendMessage(msg);
		}
	}

	// 网络变化广播
	private IntentFilter filter = new IntentFilter();// 意图过滤器
	private NetState receiver = new NetState(); // 广播接收器

	// 网络状态变化广播接收器
	private class NetState extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When mobile data or Wi-Fi is connected, store data is fetched again if it never
			// loaded or came back with status false. For example, if the app starts offline, the
			// first fetch fails and leaves mStoreEntity null; when Wi-Fi connects, this broadcast
			// queues DATA_STORE_GET.
			ConnectivityManager manager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 判断网络类型
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 无移动网络的设备上 gprs 为 null
			if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
				if (mStoreEntity == null) {
					myHandler.sendMessage(myHandler.obtainMessage(DATA_STORE_GET));
				} else {
					if (!mStoreEntity.status) {
						myHandler.sendMessage(myHandler.obtainMessage(DATA_STORE_GET));
					}
				}
			}
		}
	}
}
