/*
 * Wraps each server endpoint the app uses in a method that builds a URL-encoded query string,
 * fetches the response text through GetJsonUtils.getRemoteJsonSession and turns it into an entity
 * with the matching JSON parser. Each method creates its own StringBuffer and GetJsonUtils, so the
 * class holds no per-call state. Parameters go through setParams, and the last setParams call of
 * each request must pass true so no trailing ampersand is left. A blank response makes the
 * entity-returning methods return null, while failures from the fetch or the parsers propagate as
 * exceptions.
 */
package com.alvara.automaster.utils;

import android.content.Context;
import android.util.Log;

import com.alvara.automaster.Constants;
import com.alvara.automaster.entity.AboutEntity;
import com.alvara.automaster.entity.AdvertisingEntity;
import com.alvara.automaster.entity.BbsListEntity;
import com.alvara.automaster.entity.BbsThreadListEntity;
import com.alvara.automaster.entity.CollectListEntity;
import com.alvara.automaster.entity.CommentListEntity;
import com.alvara.automaster.entity.GetUrlEntity;
import com.alvara.automaster.entity.JFMsgEntity;
import com.alvara.automaster.entity.JLEntity;
import com.alvara.automaster.entity.MsgEntity;
import com.alvara.automaster.entity.NewsListEntity;
import com.alvara.automaster.entity.PicurlListEntity;
import com.alvara.automaster.entity.SetCollectEntity;
import com.alvara.automaster.entity.StoreEntity;
import com.alvara.automaster.entity.TitleListEntity;
import com.alvara.automaster.entity.UMsgListEntity;
import com.alvara.automaster.entity.UserEntity;
import com.alvara.automaster.entity.VersionEntity;
import com.alvara.automaster.entity.WaterfallListEntity;
import com.alvara.automaster.entity.WeatherEntity;
import com.alvara.automaster.json.JsonGetAboutParserImpl;
import com.alvara.automaster.json.JsonGetAdParserImpl;
import com.alvara.automaster.json.JsonGetBbsListParserImpl;
import com.alvara.automaster.json.JsonGetBbsThreadListParserImpl;
import com.alvara.automaster.json.JsonGetCollectListParserImpl;
import com.alvara.automaster.json.JsonGetCommentListParserImpl;
import com.alvara.automaster.json.JsonGetIsCollectParserImpl;
import com.alvara.automaster.json.JsonGetJFMsgParserImpl;
import com.alvara.automaster.json.JsonGetJLParserImpl;
import com.alvara.automaster.json.JsonGetMsgParserImpl;
import com.alvara.automaster.json.JsonGetNewsListParserImpl;
import com.alvara.automaster.json.JsonGetPicCollectListParserImpl;
import com.alvara.automaster.json.JsonGetPicurlParserImpl;
import com.alvara.automaster.json.JsonGetStoreParserImpl;
import com.alvara.automaster.json.JsonGetTitleParserImpl;
import com.alvara.automaster.json.JsonGetUMsgListParserImpl;
import com.alvara.automaster.json.JsonGetUrlParserImpl;
import com.alvara.automaster.json.JsonGetVersionParserImpl;
import com.alvara.automaster.json.JsonGetWaterfallListParserImpl;
import com.alvara.automaster.json.JsonGetWeatherParserImpl;
import com.alvara.automaster.json.JsonLoginParserImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Has no instance fields, only the static constants below, so one instance can serve any number of
 * calls.
 */
public class RemoteUtils {
    /**
     * Charset name handed to URLEncoder.encode; with UTF-8, a character such as "é" becomes the
     * two escapes "%C3%A9".
     */
    private static final String REQUEST_ENCODING_UTF_8 = "UTF-8";
    /**
     * Separator setParams writes between two key=value pairs.
     */
    private static final String AND = "&";
    private static final String EQUALS = "=";
    /**
     * Log tag for request lines and raw responses; a few methods append a suffix to it so their
     * responses can be told apart.
     */
    private static final String TAG = "RemoteUtils";

