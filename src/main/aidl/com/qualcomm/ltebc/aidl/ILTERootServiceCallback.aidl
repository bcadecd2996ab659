/**
 * Client callback registered through ILTERootService.initialize.
 */
package com.qualcomm.ltebc.aidl;

import com.qualcomm.ltebc.aidl.E911Notification;
import com.qualcomm.ltebc.aidl.ServiceErrorNotification;

interface ILTERootServiceCallback {
    void errorNotification(in ServiceErrorNotification notification);

    void e911Notification(in E911Notification notification);
}
