package com.qualcomm.ltebc;

/**
 * Callback for an asynchronous license check; serviceID says which service's check finished and
 * result carries its outcome.
 */
public interface ILTELicenseStatus
{
    /**
    * Called when the license check has completed
    */
    public void onLicenseCheckComplete(int serviceID, boolean result);
}
