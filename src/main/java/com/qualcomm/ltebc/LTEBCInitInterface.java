package com.qualcomm.ltebc;

/**
 * Manager for LTEBC initialization
 */
public interface LTEBCInitInterface {

    /**
     * LTEBC initialization state enumeration.
     */
    enum LTEBC_STATE_ENUM {
        // MSP is not yet started
        LTEBC_MSP_NOT_INITIALIZED,    
        // MSP is waiting for permissions to be granted
        LTEBC_PERMISSIONS_PENDING,
        // LTEBC is in the process of initializing
        LTEBC_MSP_INIT_PENDING,
        // LTEBC initialization is completed successfully.
        LTEBC_MSP_INIT_DONE,
       // LTEBC initialization failed due to unknown reason.
        LTEBC_MSP_INIT_ERROR,
		// MSP Can not load library  
        LTEBC_INIT_LOAD_MSP_LIB_ERROR,
	    // Initialization Permission Error which occurs due to  failure in   checking MSP manifest.  
        LTEBC_INIT_PERMISSION_ERROR,
	   // MSP initialization failed due to license error 	
        LTEBC_INIT_LICENSE_ERROR,
        // MSP initialization failed at EMBMS service connection
        LTEBC_INIT_EMBMS_SERVICE_CONNECT_ERROR,
        // MSP initialization failed at EMBMS service register
        LTEBC_INIT_EMBMS_SERVICE_REGISTER_ERROR,   
        // MSP initialization failed since Radio is not Available
        LTEBC_INIT_EMBMS_SERVICE_RADIO_UNAVAIL_ERROR,

        // Embms service get E911 success at startup
        LTEBC_INIT_EMBMS_SERVICE_GET_E911_SUCCESS,
        // Embms service get E911 error at startup
        LTEBC_INIT_EMBMS_SERVICE_GET_E911_ERROR,
        // MSP initialization failed on E911 in 
        LTEBC_INIT_EMBMS_SERVICE_E911_IN_ERROR,
        // Embms service get CurrentRAT success
        LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_SUCCESS,
        // Embms service get CurrentRAT error on current rat available api
        LTEBC_INIT_EMBMS_SERVICE_GET_CURRENT_RAT_ERROR,
        // E911 out on MSP shuttdown complete
        LTEBC_INIT_EMBMS_SERVICE_E911_OUT_MSP_SHUTTDOWN,
    }

    /**
     * Start init MSP
     */
    boolean startInitialization();

    /**
     * Send a message on the initialization manager thread
     * @param what
     * @param obj
     */
    void sendMessage(int what, Object obj);
    
    /**
     * Send a message on the initialization manager thread with a delay
     * @param what
     * @param obj
     */
    void sendMessageDelayed(int what, Object obj, long delay);

    /**
     * Register for state change
     * @param cb
     */
    void addInitManagerCallBack(LTEBCInitCallBack cb);

    /**
     * Remove for state  change
     * @param cb
     */
    void removeInitManagerCallBack(LTEBCInitCallBack cb);

    /**
     * Start De-init MSP
     */
    void startDeInitialization();

     /**
     * Get the state of MSP Initialization
     * @return LTEBC_STATE_ENUM object describing the state
     */
    LTEBC_STATE_ENUM getState();
}
