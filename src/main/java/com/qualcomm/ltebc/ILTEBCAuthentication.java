package com.qualcomm.ltebc;

import java.util.List;

/**
 * Carrier authentication of client apps, handed out by ILTEBroadcastCarrier.getAuthentication().
 * A carrier without authentication returns no instance, and the callers then skip these checks.
 */
public interface ILTEBCAuthentication {

    public boolean isAuthenticationRequired();

    public boolean setServiceClassList(int uid, List<String> serviceClassList);

    public boolean isSuccessfullyAuthenticated(int uid);
}