    /**
     * Sends no parameters, so params stays empty and the logged request line ends in a bare "?".
     */
    public TitleListEntity getTitle(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_TITLE + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_TITLE, params);
        TitleListEntity result = null;
        // A blank response is turned into a null return instead of an exception, so callers must
        // check for null before using the entity.
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            // parser() takes no argument, so the response text has to be handed over with setJson
            // before it is called.
            JsonGetTitleParserImpl jsonImpl = new JsonGetTitleParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Same empty-parameter fetch as getTitle, but against the store endpoint and parsed into a
     * StoreEntity.
     */
    public StoreEntity getStore(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_STORE + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_STORE, params);
        StoreEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetStoreParserImpl jsonImpl = new JsonGetStoreParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Issues the same request as getTitle but returns the raw response text instead of a parsed
     * entity, and does not log the response.
     */
    public String getTitleJson(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_TITLE + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_TITLE, params);
        // Blank text is reported as null, so a caller never receives an empty or whitespace-only
        // string from this method.
        if (StringUtils.isBlank(strResult)) {
            return null;
        }
        return strResult;
    }

    /**
     * Fetches without parameters and parses the reply into a VersionEntity; null when the reply is
     * blank.
     */
    public VersionEntity getVersion(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_VERSION + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_VERSION, params);
        VersionEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetVersionParserImpl jsonImpl = new JsonGetVersionParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Parameterless fetch of the ad endpoint, parsed by JsonGetAdParserImpl into an
     * AdvertisingEntity.
     */
    public AdvertisingEntity getAd(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_AD + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_AD, params);
        AdvertisingEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetAdParserImpl jsonImpl = new JsonGetAdParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Parameterless fetch of the about endpoint, parsed into an AboutEntity, or null on a blank
     * reply.
     */
    public AboutEntity getAbout(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_ABOUT + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_ABOUT, params);
        AboutEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetAboutParserImpl jsonImpl = new JsonGetAboutParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * page and num are optional and skipped when null, while fid is always appended last with
     * isLastParam true, so the query ends correctly whichever optional ones are missing. For
     * example page "2", num null and fid "5" give "page=2&fid=5".
     */
    public NewsListEntity getNewsList(Context context, String fid, String page, String num)
            throws Exception {
        StringBuffer params = new StringBuffer();
        if (page != null) {
            setParams(params, "page", page, false);
        }
        if (num != null) {
            setParams(params, "num", num, false);
        }
        // fid has to stay the final setParams call; moving an optional parameter after it would
        // leave a trailing ampersand whenever that parameter is null.
        setParams(params, "fid", fid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_NEWS_LIST + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_NEWS_LIST, params);
        NewsListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetNewsListParserImpl jsonImpl = new JsonGetNewsListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Uses the same endpoint and parser as getNewsList but sends keyword in place of fid; the
     * keyword is URL-encoded, so "a b" goes out as "keyword=a+b".
     */
    public NewsListEntity getNewsListSearch(Context context, String key,
                                            String page, String num) throws Exception {
        StringBuffer params = new StringBuffer();
        if (page != null) {
            setParams(params, "page", page, false);
        }
        if (num != null) {
            setParams(params, "num", num, false);
        }
        setParams(params, "keyword", key, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_NEWS_LIST + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_NEWS_LIST, params);
        NewsListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetNewsListParserImpl jsonImpl = new JsonGetNewsListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Builds the same query as getNewsList but returns the raw response text, or null when it is
     * blank, without logging or parsing it.
     */
    public String getNewsListJson(Context context, String fid, String page, String num)
            throws Exception {
        StringBuffer params = new StringBuffer();
        if (page != null) {
            setParams(params, "page", page, false);
        }
        if (num != null) {
            setParams(params, "num", num, false);
        }
        setParams(params, "fid", fid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_NEWS_LIST + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_NEWS_LIST, params);
        if (StringUtils.isBlank(strResult)) {
            return null;
        }
        return strResult;
    }

    /**
     * Parameterless fetch parsed into a PicurlListEntity.
     */
    public PicurlListEntity getPicurl(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_PICURL + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_PICURL, params);
        PicurlListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetPicurlParserImpl jsonImpl = new JsonGetPicurlParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Sends aid as the only parameter; a blank aid goes out as "aid=0".
     */
    public GetUrlEntity getUrl(Context context, String aid) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "aid", aid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_URL + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_URL, params);
        GetUrlEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetUrlParserImpl jsonImpl = new JsonGetUrlParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Query order is fcid, content, aid, with aid closing the string; a blank fcid is sent as 0,
     * and content is encoded, so text containing "&" or "=" cannot split the query.
     */
    public JFMsgEntity setComment(Context context, String aid, String fcid, String content)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "fcid", fcid, false);
        setParams(params, "content", content, false);
        setParams(params, "aid", aid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_COMMENT + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_SET_COMMENT, params);
        JFMsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetJFMsgParserImpl jsonImpl = new JsonGetJFMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Posts nothing but the endpoint call itself and reads the reply with the same parser that
     * setComment uses.
     */
    public JFMsgEntity setShare(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_SET_SHARE + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_SET_SHARE, params);
        JFMsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetJFMsgParserImpl jsonImpl = new JsonGetJFMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Same shape as setComment but for the picture-comment endpoint: tid closes the query, and the
     * reply is parsed as a MsgEntity rather than a JFMsgEntity.
     */
    public MsgEntity setPicComment(Context context, String tid, String fcid, String message)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "fcid", fcid, false);
        setParams(params, "message", message, false);
        setParams(params, "tid", tid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_PIC_COMMENT + "?"
                + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_SET_PIC_COMMENT, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Query order is push_id, username, password; the reply text is still logged and is parsed
     * into a UserEntity.
     */
    public UserEntity login(Context context, String user, String pwd, String push_id)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "push_id", push_id, false);
        setParams(params, "username", user, false);
        setParams(params, "password", pwd, true);
        // parameters carry the password and are not logged
        Log.e(TAG, "httprequest:" + Constants.URL_LOGIN);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_LOGIN, params);
        UserEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonLoginParserImpl jsonImpl = new JsonLoginParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * The id argument is sent under the key "qqid"; name and icon are added only when non-null,
     * and push_id always closes the query. For example type "1", id "9", username and icon null,
     * push_id "p" give "type=1&qqid=9&push_id=p".
     */
    public UserEntity login2(Context context, String type, String id, String username, String icon, String push_id) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "type", type, false);
        setParams(params, "qqid", id, false);
        // Only null skips the name; an empty name is still sent, as "name=0" through setParams.
        if (username != null)
            setParams(params, "name", username, false);
        if (icon != null)
            setParams(params, "icon", icon, false);
        setParams(params, "push_id", push_id, true);
        Log.e(TAG, "httprequest:" + Constants.URL_THIRD_LOGIN + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_THIRD_LOGIN, params);
        UserEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonLoginParserImpl jsonImpl = new JsonLoginParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * The phone number is sent under the key "username" together with verify and password, and the
     * reply is parsed into a MsgEntity.
     */
    public MsgEntity reg(Context context, String verify, String phone, String pwd)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "username", phone, false);
        setParams(params, "verify", verify, false);
        setParams(params, "password", pwd, true);
        // parameters carry the password and are not logged
        Log.e(TAG, "httprequest:" + Constants.URL_REG);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_REG, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Builds exactly the same three parameters as reg but sends them to the forget endpoint.
     */
    public MsgEntity forget(Context context, String verify, String phone, String pwd)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "username", phone, false);
        setParams(params, "verify", verify, false);
        setParams(params, "password", pwd, true);
        // parameters carry the password and are not logged
        Log.e(TAG, "httprequest:" + Constants.URL_FORGET);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_FORGET, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * page and num are optional as in getNewsList, but sort is always sent, so a blank sort goes
     * out as "sort=0"; fid closes the query.
     */
    public WaterfallListEntity getWaterfall(Context context, String fid,
                                            String page, String num, String sort) throws Exception {
        StringBuffer params = new StringBuffer();
        if (page != null) {
            setParams(params, "page", page, false);
        }
        if (num != null) {
            setParams(params, "num", num, false);
        }
        setParams(params, "sort", sort, false);
        setParams(params, "fid", fid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_WATER + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_WATER,
                params);
        WaterfallListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetWaterfallListParserImpl jsonImpl = new JsonGetWaterfallListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * city is the single, last parameter and is URL-encoded, so names with spaces or non-ASCII
     * letters survive the query string.
     */
    public WeatherEntity getWeather(Context context, String city)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "city", city, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_WEATHER + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_WEATHER, params);
        WeatherEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetWeatherParserImpl jsonImpl = new JsonGetWeatherParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Unlike getNewsList, page and num are appended unconditionally here, so a blank value is sent
     * as 0 rather than left out.
     */
    public UMsgListEntity getMsg(Context context, String page, String num)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "page", page, false);
        setParams(params, "num", num, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_MSG + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_MSG,
                params);
        UMsgListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetUMsgListParserImpl jsonImpl = new JsonGetUMsgListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * The reply is neither parsed nor returned; it is only written to the log under its own tag.
     */
    public void setMsg(Context context, String id) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "id", id, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_MSG + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_SET_MSG,
                params);
        Log.e("Set Msg", strResult);
    }

    /**
     * page then num, both always sent, parsed into a CollectListEntity.
     */
    public CollectListEntity getCollect(Context context, String page, String num)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "page", page, false);
        setParams(params, "num", num, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_COLLECT + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_COLLECT, params);
        CollectListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetCollectListParserImpl jsonImpl = new JsonGetCollectListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Returns the same WaterfallListEntity type as getWaterfall, but built by
     * JsonGetPicCollectListParserImpl from the picture-collection endpoint.
     */
    public WaterfallListEntity getPicCollect(Context context, String page,
                                             String num) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "page", page, false);
        setParams(params, "num", num, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_PIC_COLLECT + "?"
                + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_PIC_COLLECT, params);
        WaterfallListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetPicCollectListParserImpl jsonImpl = new JsonGetPicCollectListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Sends aid alone and parses the reply with JsonGetIsCollectParserImpl into a
     * SetCollectEntity.
     */
    public SetCollectEntity doCollect(Context context, String aid) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "aid", aid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_DO_COLLECT + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_DO_COLLECT,
                params);
        SetCollectEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetIsCollectParserImpl jsonImpl = new JsonGetIsCollectParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Counterpart of doCollect for pictures: sends tid instead of aid to a different endpoint but
     * reads the reply with the same parser.
     */
    public SetCollectEntity doCollectPic(Context context, String tid)
            throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "tid", tid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_DO_PIC_COLLECT + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_DO_PIC_COLLECT, params);
        SetCollectEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetIsCollectParserImpl jsonImpl = new JsonGetIsCollectParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * page then num, both always sent, with the reply parsed into a CommentListEntity.
     */
    public CommentListEntity getUserComment(Context context, String page,
                                            String num) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "page", page, false);
        setParams(params, "num", num, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_USER_COMMENT + "?"
                + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_USER_COMMENT, params);
        CommentListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetCommentListParserImpl jsonImpl = new JsonGetCommentListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Parameterless fetch of the forum home, parsed into a BbsListEntity.
     */
    public BbsListEntity getBbsHome(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_BBS_HOME + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_BBS_HOME, params);
        BbsListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetBbsListParserImpl jsonImpl = new JsonGetBbsListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * All four parameters are always sent in the order page, num, sort, fid. For example page "1",
     * num "20", sort "" and fid "3" give "page=1&num=20&sort=0&fid=3".
     */
    public BbsThreadListEntity getBbsThread(Context context, String fid,
                                            String sort, String page, String num) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "page", page, false);
        setParams(params, "num", num, false);
        setParams(params, "sort", sort, false);
        setParams(params, "fid", fid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_GET_BBS_THREAD + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_GET_BBS_THREAD, params);
        BbsThreadListEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetBbsThreadListParserImpl jsonImpl = new JsonGetBbsThreadListParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Appends one key=value pair to the shared buffer and, unless isLastParam is true, the
     * ampersand that prepares for the next pair. The key is written as given without encoding, so
     * it must already be URL-safe, while the value is always encoded. Callers depend on call
     * order: the pairs appear in the order of the calls.
     */
    public void setParams(StringBuffer httpRequestParams, String key,
                          String text, boolean isLastParam) throws UnsupportedEncodingException {
        String result;
        httpRequestParams.append(key);
        httpRequestParams.append(EQUALS);

        // Whatever StringUtils.isBlank reports as blank is replaced by the literal "0", so every
        // key always gets a non-empty value.
        if (StringUtils.isBlank(text)) {
            result = "0"; // 空串处理
        } else {
            result = text;
        }
        // Encoding turns a space into "+" and reserved characters into %XX escapes, so "a b&c" is
        // written as "a+b%26c" and cannot break the pair boundaries.
        httpRequestParams.append(URLEncoder
                .encode(result, REQUEST_ENCODING_UTF_8));

        // Leaving out the ampersand on the last pair keeps the query from ending in "&"; passing
        // true too early would glue the next key onto this value.
        if (!isLastParam) {
            httpRequestParams.append(AND);
        }
    }

    /**
     * Query order is message, fid, tid, with tid last; the reply is parsed into a MsgEntity.
     */
    public MsgEntity setBbsComment(Context context, String fid, String tid,
                                   String message) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "message", message, false);
        setParams(params, "fid", fid, false);
        setParams(params, "tid", tid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_BBS_COMMENT + "?"
                + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_SET_BBS_COMMENT, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG, strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Fetches from an address written out in the code instead of a Constants field, only logs the
     * reply under the tag "getTest", and returns nothing.
     */
    public void getTest(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e("getTest", "httprequest:http://www.demo-site.example/app/index.php/test/ip" + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession("http://www.demo-site.example/app/index.php/test/ip", params);
        if (StringUtils.isBlank(strResult)) {
            Log.e("getTest", "null");
        }
        Log.e("getTest", strResult);
    }

    /**
     * Sends aid to the endpoint and returns nothing.
     */
    public void setGG(Context context, String aid) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "aid", aid, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_GG + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        // The returned text is ignored, so a failure reaches the caller only as an exception
        // thrown by getRemoteJsonSession.
        mUtils.getRemoteJsonSession(
                Constants.URL_SET_GG, params);
    }

    /**
     * Sends the phone number under "username" as the only parameter and logs the reply under TAG
     * plus "do_check".
     */
    public MsgEntity doCheck(Context context, String phone) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "username", phone, true);
        Log.e(TAG, "httprequest:" + Constants.URL_DO_CHECK + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_DO_CHECK, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG + "do_check", strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Same single-parameter request as doCheck, aimed at the forget-check endpoint and logged
     * under its own suffixed tag.
     */
    public MsgEntity doForgetCheck(Context context, String phone) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "username", phone, true);
        Log.e(TAG, "httprequest:" + Constants.URL_DO_FORGET_CHECK + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_DO_FORGET_CHECK, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG + "do_fotget_check", strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * name is the only parameter; a blank name is sent as "name=0" by setParams.
     */
    public MsgEntity editName(Context context, String name) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "name", name, true);
        Log.e(TAG, "httprequest:" + Constants.URL_EDIT_NAME + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_EDIT_NAME, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG + "edit_name", strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Sends the item argument under the key "item" and parses the reply into a MsgEntity, logging
     * it under TAG plus "setIcon".
     */
    public MsgEntity setIcon(Context context, String item) throws Exception {
        StringBuffer params = new StringBuffer();
        setParams(params, "item", item, true);
        Log.e(TAG, "httprequest:" + Constants.URL_SET_ICON + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(
                Constants.URL_SET_ICON, params);
        MsgEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG + "setIcon", strResult);
            JsonGetMsgParserImpl jsonImpl = new JsonGetMsgParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }

    /**
     * Parameterless fetch parsed by JsonGetJLParserImpl; the reply is logged under TAG plus the
     * constant's name.
     */
    public JLEntity getJL(Context context) throws Exception {
        StringBuffer params = new StringBuffer();
        Log.e(TAG, "httprequest:" + Constants.URL_GET_JL + "?" + params);
        GetJsonUtils mUtils = new GetJsonUtils();
        String strResult = mUtils.getRemoteJsonSession(Constants.URL_GET_JL, params);
        JLEntity result = null;
        if (StringUtils.isBlank(strResult)) {
            return null;
        } else {
            Log.e(TAG + "URL_GET_JL", strResult);
            JsonGetJLParserImpl jsonImpl = new JsonGetJLParserImpl();
            jsonImpl.setJson(strResult);
            result = jsonImpl.parser();
        }
        return result;
    }
}
