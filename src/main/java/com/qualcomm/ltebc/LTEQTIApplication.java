/*
 * Sets LTEApplication's static context, then runs its create routine when the application process
 * starts.
 */
package com.qualcomm.ltebc;

import android.app.Application;

public class LTEQTIApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LTEApplication.applicationContext = getApplicationContext();
        LTEApplication.getInstance().LTEApplicationCreate();
    }
}
