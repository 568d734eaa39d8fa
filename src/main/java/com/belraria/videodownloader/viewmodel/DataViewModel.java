/*
 * Each public call follows the same order. initArrayParams opens a parameter set in HttpHelper
 * under a key named after the call, addParams adds the call's values, and send posts them and
 * unpacks the reply. The shared instance holds ERROR_MSG: each failed call overwrites it, and a
 * successful call leaves it as it was. Typed results are built from the reply's JSON by
 * JsonToEntity.
 */
package com.belraria.videodownloader.viewmodel;

import com.belraria.videodownloader.utils.HttpHelper;
import com.belraria.videodownloader.utils.JsonToEntity;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;
import com.belraria.videodownloader.vo.UpdateInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Calls the app's backend through HttpHelper. Every call blocks, so callers run it off the main
 * thread. A reply is {"code":0,"msg":"...","data":...}; code 0 means success.
 */
public class DataViewModel {
    /**
     * Created lazily by sharedInstance. Every caller shares it, and with it ERROR_MSG.
     */
    public static DataViewModel _this;
    public String ERROR_MSG = "";

    public static DataViewModel sharedInstance() {
        if (_this == null) {
            _this = new DataViewModel();
        }
        return _this;
    }

    /**
     * Posts the parameters gathered under key to the action; gives the reply's data, or null with
     * ERROR_MSG set.
     */
    private Object send(String key, String action) {
        try {
            JSONObject reply = new JSONObject(HttpHelper.sendPostRequest(key, action));
            // A missing or non-numeric code reads as -1, which counts as failure. For example,
            // {"code":3,"msg":"busy"} sets ERROR_MSG to "busy" and returns null.
            if (reply.optInt("code", -1) != 0) {
                ERROR_MSG = reply.optString("msg");
                return null;
            }
            // A success reply without data also yields null, so callers cannot tell it apart from
            // a failure.
            return reply.opt("data");
        } catch (Exception e) {
            e.printStackTrace();
            // Network, HTTP and JSON parse errors all end here with one fixed message.
            ERROR_MSG = "Network error, please try again later";
            return null;
        }
    }

    /**
     * packageName is not sent. An array reply becomes a list of ArticleModel; any other data, or
     * null on failure, is returned as it came.
     */
    public Object queryArticleList(String packageName, int pageNum, int positionType, int articleType) {
        String key = "queryArticleList";
        HttpHelper.initArrayParams(key, key);
        HttpHelper.addParams(key, "pageNum", pageNum);
        HttpHelper.addParams(key, "positionType", positionType);
        HttpHelper.addParams(key, "articleType", articleType);
        Object data = send(key, key);
        return data instanceof JSONArray ? entities((JSONArray) data, ArticleModel.class) : data;
    }

    /** Each object of the array as an entity of cls. */
    private static <T> ArrayList<T> entities(JSONArray array, Class<T> cls) {
        ArrayList<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // jsonToEntity returns null when mapping fails, and cast passes null through, so such
            // an element stays in the list as a null entry.
            list.add(cls.cast(JsonToEntity.jsonToEntity(array.optJSONObject(i), cls)));
        }
        return list;
    }

    public UpdateInfoModel queryUpdateInfo() {
        String key = "queryUpdateInfo";
        HttpHelper.initArrayParams(key, key);
        Object data = send(key, key);
        // Gives null on failure or when the data is not a JSON object.
        return data instanceof JSONObject ? (UpdateInfoModel) JsonToEntity.jsonToEntity((JSONObject) data, UpdateInfoModel.class) : null;
    }

    /** The app's own apps that the exit dialog promotes; empty when the backend gives none. */
    public ArrayList<SelfAdsInfoModel> querySelfAdsInfo() {
        String key = "querySelfAdsInfo";
        HttpHelper.initArrayParams(key, key);
        Object data = send(key, key);
        return data instanceof JSONArray ? entities((JSONArray) data, SelfAdsInfoModel.class) : new ArrayList<>();
    }

    public void resolveFailUrl(String url, int type, String appVersion, String html) {
        String key = "resolveFailUrl";
        HttpHelper.initArrayParams(key, key);
        HttpHelper.addParams(key, "url", url);
        HttpHelper.addParams(key, "type", type);
        HttpHelper.addParams(key, "appVersion", appVersion);
        HttpHelper.addParams(key, "html", html);
        send(key, key);
    }

    public boolean failedCookie(String buildInfo) {
        String key = "failedCookie";
        HttpHelper.initArrayParams(key, key);
        HttpHelper.addParams(key, "buildInfo", buildInfo);
        // True only when the reply succeeded and also carried data.
        return send(key, key) != null;
    }

    public void feedback(String content, String appVersion) {
        String key = "feedback";
        HttpHelper.initArrayParams(key, key);
        HttpHelper.addParams(key, "content", content);
        HttpHelper.addParams(key, "appVersion", appVersion);
        send(key, key);
    }
}
