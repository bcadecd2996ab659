/**
 * MSDC binder: lets a group-call client add service announcements. Implemented by
 * LTEMSDCServiceHelper.
 */
package com.cysara.ltebc;

import com.cysara.ltebc.ILTEMSDCServiceCallback;

interface ILTEMSDCService {
    int register(ILTEMSDCServiceCallback callback);

    int deregister();

    /** Returns 0 if the request was written to the MSP, 1 otherwise. */
    int addSA(String content);
}
