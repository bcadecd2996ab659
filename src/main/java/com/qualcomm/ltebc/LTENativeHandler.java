/*
 * Entry points for messages and requests arriving from the MSP side, each forwarded to a Java
 * singleton. JSON messages go to LTEFileDeliveryServiceHelper, while activity, foreground, idle
 * and SIM PLMN queries go to LTEAppHelper. Runtime errors and warnings are only logged. The three
 * PLMN query methods return null when no LTEAppHelper instance exists, so their callers must
 * accept a null result.
 */
package com.qualcomm.ltebc;

import android.os.AsyncTask;
import android.util.Log;

public class LTENativeHandler
{
    private static final java.lang.String TAG = "LTE-Native Handler:";

    public LTENativeHandler () //constructor
    {}

    public void jmessageFromMSP (String jmessage){
        Log.i(TAG, "jmessageFromMSP : " + jmessage);
        LTEFileDeliveryServiceHelper.getInstance().processJsonMsg(jmessage);
    }

    public void jMSDCRuntimeError (int errorId)
    {
        // Not handled, only logged
        Log.i(TAG, "Legacy code not handled jMSDCRuntimeError is called with errorId " + errorId);
    }

    public void jMSDCWarningScenario (int WarningId)
    {
        //For now the logger will just log the warnings from MSP
        Log.i(TAG, "Legacy code not handled jMSDCWarningScenario is called with WarningId " + WarningId );
    }

    public void jactiveNotification()
    {
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        lteAppHelperObj.handleActiveNotification();
    }

    public void jSwitchToForeground (boolean switchToForegroundForFD)
    {
        Log.d(TAG, "jSwitchToForeground::switchToForegroundForFD-" + switchToForegroundForFD);
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        if (lteAppHelperObj != null) {
            // Maps the flag to a requester mode: true gives SRV_FG_START_MODE_FD_FR and false
            // gives SRV_FG_START_MODE_RR.
            int switchToForegroundRequester = (switchToForegroundForFD)
                    ? LTEAppHelper.SRV_FG_START_MODE_FD_FR : LTEAppHelper.SRV_FG_START_MODE_RR;
            lteAppHelperObj.handleSwitchToForeground(switchToForegroundRequester);
        }
    }

    public void jidleNotification (long nextWakeup, boolean useSetAlarmClock)
    {
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        if (lteAppHelperObj != null) {
            // The next wakeup is scheduled with nextWakeup and the alarm-clock flag passed through
            // unchanged, before the idle handling runs.
            lteAppHelperObj.scheduleNextWakeup(nextWakeup, useSetAlarmClock);
            lteAppHelperObj.handleIdleNotification();
        }
    }

    public String[] jgetListOfValidSIMPLMN()
    {
        Log.d(TAG,"jgetListOfValidSIMPLMN:");
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        if(lteAppHelperObj != null)
        {
            // Returns whatever array the helper produces, which may itself be null.
            return(lteAppHelperObj.handleGetListOfValidSIMPLMN());
        }
        return(null);
    }
    public String jgetDefaultVoiceCarrierSIMPLMN()
    {
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        if(lteAppHelperObj != null)
        {
            return(lteAppHelperObj.handleGetDefaultVoiceCarrierSIMPLMN());
        }
        return(null);
    }
    public String jgetDefaultDataCarrierSIMPLMN()
    {
        LTEAppHelper lteAppHelperObj = LTEAppHelper.getInstance();
        if(lteAppHelperObj != null)
        {
            return(lteAppHelperObj.handleGetDefaultDataCarrierSIMPLMN());
        }
        return(null);
    }

    /**
     * Background task whose body only logs; doInBackground returns null as its Void result and
     * ignores its String parameters.
     */
    private class HandleProcessRuntimeError extends AsyncTask <String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            Log.i(TAG, "Legacy code not handled  HandleProcessRuntimeError");
            return null;
        }
    }
}
