/*
 * Builds a setTempFileRootDirectoryRequest message whose body has a single tempFileRootDirectory
 * key.
 */
package com.qualcomm.ltebc.json.generator;

import com.qualcomm.ltebc.json.base.generator.MsdcJsonGeneratorBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SetTempFileRootDirectoryRequestGenerator extends MsdcJsonGeneratorBase {
    private String tempFileRootDirectory;

    public SetTempFileRootDirectoryRequestGenerator(String _appInstanceId, String passedTempFileRootDirectory) {
        super("setTempFileRootDirectoryRequest", _appInstanceId);

        // Assigned before toJsonString, which reads it through CreateBody; setting it afterwards
        // would not reach the stored JSON text.
        tempFileRootDirectory = passedTempFileRootDirectory;

        toJsonString();
    }

    @Override
    protected JSONObject CreateBody() {
        JSONObject jsonBodyObj = new JSONObject();
        try {
            // A null directory leaves the body empty, since put with a null value stores nothing.
            jsonBodyObj.put("tempFileRootDirectory", tempFileRootDirectory);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBodyObj;
    }
}
