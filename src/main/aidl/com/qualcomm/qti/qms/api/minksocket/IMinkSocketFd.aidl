/**
 * Binder of the mink-sock-service. request returns the descriptor of the named socket and writes
 * the native opener handle into element 0 of openerHandle. Used by MinkSocketFdInternals.
 */
package com.qualcomm.qti.qms.api.minksocket;

interface IMinkSocketFd {
    ParcelFileDescriptor request(String fdName, inout int[] openerHandle);
}
