package com.qualcomm.ltebc.syncapi.key;

/**
 * 
 * The key is specified with app ID, service handle, source URI and file URI.
 *
 */

public class SyncApiCallSvcHdlSrcUriFileUriKey extends SyncApiCallSvcHdlSrcUriKey {

	/**
	 * File URI
	 */
	String fileUri;
	
	/**
	 * @see com.qualcomm.ltebc.syncapi.key.SyncApiCallSvcHdlSrcUriKey#equals(Object)
	 */
	@Override
	public boolean equals(Object otherKey) {
		if (otherKey != null) {
	        if (!super.equals(otherKey)) {
	        	return false;
	        } else {
	        	// super.equals already required the exact same class, so this cast cannot fail.
	        	SyncApiCallSvcHdlSrcUriFileUriKey passedObject = (SyncApiCallSvcHdlSrcUriFileUriKey)otherKey;
	        	// A null fileUri equals only another null fileUri.
	        	if(this.fileUri != null && this.fileUri.equals(passedObject.fileUri)) {
	        		return true;	        		
	        	} else if (this.fileUri == null && passedObject.fileUri == null) {
	        		return true;
	        	}
	        }
	    }
	    return false;
	}
	
	/**
	 * Constructor
	 * 
	 * @param appId	Application ID
	 * @param serviceHandle	Service Handle
	 * @param sourceUri	Source URI
	 * @param fileUri File URI
	 */
	public SyncApiCallSvcHdlSrcUriFileUriKey(String appId, int serviceHandle, String sourceUri, String fileUri) {
		super(appId, serviceHandle, sourceUri);
		this.fileUri = fileUri;
	}

	/**
	 * @see com.qualcomm.ltebc.syncapi.key.SyncApiCallSvcHdlSrcUriKey#hashCode()
	 */
	@Override
	public int hashCode() {
		// Adds the fileUri hash to the parent's so equal keys hash alike; a null fileUri adds
		// nothing and leaves the parent's hash as is.
		int hashToReturn = super.hashCode();
		if (fileUri != null) {
			hashToReturn +=fileUri.hashCode();
		}
		return hashToReturn;
	}
	
}
