package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessBroadcastCoverageNotification.
 *
 * AsyncTask for executing the broadcastCoverageNotification function of
 * EmbmsLink Layer
 */
public class ProcessBroadcastCoverageNotification extends
        AsyncTask<Integer, Void, Void>
{

    /** The _state. */
    private int _state;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process broadcast coverage notification.
     *
     * @param state
     *            the state
     */
    public ProcessBroadcastCoverageNotification(int state)
    {
        // The state is stored without a range check, so any int is accepted.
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
        // Unlike ProcessRadioStateNotification, this task does not touch roaming monitoring. It
        // only forwards the state to the link layer.
        Log.d(TAG, "ProcessBroadcastCoverageNotification : doInBackground");
        LTEEmbmsLink.getInstance().jbroadcastCoverageNotification(_state);
        return null;
    }

}
