/*
 * Reads the keywords array from a JSON reply as a list of strings; setJson stores the text that
 * parser reads.
 */
package com.alvara.automaster.json;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHotKeywordParserImpl {

    private String TAG = "JsonHotKeywordParserImpl";

    private String json;//服务器返回的json字符串

    public String STATUS = "status";
    public String MSG = "msg";

    public void setJson(String json) {
        this.json = json;
    }

    public List<String> parser() {
        List<String> result = null;
        try {
            JSONObject object = new JSONObject(json);
            result = new ArrayList<>();
            // With a status other than 200 the list stays empty; msg is only read, and if msg is
            // missing the error is logged and the empty list is still returned.
            if (Integer.parseInt(object.getString(STATUS)) != 200) {
                object.getString(MSG);
            } else {
                JSONObject jsonObject = object.getJSONObject("data");
                JSONArray jsonArray = jsonObject.optJSONArray("keywords");
                if(jsonArray == null){
                    return result;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // toString keeps non-string elements as their JSON text, so 5 becomes "5".
                    result.add(jsonArray.get(i).toString());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "parser:" + e.toString());
        }
        return result;
    }
}
