/*
 * Extends the serviceHandle and sourceUri body with a fileUri key, added to the object the parent
 * builds.
 */
package com.qualcomm.ltebc.json.base.generator;

import org.json.JSONException;
import org.json.JSONObject;

public class MsdcSvcHdlSrcUriFileUriComboGeneratorBase extends MsdcSvcHdlSrcUriComboGeneratorBase {
    private String fileUri;

    protected MsdcSvcHdlSrcUriFileUriComboGeneratorBase(String strType, String _appInstanceId, int _serviceHandle, String _sourceUri, String _fileUri) {
        super(strType, _appInstanceId, _serviceHandle, _sourceUri);

        fileUri = _fileUri;
    }

    @Override
    protected JSONObject CreateBody() {
        // Reuses the parent body so the rule that omits serviceHandle at -1 still applies here.
        JSONObject jsonBodyObj = super.CreateBody();

        try {
            jsonBodyObj.put("fileUri", fileUri);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
}
