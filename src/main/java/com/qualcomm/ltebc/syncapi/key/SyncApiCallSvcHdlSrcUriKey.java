/*
 * Builds a value key from an app ID, a service handle and a source URI, so calls that match on all
 * three compare equal and hash alike in hash-based collections. equals matches only objects of the
 * exact same runtime class, and a null string equals only another null. hashCode sums the handle
 * and the hash of each non-null string, so equal keys always hash equally.
 */
package com.qualcomm.ltebc.syncapi.key;

/**
 * 
 * The key is specified with app ID, service handle, and source URI.
 *
 */
public class SyncApiCallSvcHdlSrcUriKey {

	/**
	 * Application ID
	 */
	String appId;

	/**
	 * Service Handle
	 */
	int serviceHandle = -1;

	/**
	 * Source URI
	 */
	String sourceUri;

	/**
	 * Constructor
	 * 
	 * @param appId	Application ID
	 * @param serviceHandle	Service Handle
	 * @param sourceUri	Requested Source URI
	 */
	public SyncApiCallSvcHdlSrcUriKey(String appId, int serviceHandle, String sourceUri) {
		super();
		this.appId = appId;
		this.serviceHandle = serviceHandle;
		this.sourceUri = sourceUri;
	}
	
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {
	    // Comparing runtime classes rather than using instanceof keeps a base key from ever
	    // equalling a subclass key that adds a file URI, and lets that subclass cast safely after
	    // calling this equals.
	    if (object != null && getClass() == object.getClass()) {
	        SyncApiCallSvcHdlSrcUriKey passedObject = (SyncApiCallSvcHdlSrcUriKey) object;
	        if (this.serviceHandle != passedObject.serviceHandle) return false;
	        boolean isAppIdEqual = false;
	        if (this.appId != null && this.appId.equals(passedObject.appId)) {
	        	isAppIdEqual = true;
	        } else {
	        	if (this.appId == null && passedObject.appId == null) {
	        		isAppIdEqual = true;
	        	}
	        }
	        if (!isAppIdEqual) {
	        	return false;
	        }
	        boolean isSourceUriEqual = false;
	        if (this.sourceUri != null && this.sourceUri.equals(passedObject.sourceUri)) {
	        	isSourceUriEqual = true;
	        } else {
	        	if (this.sourceUri == null && passedObject.sourceUri == null) {
	        		isSourceUriEqual = true;
	        	}
	        }
	        if (!isSourceUriEqual) {
	        	return false;
	        }
	        return true;
	    } else {
	        return false;
	    }
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The sum may overflow and wrap, which does no harm to hashing; for example, handle 5 with
		// both strings null hashes to 5.
		int hashToReturn = serviceHandle;
		if (appId != null) {
			hashToReturn +=appId.hashCode();
		}
		if (sourceUri != null) {
			hashToReturn +=sourceUri.hashCode();
		}
		return hashToReturn;
	}
}
