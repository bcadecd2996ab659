/**
 * Client callback registered through ILTEMSDCService.register.
 */
package com.cysara.ltebc;

interface ILTEMSDCServiceCallback {
    void onMiddlewareReady();

    void onError(int errorCode, String errorDesc);

    void addSAResponse(int responseCode, String failureReason);
}
