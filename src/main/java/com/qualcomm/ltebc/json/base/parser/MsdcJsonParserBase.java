/*
 * Parses an incoming JSON message: setJsonString stores the text, parseCommonData reads
 * message.appInstanceId and message.body, and parseSpecificData lets each subclass read its own
 * fields from that body. The grab helpers read body keys and fall back to an empty string, zero or
 * an empty list when a key is missing or of the wrong type, logging instead of throwing. A
 * JSONException in the common part is caught and printed, and parseSpecificData is then skipped.
 */
package com.qualcomm.ltebc.json.base.parser;

import android.net.Uri;
import android.util.Log;

import com.qualcomm.ltebc.json.base.MsdcJsonBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MsdcJsonParserBase extends MsdcJsonBase {
    /**
     * Set by parseCommonData and read by the grab helpers, which must only run after it is set or
     * they throw NullPointerException.
     */
    protected JSONObject bodyObject;


    protected MsdcJsonParserBase(String strType) {
        super(strType);
    }

    public void setJsonString(String msgJsonStr) {

        jsonString = msgJsonStr;

        parseJson(jsonString);
    }

    protected void parseJson(String jsonStr) {
        try {
            parseCommonData(jsonStr);

            if (bodyObject != null)
                parseSpecificData(bodyObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected JSONObject parseCommonData(String jsonStr) throws JSONException {
        // Returns without touching appInstanceId or bodyObject, so they keep any values from an
        // earlier parse.
        if (jsonStr == null)
            return null;

        // Throws JSONException if the text is not an object or lacks message,
        // message.appInstanceId or message.body; parseJson catches it.
        JSONObject root = new JSONObject(jsonStr);
        JSONObject messageObject = root.getJSONObject("message");

        appInstanceId = messageObject.getString("appInstanceId");

        bodyObject = messageObject.getJSONObject("body");

        return bodyObject;
    }

    protected abstract void parseSpecificData(JSONObject bodyObject);

    /**
     * Returns "" when the key is absent or not convertible to a string, so a missing key looks the
     * same as an empty value.
     */
    protected String grabStringInBody(String key) {
        String value;
        try {
            value = bodyObject.getString(key);
        } catch (JSONException e) {
            value = "";
            Log.d("AIDL", " grabStringInBody() :" + key + " String missing");
        }

        return value;
    }
    /**
     * Returns 0 when the key is missing or not a number, so a missing value looks the same as a
     * real 0; getInt also accepts numeric strings.
     */
    protected int grabIntInBody(String key) {
        int value;
        try {
            value = bodyObject.getInt(key);
        } catch (JSONException e) {
            value = 0;
            Log.d("AIDL", " grabIntInBody() :" + key + " Int missing");
        }

        return value;
    }
    /**
     * Reads arrayKey as an array of objects and parses each object's elementKey as a Uri. Any
     * failure, such as a missing array or an element without elementKey, ends the loop and returns
     * the URIs collected so far; if the third element lacks the key, the first two are returned.
     */
    protected ArrayList<Uri> grabUriArrayInBody(String arrayKey, String elementKey) {
        ArrayList<Uri> resultArrayList = new ArrayList<Uri>();
        try {
            JSONArray arrayObj = bodyObject.getJSONArray(arrayKey);

            for (int i = 0; i < arrayObj.length(); i++) {
                JSONObject elementObj = arrayObj.getJSONObject(i);
                String uriStr = elementObj.getString(elementKey);

                if (uriStr != null) {
                    Uri uri = Uri.parse(uriStr);

                    resultArrayList.add(uri);
                }
            }
        }
        catch(JSONException e) {
            Log.d("AIDL", " grabUriArrayInBody() :" + e.toString());
        }

        return resultArrayList;
    }


}
