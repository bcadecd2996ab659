package com.qualcomm.ltebc.aidl;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the MSI message envelope:
 * {"message":{"header":{"type":"<name>"[,"serviceType":n][,"requestType":"<name>"]},
 *             "appInstanceId":"<id>","body":{...}}}.
 * The type names are those of TypeIdMap. An msiSuccess names the request it answers in the
 * header's "requestType". No method throws: a malformed message gives null or -1.
 */
public class JsonUtils {
    private static final String TAG = "AIDL";

    public static final String MESSAGE = "message";
    public static final String HEADER = "header";
    public static final String BODY = "body";
    public static final String TYPE = "type";
    public static final String SERVICE_TYPE = "serviceType";
    public static final String REQUEST_TYPE = "requestType";
    public static final String APP_INSTANCE_ID = "appInstanceId";

    private static final TypeIdMap typeIdMap = new TypeIdMap();

    public static JSONObject CreateHeader(String type) {
        JSONObject header = new JSONObject();
        try {
            header.put(TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }

    public static void addServiceType(JSONObject header, int serviceType) {
        try {
            header.put(SERVICE_TYPE, serviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject CreateFinalJsonObj(String appInstanceId, JSONObject header, JSONObject body) {
        JSONObject root = new JSONObject();
        try {
            JSONObject message = new JSONObject();
            message.put(HEADER, header);
            message.put(APP_INSTANCE_ID, appInstanceId);
            message.put(BODY, body);
            root.put(MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * Returns message.appInstanceId, or null when the text is null, not JSON, or has none.
     */
    public static String GetAppInstanceId(String json) {
        JSONObject message = getMessage(json);
        return (message == null) ? null : message.optString(APP_INSTANCE_ID, null);
    }

    /**
     * Returns the TypeIdMap id of the header type, or -1 when it is missing or unknown.
     */
    public static int GetMsgTypeId(String json) {
        return getId(getHeaderField(json, TYPE));
    }

    /**
     * Returns the TypeIdMap id of the request an msiSuccess answers, or -1.
     */
    public static int GetRequestTypeIdOfSuccessMsg(String json) {
        return getId(getHeaderField(json, REQUEST_TYPE));
    }

    private static int getId(String name) {
        Integer id = (name == null) ? null : typeIdMap.IdMap.get(name);
        return (id == null) ? -1 : id;
    }

    private static String getHeaderField(String json, String key) {
        JSONObject message = getMessage(json);
        JSONObject header = (message == null) ? null : message.optJSONObject(HEADER);
        return (header == null) ? null : header.optString(key, null);
    }

    private static JSONObject getMessage(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).optJSONObject(MESSAGE);
        } catch (JSONException e) {
            Log.e(TAG, "JsonUtils : not a JSON message : " + json);
            return null;
        }
    }
}
