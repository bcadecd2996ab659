/*
 * Holds the fields of group-call notifications decoded from JSON messages, each with a "message"
 * object holding "appInstanceId" and a "body". Each public setJsonString method hands its string
 * to one private parser that reads the fields of one message shape into this object, and the
 * getters expose them afterwards. Parsers only overwrite fields, so fields a message lacks keep
 * earlier values, and one instance reused across messages mixes their data. A JSONException is
 * logged and stops the parse at the failing key, leaving fields read before it updated.
 */
package com.qualcomm.ltebc.aidl;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCallNotification
{
    private static final String TAG = "LTEBC-GroupCall-Json";

    private String appInstanceId;
    private String interfaceName = null;
    private int interfaceIndex = 0;
    private int serviceHandle = 0;
    /**
     * Stays -1 until an update-service-handle message supplies a tmgi, since no other parser sets
     * it.
     */
    private long tmgi = -1;
    /**
     * Null until a service area id list update that carries "groupInfo" is parsed.
     */
    private GroupInfo  groupInfo = null;
    private int errorId = 0;
    private String errorMsg;


    public void  setJsonStringForInterfaceIndication(String msgJsonStr) {
        parseJsonForInterfaceIndication(msgJsonStr);
    }

    public void  setJsonStringForSaiListUpdate(String msgJsonStr) {
        parseJsonStringForSaiListUpdate(msgJsonStr);
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }

    public void setInterfaceIndex(int interfaceIndex) {
        this.interfaceIndex = interfaceIndex;
    }

    public void setServiceHandle(int serviceHandle) {
        this.serviceHandle = serviceHandle;
    }

    public void setTmgi(long tmgi) {
        this.tmgi = tmgi;
    }

    public void setGroupInfo(GroupInfo  groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void  setJsonStringForUpdateServiceHandle(String msgJsonStr) {
        parseJsonStringForUpdateServiceHandle(msgJsonStr);
    }

    public void  setJsonStringForServiceStarted(String msgJsonStr) {
        parseJsonStringForServiceStarted(msgJsonStr);
    }

    public void  setJsonStringServiceStopped(String msgJsonStr) {
        parseJsonStringForServiceStopped(msgJsonStr);
    }

    public void  setJsonStringServiceStalled(String msgJsonStr) {
        parseJsonStringForServiceStalled(msgJsonStr);
    }

    /**
     * Read with the stalled-message parser, so an error message must carry serviceHandle, errorId
     * and errorMsg in its body.
     */
    public void  setJsonStringServiceError(String msgJsonStr) {
        parseJsonStringForServiceStalled(msgJsonStr);
    }

    public void setAppInstanceId(String appId) {
        appInstanceId = appId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    private void parseJsonForInterfaceIndication(String jsonStr) {

        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            // Read before the body, so a message without a body still updates the id.
            appInstanceId =  messageObject.getString("appInstanceId");
            JSONObject bodyObj =  messageObject.getJSONObject("body");
            // If interfaceIndex is missing, interfaceName is already updated and interfaceIndex
            // keeps its old value.
            interfaceName = bodyObj.getString("interfaceName");
            interfaceIndex = bodyObj.getInt("interfaceIndex");

        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonForInterfaceIndication: " + e.toString());
        }
    }

    private void parseJsonStringForSaiListUpdate(String jsonStr) {
        Log.i(TAG, "parseJsonStringForSaiListUpdate");
        JSONObject msgObj;
        // Only this parser checks for null; the others pass the string straight to JSONObject.
        if (jsonStr == null){
            Log.i(TAG, "jsonStr is empty");
            return;
        }

        try {
            msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            appInstanceId = messageObject.getString("appInstanceId");

            JSONObject bodyObj =  messageObject.getJSONObject("body");

            // Without "groupInfo" the existing groupInfo, possibly null, is left in place.
            if(bodyObj.has("groupInfo")){
                JSONArray groupListObj;
                GroupItem groupItem;
                JSONObject groupItemData;

                // Replaced before any group field is read, so a later JSONException leaves a
                // partly filled GroupInfo rather than the previous one.
                groupInfo = new GroupInfo();
                JSONObject groupInfoObj = bodyObj.getJSONObject("groupInfo");
                // get currentGroup object from group Info

                JSONObject currentGroupObj =  groupInfoObj.getJSONObject("currentGroup");
                groupInfo.getCurrentGroup().setGroupName(currentGroupObj.getString("groupName"));

                JSONArray currentGroupSvcAreaIdListObj =  currentGroupObj.getJSONArray("serviceAreaIdList");

                for (int i1 = 0; i1 < currentGroupSvcAreaIdListObj.length(); i1++) {

                    // Elements must be JSON integers within int range, which org.json parses as
                    // Integer. A larger number or a decimal comes back as Long or Double, and the
                    // cast then throws ClassCastException, which the JSONException handler does
                    // not catch.
                    Integer serviceAreaIdValue = (Integer)currentGroupSvcAreaIdListObj.get(i1);
                    groupInfo.getCurrentGroup().getServiceAreaIdList().add(serviceAreaIdValue);

                }

                groupListObj = groupInfoObj.getJSONArray("groupList");

                // Each "groupList" entry becomes a GroupItem with its name and ids, appended in
                // array order.
                for (int index = 0; index < groupListObj.length(); index++)
                {
                    groupItemData =  groupListObj.getJSONObject(index);
                    groupItem = new GroupItem();
                    groupItem.setGroupName(groupItemData.getString("groupName"));

                    JSONArray serviceAreaIdListObj =  groupItemData.getJSONArray("serviceAreaIdList");

                    for (int i1 = 0; i1 < serviceAreaIdListObj.length(); i1++) {
                        Integer serviceAreaIdValue = (Integer)serviceAreaIdListObj.get(i1);
                        groupItem.getServiceAreaIdList().add(serviceAreaIdValue);

                    }
                    groupInfo.getGroupItemList().add(groupItem);
                }
                Log.i(TAG, "Camped SAI List: " + groupInfo.getCurrentGroup().getServiceAreaIdList().toString());
                // For groups with ids [1, 2] and [3] this logs [[1, 2], [3]].
                Log.i(TAG, "Available SAI list: " + groupInfo.getAvailableSAIList().toString());
            }
            else {
                Log.i(TAG, "GroupInfo tag is not available in JSON ");

            }
        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonStringForSaiListUpdate: " + e.toString());
        }
    }
    private void parseJsonStringForUpdateServiceHandle(String jsonStr) {

        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            appInstanceId =  messageObject.getString("appInstanceId");
            JSONObject bodyObj =  messageObject.getJSONObject("body");
            serviceHandle = bodyObj.getInt("serviceHandle");
            // getLong accepts values beyond int range. If serviceHandle is missing, tmgi keeps its
            // previous value.
            tmgi = bodyObj.getLong("tmgi");

        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonStringForUpdateServiceHandle: " + e.toString());
        }
    }
    private void parseJsonStringForServiceStarted(String jsonStr) {

        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            appInstanceId =  messageObject.getString("appInstanceId");
            JSONObject bodyObj =  messageObject.getJSONObject("body");
            serviceHandle = bodyObj.getInt("serviceHandle");

        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonStringForServiceStarted: " + e.toString());
        }
    }

    /**
     * Reads the same fields as the started parser; the two differ only in their log text.
     */
    private void parseJsonStringForServiceStopped(String jsonStr) {

        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            appInstanceId =  messageObject.getString("appInstanceId");
            JSONObject bodyObj =  messageObject.getJSONObject("body");
            serviceHandle = bodyObj.getInt("serviceHandle");

        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonStringForServiceStopped: " + e.toString());
        }
    }

    private void parseJsonStringForServiceStalled(String jsonStr) {

        try {
            JSONObject msgObj = new JSONObject(jsonStr);
            JSONObject messageObject = msgObj.getJSONObject("message");

            appInstanceId =  messageObject.getString("appInstanceId");
            JSONObject bodyObj =  messageObject.getJSONObject("body");

            // Read first, so a message missing errorId still updates the handle, while errorId and
            // errorMsg keep their old values.
            serviceHandle = bodyObj.getInt("serviceHandle");
            errorId = bodyObj.getInt("errorId");
            errorMsg = bodyObj.getString("errorMsg");

        } catch (JSONException e) {
            Log.i(TAG, "Exception in parseJsonStringForServiceStalled: " + e.toString());
        }
    }

    public String getAppInstanceId() {
        return appInstanceId;

    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public int getInterfaceIndex() {
        return interfaceIndex;
    }

    public int getServiceHandle() {
        return serviceHandle;
    }
    public GroupInfo getGroupInfo() {
        return groupInfo;
    }


    public int getErrorId() {
        return errorId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getTmgi() {
        return tmgi;
    }

}
