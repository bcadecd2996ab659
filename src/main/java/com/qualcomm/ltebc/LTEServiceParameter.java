/*
 * Builds the JSON request string for one service action and keeps it with the requesting app
 * instance id. Each public constructor stores its arguments and maps the action to a command name
 * through updateActionType. It then calls toJsonString, which joins a header (the command name and
 * the service type ordinal) with a body from CreateBody into one message saved in jsonString. The
 * string is built once, at construction, so fields changed afterwards never show up in
 * getJsonString. Only group-call requests get a non-empty body.
 */
package com.qualcomm.ltebc;

import android.util.Log;

import com.qualcomm.ltebc.aidl.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LTEServiceParameter
{
    /**
     * Command name placed in the header; set by updateActionType, which each public constructor
     * calls before toJsonString reads it.
     */
    protected String TYPE;
    protected ServiceParametersType.ServiceType serviceType = ServiceParametersType.ServiceType.NO_SERVICE;
    protected ServiceParametersType.ServiceActionType action = ServiceParametersType.ServiceActionType.NOACTION;
    /**
     * Left at -1 by constructors that take no tmgi; CreateBody still writes whatever value is here
     * for start and stop bodies.
     */
    protected long tmgi = -1;
    protected String appInstanceId;
    protected String jsonString;
    /**
     * Stays 0 when the constructor takes no handle; it is written into update and stop bodies.
     */
    protected int serviceHandle;

    /**
     * Leaves the defaults above in place; jsonString stays null because no serialization happens
     * here.
     */
    protected LTEServiceParameter() { }

    public LTEServiceParameter(String appInstanceId, ServiceParametersType.ServiceType serviceType, ServiceParametersType.ServiceActionType action)
    {
        this.appInstanceId = appInstanceId;
        this.serviceType = serviceType;
        this.action = action;

        // Must run before toJsonString, since the header is created from TYPE.
        updateActionType(action);

        jsonString = toJsonString();
    }

    public LTEServiceParameter(String appInstanceId, ServiceParametersType.ServiceType serviceType, ServiceParametersType.ServiceActionType action, long tmgi, int serviceHandle)
    {
        this.appInstanceId = appInstanceId;
        this.serviceType = serviceType;
        this.action = action;
        this.tmgi = tmgi;
        this.serviceHandle = serviceHandle;

        updateActionType(action);

        jsonString = toJsonString();
    }

    public LTEServiceParameter(String appInstanceId, ServiceParametersType.ServiceType serviceType, ServiceParametersType.ServiceActionType action, long tmgi, List<Integer> saiList, List<Integer> freqList)
    {
        this.appInstanceId = appInstanceId;
        this.serviceType = serviceType;
        this.action = action;
        this.tmgi = tmgi;
        // The lists are kept as given, not copied; they are serialized a few lines below, so later
        // edits to them do not change jsonString.
        this.saiList = saiList;
        this.freqList = freqList;

        updateActionType(action);

        jsonString = toJsonString();
    }

    public LTEServiceParameter(String appInstanceId, ServiceParametersType.ServiceType serviceType, ServiceParametersType.ServiceActionType action, List<Integer> saiList, List<Integer> freqList, int serviceHandle)
    {
        this.appInstanceId = appInstanceId;
        this.serviceType = serviceType;
        this.action = action;
        this.serviceHandle = serviceHandle;
        this.saiList = saiList;
        this.freqList = freqList;

        updateActionType(action);

        jsonString = toJsonString();
    }

    /**
     * Maps each action to its command name; NOACTION, null or any other value yields INVALID.
     */
    protected void updateActionType(ServiceParametersType.ServiceActionType action)
    {
        if ((ServiceParametersType.ServiceActionType.REGISTER == action))
        {
            TYPE = "registerService";
        }
        else if ((ServiceParametersType.ServiceActionType.DEREGISTER == action))
        {
            TYPE = "deregisterService";
        }
        else if ((ServiceParametersType.ServiceActionType.STARTSERVICE == action))
        {
            TYPE = "startService";
        }
        else if ((ServiceParametersType.ServiceActionType.UPDATESERVICE == action))
        {
            TYPE = "updateService";
        }
        else if ((ServiceParametersType.ServiceActionType.STOPSERVICE == action))
        {
            TYPE = "stopService";
        }
        else
        {
            TYPE = "INVALID";
        }
    }

    /**
     * The header carries TYPE and the ordinal of serviceType, so reordering ServiceType changes
     * the number sent; the finished object is logged in full and returned as text.
     */
    protected String toJsonString()
    {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);

        JsonUtils.addServiceType(jsonHeaderObj, serviceType.ordinal());

        JSONObject jsonBodyObj = CreateBody();

        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        Log.i("AIDL","ServiceParameter toJsonString " + jsonObj.toString());

        return jsonObj.toString();
    }

    /**
     * Fills the body only for GROUPCALL_SERVICE. Start writes tmgi, update writes serviceHandle,
     * and both add saiList and freqList as arrays of one-field objects, each empty when its list
     * is null; stop writes tmgi and serviceHandle only. Example: start with tmgi 5, saiList [1, 2]
     * and a null freqList gives tmgi 5, saiList [{"saiNumber":1},{"saiNumber":2}] and freqList [].
     * Every other service type or action returns an empty object.
     */
    protected JSONObject CreateBody()
    {
        JSONObject jsonBodyObj = new JSONObject();
        try
        {
            if((ServiceParametersType.ServiceType.GROUPCALL_SERVICE == serviceType)) {

                if ((ServiceParametersType.ServiceActionType.STARTSERVICE == action) || (ServiceParametersType.ServiceActionType.UPDATESERVICE == action)) {

                    JSONArray jsonSaiList = new JSONArray();
                    JSONArray jsonFreqList = new JSONArray();

                    if ((ServiceParametersType.ServiceActionType.STARTSERVICE == action)) {
                        jsonBodyObj.put("tmgi", tmgi);
                    } else if ((ServiceParametersType.ServiceActionType.UPDATESERVICE == action)) {
                        jsonBodyObj.put("serviceHandle", serviceHandle);
                    }

                    if (null != saiList) {
                        for (Integer sai : saiList) {
                            JSONObject jsonClassObj = new JSONObject();
                            jsonClassObj.put("saiNumber", sai);
                            jsonSaiList.put(jsonClassObj);
                            Log.i("AIDL", "ServiceParameter CreateBody added:" + jsonClassObj.toString());
                        }
                    }

                    if (null != freqList) {
                        for (Integer freq : freqList) {
                            JSONObject jsonClassObj = new JSONObject();
                            jsonClassObj.put("freqNumber", freq);
                            jsonFreqList.put(jsonClassObj);
                            Log.i("AIDL", "ServiceParameter CreateBody added:" + jsonClassObj.toString());
                        }
                    }

                    // Both keys are written even when the arrays are empty, so start and update
                    // bodies always contain them.
                    jsonBodyObj.put("saiList", jsonSaiList);
                    jsonBodyObj.put("freqList", jsonFreqList);
                } else if ((ServiceParametersType.ServiceActionType.STOPSERVICE == action)) {
                    jsonBodyObj.put("tmgi", tmgi);
                    jsonBodyObj.put("serviceHandle", serviceHandle);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the body built so far is still returned.
            e.printStackTrace();
        }

        return jsonBodyObj;
    }

    public String getJsonString() { return jsonString; }

    public String getAppInstanceId() { return appInstanceId; }

    /**
     * Set only by the list-taking constructors and null otherwise, which CreateBody treats as an
     * empty list.
     */
    protected List<Integer> saiList;
    protected List<Integer> freqList;

}
