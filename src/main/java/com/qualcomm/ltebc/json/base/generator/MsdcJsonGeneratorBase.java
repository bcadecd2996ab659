/*
 * Builds an outgoing JSON message: toJsonString joins a header made from the type, the subclass
 * body from CreateBody and the app instance id, then stores the text for getJsonString.
 */
package com.qualcomm.ltebc.json.base.generator;

import com.qualcomm.ltebc.aidl.JsonUtils;
import com.qualcomm.ltebc.json.base.MsdcJsonBase;

import org.json.JSONObject;

/**
 * Base for generators that build a JSON message from a typed header and a subclass-specific body.
 */
public abstract class MsdcJsonGeneratorBase extends MsdcJsonBase {

    protected MsdcJsonGeneratorBase(String strType, String _appInstanceId) {
        super(strType);

        appInstanceId = _appInstanceId;
    }

    public String getJsonString() {
        return jsonString;
    }

    /**
     * Must run after subclass fields are set, since CreateBody reads them; concrete generators
     * call it last in their constructors, and before that getJsonString returns null.
     */
    protected void toJsonString() {
        JSONObject jsonHeaderObj = JsonUtils.CreateHeader(TYPE);
        JSONObject jsonBodyObj = CreateBody();
        JSONObject jsonObj = JsonUtils.CreateFinalJsonObj(appInstanceId, jsonHeaderObj, jsonBodyObj);

        jsonString = jsonObj.toString();
    }

    protected abstract JSONObject CreateBody();

}
