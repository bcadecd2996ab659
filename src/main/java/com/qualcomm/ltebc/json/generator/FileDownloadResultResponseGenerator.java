/*
 * Builds a fileDownloadResultResponse message whose body has sourceUri, fileUri, serviceId and a
 * result string, with no serviceHandle key.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcSvcHdlSrcUriFileUriComboGeneratorBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadResultResponseGenerator extends MsdcSvcHdlSrcUriFileUriComboGeneratorBase {
    private boolean result;
    private String serviceId;

    public FileDownloadResultResponseGenerator(String _appInstanceId, String _serviceId, String _sourceUri, String _fileUri, boolean _result) {
        // This body carries serviceId instead of serviceHandle.
        super("fileDownloadResultResponse", _appInstanceId, DO_NOT_POPULATE_SERVICE_HANDLE, _sourceUri, _fileUri);

        result = _result;
        serviceId = _serviceId;

        // Called last so CreateBody sees result and serviceId; the JSON text does not change after
        // construction.
        toJsonString();
    }

    @Override
    protected JSONObject CreateBody() {
        JSONObject jsonBodyObj = super.CreateBody();

        try {
            jsonBodyObj.put("serviceId", serviceId);

            // The boolean becomes the text SUCCESS or FAILURE rather than a JSON boolean.
            if (result)
                jsonBodyObj.put("result", "SUCCESS");
            else
                jsonBodyObj.put("result", "FAILURE");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
}
