/*
 * Service kinds and request actions; ServiceType ordinals are sent in request headers, so member
 * order is part of the message format.
 */
package com.qualcomm.ltebc;

public class ServiceParametersType {

    public enum ServiceType {
        STREAMING_SERVICE,
        FILEDELIVERY_SERVICE,
        NETWORK_SERVICE,
        GROUPCALL_SERVICE,
        NO_SERVICE
    };

    public enum ServiceActionType {
        REGISTER,
        DEREGISTER,
        STARTSERVICE,
        UPDATESERVICE,
        STOPSERVICE,
        NOACTION
    };
}
