package com.qualcomm.ltebc;

/***
 * Call back for MSP initialization status.
 */

public interface LTEBCInitCallBack {

    /**
     * Called once for each state LTEBCInitManager sets, including error states, on whichever
     * thread set that state.
     */
    void initStateChanged(LTEBCInitInterface.LTEBC_STATE_ENUM state);
}
