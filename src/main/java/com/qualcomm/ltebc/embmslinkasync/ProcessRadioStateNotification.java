package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEAppHelper;
import com.qualcomm.ltebc.LTEQMILinkBase;

/**
 * The Class ProcessRadioStateNotification.
 *
 * AsyncTask that starts or stops roaming monitoring on a radio state
 * notification
 */
public class ProcessRadioStateNotification extends AsyncTask<Integer, Void, Void>
{

    /** The _state. */
    private int _state;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process radio state notification.
     *
     * @param state
     *            the state
     */
    public ProcessRadioStateNotification(int state)
    {
        // Any int is accepted, but only 0 and 1 have an effect in doInBackground.
        this._state = state;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Nothing from this task is forwarded to the link layer; it only drives roaming
        // monitoring.
        Log.d(TAG, "ProcessRadioStateNotification : doInBackground " + _state);

        // State 0 starts roaming monitoring and state 1 shuts it down, whereas
        // ProcessEnableResponse uses 2 to shut it down. Any other state, such as 2, does nothing
        // here.
        if (LTEQMILinkBase.RADIO_AVAILABLE == this._state)
        {
            LTEAppHelper.getInstance().initiateRoamingMonitoring();
        } else if (LTEQMILinkBase.RADIO_UNAVAILABLE == this._state)
        {
            LTEAppHelper.getInstance().shutDownRoamingMonitoring();
        }

        return null;
    }

}
