package com.qualcomm.ltebc;

import java.util.ArrayList;

/**
* ILTEBroadcastCarrier is Interface for Carrier specific implementations.
*/
public interface ILTEBroadcastCarrier
{
    /**
    * Get the permission list for the carrier from Manifest
    *
    * @return list of permissions
    */
    public ArrayList<String> getManifestDeniedPermissionsList();
    /**
    * Verify the application parameters
    *
    * @param appParams
    * @return LTE Broadcast Service error code
    */
    public int verifyAppParams(String appParams);
    /**
    * Copy the library from the assets
    *
    */
    public void copyCarrierLibrary();
    /**
    * Get the library name based on the carrier
    *
    */
    public String getLibraryName();
    /**
    * Init the Authentication store
    *
    */
    public void initAuthenticationStore();
    /**
    * Store Authentication parameters
    *
    * @return ILTEBCAuthentication
    */
    public ILTEBCAuthentication getAuthentication();
    /**
    * Reset the Authentication store for the given type
    *
    */
    public void resetAuthenticatioStore(int Type);

    /**
     * The interface gives state no fixed meaning; each carrier implementation decides what true
     * and false do.
     */
    public void manageBootReceiverState(boolean state);

    /**
     * The result is defined by the carrier implementation; the interface itself sets no default.
     */
    public boolean isCarrierAuthenticationRequired();

    public boolean isCarrierConfigChanged();

    /**
    * Trigger alarm action
    */
    public void triggerAlarmAction(long tmo);
}
