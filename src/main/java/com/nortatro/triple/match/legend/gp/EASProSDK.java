/*
 * Static bridge that turns JSON object strings into flat maps and hands them to YFDataAgent event
 * and user-property calls. Every value passes through getString, so numbers and nested objects
 * arrive as text. A string that fails to parse gives a null map, and that null map is still passed
 * on to the agent.
 */
package com.nortatro.triple.match.legend.gp;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EASProSDK
{

    public static void TrackEvent(String eventName, String propertiesJson) {
        YFDataAgent.trackEvents(eventName, getMapForJson(propertiesJson));
    }

    public static void UserAdd(String propertiesJson) {
        Map<String, Object> mapForJson = getMapForJson(propertiesJson);
        YFDataAgent.trackUserAdd(mapForJson);
    }

    public static void UserSet(String propertiesJson) {
        Map<String, Object> mapForJson = getMapForJson(propertiesJson);
        YFDataAgent.trackUserSet(mapForJson);
    }

    public static void UserSetOnce(String propertiesJson) {
        Map<String, Object> mapForJson = getMapForJson(propertiesJson);
        YFDataAgent.trackUserSetOnce(mapForJson);
    }

    /**
     * Example: '{"level":3,"vip":true}' gives {"level":"3","vip":"true"}. Any exception, including
     * a null or non-object input, prints the stack trace and returns null.
     */
    public static Map<String,Object> getMapForJson(String jsonStr){
        JSONObject jsonObject;
        Map<String,Object> map = null;
        try {
            jsonObject = new JSONObject(jsonStr);
            Iterator<String> keyIter= jsonObject.keys();
            String key;
            Object value;
            map = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = keyIter.next();
                // getString turns non-string values into their string form instead of failing.
                value = jsonObject.getString(key);
                map.put(key, value);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * Returns null when jsonStr is not a JSON array. If an element is not an object, the cast
     * fails and the list keeps only the maps built before that element.
     */
    public static List<Map<String,Object>> getlistForJson(String jsonStr){
        JSONObject jsonObject;
        JSONArray jsonObjectArr;
        Map<String,Object> map = null;
        List<Map<String,Object>> list=null;
        try {
            jsonObjectArr = new JSONArray(jsonStr);
            list = new ArrayList<>();
            for (int i = 0; i < jsonObjectArr.length(); i++) {
                jsonObject = (JSONObject) jsonObjectArr.get(i);
                map = getMapForJson(jsonObject.toString());
                list.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
