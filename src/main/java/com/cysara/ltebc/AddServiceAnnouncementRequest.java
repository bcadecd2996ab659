/*
 * Builds the JSON request that asks for a service announcement file to be added. The header
 * carries the type addServiceAnnouncementRequest, and the body carries only the file path.
 * JsonUtils joins both with the app instance id into one string.
 */
package com.cysara.ltebc;

import com.qualcomm.ltebc.aidl.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceAnnouncementRequest  {
    private static final String TYPE = "addServiceAnnouncementRequest";
    private String appInstanceId;
    private String saFile;

    public AddServiceAnnouncementRequest(String appInstId, String filepath) {
        this.appInstanceId = appInstId;
        this.saFile = filepath;
    }

    public String toJsonString() {
        //Create header object
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();

        // The app instance id travels in the final object beside header and body, so the reply can
        // name the client it belongs to.
        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId,
                jsonHeaderObj, jsonBodyObj);
        return jsonObj.toString();
    }

    private JSONObject CreateBody() {
        //Create body object
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("saFile", saFile);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBodyObj;
    }

    public String getAppInstanceId() {
        return appInstanceId;
    }
}
