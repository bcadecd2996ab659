/*
 * Builds a tempFileResponse message whose body holds serviceId plus freeList and usedList arrays,
 * each entry an object with fileUri and fileDescriptor taken from a FileDescriptorData.
 */
package com.qualcomm.ltebc.json.generator;

import android.util.Log;

import com.qualcomm.ltebc.json.base.generator.MsdcJsonGeneratorBase;
import com.qualcomm.ltebc.json.data.FileDescriptorData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempFileResponseJsonGenerator extends MsdcJsonGeneratorBase {

    private String serviceId;
    private ArrayList<FileDescriptorData> freeList;
    private ArrayList<FileDescriptorData> usedList;

    public TempFileResponseJsonGenerator(String _appInstanceId, String _serviceId, ArrayList<FileDescriptorData> _freeList, ArrayList<FileDescriptorData> _usedList) {
        super("tempFileResponse", _appInstanceId);

        serviceId = _serviceId;
        // The lists are kept by reference and read only once, when toJsonString runs at the end of
        // the constructor.
        freeList = _freeList;
        usedList = _usedList;

        toJsonString();
    }

    @Override
    protected JSONObject CreateBody() {
        JSONObject jsonBodyObj = new JSONObject();

        // Both arrays are built before either is put, so a JSONException while building usedList
        // is logged and the body keeps serviceId but neither list.
        try {
            jsonBodyObj.put("serviceId", serviceId);

            JSONArray jsonFreeList = populateFileStorageInfoJsonArray(freeList);
            JSONArray jsonUsedList = populateFileStorageInfoJsonArray(usedList);

            jsonBodyObj.put("freeList", jsonFreeList);
            jsonBodyObj.put("usedList", jsonUsedList);
        } catch (JSONException e) {
            Log.d("AIDL", "Exception CreateBody " + e.getMessage());
        }

        return jsonBodyObj;
    }

    /**
     * Builds one JSON object per entry in list order; an empty list gives an empty array, and a
     * null list throws NullPointerException, which neither this method nor CreateBody catches.
     */
    private JSONArray populateFileStorageInfoJsonArray(ArrayList<FileDescriptorData> fileList) throws JSONException {
        JSONArray jsonArray = new JSONArray();

        for (FileDescriptorData fileDescriptorData : fileList) {
            JSONObject jsonClassObj = new JSONObject();

            // A null fileUri produces an entry with only fileDescriptor.
            jsonClassObj.put("fileUri", fileDescriptorData.fileUri);
            jsonClassObj.put("fileDescriptor", fileDescriptorData.fileDescriptor);

            jsonArray.put(jsonClassObj);
        }

        return jsonArray;
    }
}
