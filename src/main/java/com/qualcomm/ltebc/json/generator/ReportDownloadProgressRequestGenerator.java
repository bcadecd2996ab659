/*
 * Builds a reportDownloadProgressRequest message whose body holds serviceHandle (left out when it
 * is -1), sourceUri and an enable flag.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcSvcHdlSrcUriComboGeneratorBase;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDownloadProgressRequestGenerator extends MsdcSvcHdlSrcUriComboGeneratorBase {
    boolean enable;

    public ReportDownloadProgressRequestGenerator(String _appInstanceId, int _serviceHandle, String _sourceUri, boolean _enable) {
        super("reportDownloadProgressRequest", _appInstanceId, _serviceHandle, _sourceUri);

        enable = _enable;

        // Runs after enable is set, because CreateBody writes that field.
        toJsonString();
    }

    @Override
    protected JSONObject CreateBody() {
        JSONObject jsonBodyObj = super.CreateBody();

        try {
            // Written as a JSON boolean, not a string.
            jsonBodyObj.put("enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
}
