package com.qualcomm.ltebc.apn;

/**
 * Callback of the deferred-stop timer scheduled through APNConnectionManager.scheduleAPNTimerTask.
 */
public interface IAPNTimerTask {

    /**
     * Runs when the timer for apnFeature expires, or at once if it could not be scheduled.
     *
     * @param requestCode the code given when scheduling
     * @param apnFeature  the feature key the timer was scheduled for
     * @return a result that is only logged
     */
    int onTimerTaskExpired(int requestCode, String apnFeature);
}
