/*
 * Parses a body with serviceId, serviceHandle, tempFileRoot and a usedTempFileUriList array of
 * objects whose fileUri entries become Uri values.
 */
package com.qualcomm.ltebc.json.base.parser;

import android.net.Uri;

import java.util.ArrayList;

import org.json.JSONObject;

public class MsdcSvcIdTmpRootUsedFileListComboParserBase extends MsdcJsonParserBase {

	private String serviceId;
    private String tempFileRoot;
	private ArrayList<Uri> usedTempFileUriList = new ArrayList<Uri>();
    private int serviceHandle;

	protected MsdcSvcIdTmpRootUsedFileListComboParserBase(String strType) {
		super(strType);
	}

    public int getServiceHandle() {
        return serviceHandle;
    }
    public String getTempFileRoot() {
        return tempFileRoot;
    }
    public String getServiceId(){
    	return serviceId;
    }

    public ArrayList<Uri> getUsedTempFileUriList(){
    	return usedTempFileUriList;
    }

	@Override
	protected void parseSpecificData(JSONObject bodyObject) {
		// grabUriArrayInBody returns a new list that replaces this one, so a list earlier handed
		// out by getUsedTempFileUriList is emptied here and not refilled.
		usedTempFileUriList.clear();
    	serviceId = grabStringInBody("serviceId");
		serviceHandle = grabIntInBody("serviceHandle");
		tempFileRoot = grabStringInBody("tempFileRoot");
		usedTempFileUriList = grabUriArrayInBody("usedTempFileUriList", "fileUri");
	}
}
