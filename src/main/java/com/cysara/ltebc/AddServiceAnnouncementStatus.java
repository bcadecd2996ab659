package com.cysara.ltebc;

import com.qualcomm.ltebc.aidl.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceAnnouncementStatus {
    private String jsonString;
    private int responseCode;
    private String failureReason;
    private String appInstanceId;


    /**
     * The app instance id is read before the body is parsed. A reply whose body fails to parse can
     * still be routed to its app.
     */
    public void setJsonString(String msgJsonStr) {
        jsonString = msgJsonStr;
        appInstanceId = JsonUtils.GetAppInstanceId(msgJsonStr);
        parseJson(jsonString);
    }

    /**
     * Expects message.body.addSaResult. "SUCCESS" gives code 0 with an empty reason; any other
     * value gives code 1 with that value as the reason. A reply that does not parse or lacks the
     * field gives code 1; on null input the fields keep their prior values.
     */
    private void parseJson(String str) {
        JSONObject jObject = null;
        if (str == null) {
            return;
        }
        try {
            jObject = new JSONObject(str);
            JSONObject msgObject = jObject.getJSONObject("message");
            JSONObject msgBody = msgObject.getJSONObject("body");
            String messageStatus = msgBody.getString("addSaResult");

            if (messageStatus.equals("SUCCESS")) {
                responseCode = 0;
                failureReason = "";
            } else {
                responseCode = 1;
                failureReason = messageStatus;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            responseCode = 1;
        }

    }

    public String getAppInstanceId() {
        return appInstanceId;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getFailureReason() {
        return failureReason;
    }
}
