/*
 * Holds the app's shared static state and fixed values in one class: user, push, résumé and
 * night-mode entities, soft-referenced caches keyed by string, the last location, HTTP settings,
 * server endpoints, intent keys, request codes, storage paths and live screen references. Every
 * endpoint string is concatenated from URL_BASE when the class is initialized. The static
 * initializers run in source order, so URL_BASE and the storage roots must stay above the fields
 * built from them. Mutable fields start null or zero, so readers must allow for values that have
 * not been set yet.
 */
package com.alvara.automaster;

import android.graphics.Bitmap;

import com.alvara.automaster.bbs.BbsThreadActivity;
import com.alvara.automaster.entity.DefaultNightEntity;
import com.alvara.automaster.entity.DefaultPushEntity;
import com.alvara.automaster.entity.GetUrlEntity;
import com.alvara.automaster.entity.JLEntity;
import com.alvara.automaster.entity.TitleListEntity;
import com.alvara.automaster.entity.UserEntity;
import com.alvara.automaster.news.ItemFragment;
import com.alvara.automaster.sheying.SheYingFragment;
import com.alvara.automaster.user.UserCollectActivity;
import com.alvara.automaster.user.UserInfoActivity;
import com.alvara.automaster.utils.FileUtils;
import com.alvara.automaster.viewimage.PictureViewActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Constants {
	/*------------------------------所有实体类--------------------------------------------*/
	public static UserEntity userEntity = null;// 定义用户信息实体
	/**
	 * Starts null like the other entity fields here, so any reader must check for null before
	 * dereferencing it.
	 */
	public static DefaultPushEntity defaultPushEntity = null;// 定义推送实体
	public static JLEntity jlEntity = null;// 定义简历信息实体
	public static DefaultNightEntity defaultNightEntity = null;
	/*------------------------------数据储存类--------------------------------------------*/
	public static List<ItemFragment> fraList = new ArrayList<ItemFragment>();
	/**
	 * Soft references let the garbage collector reclaim bitmaps under memory pressure, so a key
	 * can still be present while get() on its reference returns null; treat that as a cache miss.
	 */
	public static Map<String, SoftReference<Bitmap>> mWaterBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
	public static Map<String, SoftReference<Bitmap>> mBitmapLists = new HashMap<String, SoftReference<Bitmap>>();
	public static Map<String, SoftReference<GetUrlEntity>> mNewsLists = new HashMap<String, SoftReference<GetUrlEntity>>();
	/**
	 * Both coordinates are 0 until a location is stored, so 0, 0 cannot be told apart from "no fix
	 * yet".
	 */
	public static double LAT = 0;// 定位纬度
	public static double LON = 0;// 定位经度
	/*------------------------------Request类--------------------------------------------*/
	public static final String REQUEST_POST = "POST";
	public static final String REQUEST_ACCEPT = "accept";
	public static final String REQUEST_ACCEPT_ALL = "*/*";
	/*------------------------------Time类--------------------------------------------*/
	public static final int HTTP_TIMEOUT = 20 * 1000;
	public static final int HTTP_CONNECT_TIMEOUT = 20 * 1000;
	/**
	 * Standard HTTP success status code, for comparison with a response code.
	 */
	public static final int HTTP_OK = 200;
	public static final String HTTP_CONTENT_LENGTH = "Content-Length";
	public static final String CONNECT_HTTPS = "https";
	/*------------------------------URL类--------------------------------------------*/
	public static String URL_BASE = System.getProperty("automaster.url_base", "http://203.0.113.10/index.php/api");// 连接地址
	/**
	 * Each endpoint below is fixed when the class initializes, so reassigning URL_BASE later does
	 * not change them. For example, a base of X yields X + "/news/get_title". A forward reference
	 * to URL_BASE from above its declaration would not compile.
	 */
	public static String URL_GET_TITLE = URL_BASE + "/news/get_title";
	public static String URL_DO_CHECK = URL_BASE + "/index/verify";
	public static String URL_DO_FORGET_CHECK = URL_BASE
			+ "/index/update_pwd_verify";
	public static String URL_EDIT_NAME = URL_BASE + "/personal/update_info";
	public static String URL_SET_ICON = URL_BASE + "/personal/set_icon";
	public static String URL_GET_JL = URL_BASE + "/resume/get";
	public static String URL_UPDATE_ICON = URL_BASE + "/personal/update_icon";
	public static String URL_JL_POST = URL_BASE + "/resume/post";
	public static String URL_JL2_POST = URL_BASE + "/resume/post_school";
	public static String URL_JL3_POST = URL_BASE + "/resume/post_company";
	public static String URL_JL4_POST = URL_BASE + "/resume/post_info";
	public static String URL_GET_VERSION = URL_BASE + "/version/get_version";
	public static String URL_GET_STORE = URL_BASE + "/index/get_store_activity";
	public static String URL_GET_NEWS_LIST = URL_BASE + "/news/get_news_list";
	public static String URL_GET_AD = URL_BASE + "/index/advertising";
	public static String URL_GET_ABOUT = URL_BASE + "/index/about";
	public static String URL_GET_WATER = URL_BASE + "/sychn/index";
	public static String URL_GET_PICURL = URL_BASE + "/news/get_picurl";
	public static String URL_GET_URL = URL_BASE + "/news/get_news";
	public static String URL_SET_GG = URL_BASE + "/news/statistical";
	public static String URL_SET_COMMENT = URL_BASE + "/news/submit_comment";
	public static String URL_SET_SHARE = URL_BASE + "/news/share_money";
	public static String URL_SET_PIC_COMMENT = URL_BASE
			+ "/sychn/submit_comment";
	public static String URL_LOGIN = URL_BASE + "/index/login";
	public static String URL_THIRD_LOGIN = URL_BASE + "/index/third_login";
	public static String URL_REG = URL_BASE + "/index/registered";
	public static String URL_FORGET = URL_BASE + "/index/update_pwd";
	/**
	 * Uses its own system property and default, not URL_BASE, so it can point at a different host.
	 */
	public static String URL_GET_WEATHER = System.getProperty("automaster.url_weather", "http://203.0.113.20/weather/get.php");
	public static String URL_GET_MSG = URL_BASE + "/personal/get_push";
	public static String URL_SET_MSG = URL_BASE + "/personal/read_push_msg";
	public static String URL_GET_COLLECT = URL_BASE + "/personal/get_collect";
	public static String URL_GET_PIC_COLLECT = URL_BASE
			+ "/personal/get_sync_collect";
	public static String URL_DO_COLLECT = URL_BASE + "/news/collect";
	public static String URL_DO_PIC_COLLECT = URL_BASE + "/sychn/collect";
	public static String URL_GET_USER_COMMENT = URL_BASE
			+ "/personal/get_comment";
	public static String URL_GET_BBS_HOME = URL_BASE + "/bbs/get_forum_forum";
	public static String URL_GET_BBS_THREAD = URL_BASE
			+ "/bbs/get_forum_thread";
	public static String URL_GET_BBS_POST = URL_BASE
			+ "/bbs/submit_forum_thread";
	public static String URL_SET_BBS_COMMENT = URL_BASE
			+ "/bbs/submit_forum_post";
	/**
	 * Built the same way as the URL_ fields despite the different name prefix.
	 */
	public static String HOT_KEYWORDS = URL_BASE
			+ "/news/get_hot_keywords";
	/*------------------------------KEY类--------------------------------------------*/
	public static String TOKEN = null;
	public static String PHP_SESSION = null;
	/*------------------------------MESSAGE类--------------------------------------------*/
	public static final String MESSAGE_ERROR = "获取失败，请稍候重试!";
	public static final String MESSAGE_PROGRESS = "玩命加载中...";

	/**
	 * Zero until assigned, so dividing by it or sizing views from it before assignment gives zero.
	 */
	public static int width = 0;
	public static int width5_1 = 0;
	/*------------------------------PARAMS类--------------------------------------------*/
	// 图片大小
	public static final int FILE_SIZE = 200 * 1024;
	/**
	 * 220 by 165 is a 4:3 ratio, since 220 / 165 ≈ 1.333.
	 */
	public static final int IMAGE_THUMBNAIL_WIDTH = 220;
	public static final int IMAGE_THUMBNAIL_HEIGHT = 165;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	// 跳转根据
	public static final int REQUEST_USER_LOGIN = 111;
	public static final int REQUEST_BBS_TO_POST = 112;
	public static final int REQUEST_BBS_TO_CONTENT = 113;
	public static final int REQUEST_USER_REGISTER = 114;
	public static final String INTENT_BBS_CONTENT_FID = "bbs_content_fid";
	public static final String INTENT_BBS_CONTENT_TID = "bbs_content_tid";
	public static final String INTENT_BBS_POST_FID = "bbs_post_fid";
	public static final String INTENT_BBS_THREAD_FID = "bbs_thread_fid";
	/* USER */
	public static final String INTENT_USER_INFO_NAME = "user_info_name";
	/* LOGIN */
	public static final String FILTEL_LOGIN = "filtel_login";
	public static final String FILTEL_LOGIN_MESSAGE = "filtel_login_message";
	public static final String FILTEL_LOGIN_STATE = "filtel_login_state";
	public static final String INTENT_LOGIN_PUSH = "login_push";
	public static final String INTENT_LOGIN_PUSH_ID = "login_push_id";
	/* PICCOMMENT */
	public static final String INTENT_PIC_COMMENT_TID = "pic_comment_tid";
	/* COMMENT */
	public static final String INTENT_COMMENT_AID = "comment_aid";
	/* NEWS */
	public static final String INTENT_NEWS_INFO = "news_info";
	public static final String INTENT_NEWS_INFO_TITLE = "news_info_title";
	/* IMAGES */
	public static final String INTENT_VIEW_IMAGE = "view_image";
	public static final String INTENT_VIEW_TYPE = "view_tpye";
	public static final String INTENT_VIEW_INDEX = "view_index";
	public static final String INTENT_VIEW_IMAGE_FLAG = "view_image_flag";
	/* Gonggao */
	public static final String INTENT_GG_URL = "gg_url";
	public static final String INTENT_GG_ID = "gg_id";
	public static final String INTENT_GG_NAME = "gg_name";
	/*评价*/
	public static final int EVALUATION_GREAT = 1;
	public static final int EVALUATION_NORMAL = 2;
	public static final int EVALUATION_POOR = 3;
	/*------------------------------PICTURE类--------------------------------------------*/
	public static final int REQUEST_MORE_CAMERA = 203;
	public static final int REQUEST_MORE_PICTURE = 204;
	public static final int REQUEST_MORE_PHOTO_CROP = 206;
	/*------------------------------PATH类--------------------------------------------*/
	/**
	 * 图片本地储存地址
	 */
	// 当前储存地址
	public static final String SDCARD_STORAGE_PATH = FileUtils.getSdCardPath();
	// 应用总地址
	public static final String APP_BASE_PATH = SDCARD_STORAGE_PATH
			+ "automaster";
	// 测试图片地址
	public static String TEST_IMAGE = APP_BASE_PATH + "/pic_lovely_cats.jpg";
	// 图片缓存地址
	public static String IMAGE_CACHE_PATH = APP_BASE_PATH + "/imageCache";
	/**
	 * The D-prefixed paths are fixed absolute paths under the package's private data directory and
	 * do not depend on SDCARD_STORAGE_PATH.
	 */
	public static String DIMAGE_CACHE_PATH = "/data/data/com.alvara.automaster/files/imageCache";
	// 图片编辑地址
	public static String IMAGE_EDIT_PATH = APP_BASE_PATH + "/imageEdit";
	public static String DIMAGE_EDIT_PATH = "/data/data/com.alvara.automaster/files/imageEdit";
	// 图片上传时保存地址
	public static String IMAGE_UPLOAD_PATH = SDCARD_STORAGE_PATH + "汽修大师";
	public static String DIMAGE_UPLOAD_PATH = "/data/data/com.alvara.automaster/files/汽修大师";
	/*------------------------------Activity 类--------------------------------------------*/
	public static TitleListEntity titleListEntity = null;// 定义标题实体
	/**
	 * These screen references are static, so any class can reach the current instance. Each is
	 * null until something assigns it.
	 */
	public static BiaoNETActivity bna = null;// 定义主界面
	public static UserInfoActivity uia = null;// 定义用户信息界面
	public static SheYingFragment syf = null;// 定义摄影界面
	public static PictureViewActivity pva = null;// 定义图片查看界面
	public static UserCollectActivity uca = null;// 定义收藏界面
	public static BbsThreadActivity bta = null;// 定义BBS帖子界面
}
