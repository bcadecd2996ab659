/*
 * Builds a message body holding serviceHandle and sourceUri, for generators that add more keys on
 * top of it.
 */
package com.qualcomm.ltebc.json.base.generator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdcSvcHdlSrcUriComboGeneratorBase extends MsdcJsonGeneratorBase {
    private int serviceHandle;
    private String sourceUri;

    public int getServiceHandle() {
        return serviceHandle;
    }

    protected MsdcSvcHdlSrcUriComboGeneratorBase(String strType, String _appInstanceId, int _serviceHandle, String _sourceUri) {
        super(strType, _appInstanceId);

        serviceHandle = _serviceHandle;
        sourceUri = _sourceUri;
    }

    @Override
    protected JSONObject CreateBody() {
        JSONObject jsonBodyObj = new JSONObject();

        try {
            // DO_NOT_POPULATE_SERVICE_HANDLE (-1) leaves the key out, so a handle of -1 is never
            // written.
            if (serviceHandle != DO_NOT_POPULATE_SERVICE_HANDLE)
                jsonBodyObj.put("serviceHandle", serviceHandle);
            // A null sourceUri leaves the key absent, because JSONObject.put with a null value
            // removes the mapping.
            jsonBodyObj.put("sourceUri", sourceUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
}
