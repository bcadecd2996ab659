package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessAvailableTMGIListNotification.
 *
 * AsyncTask for executing the availableTMGIListNotification function of
 * EmbmsLink Layer
 */
public class ProcessAvailableTMGIListNotification extends
        AsyncTask<Integer, Void, Void>
{

    /** The _tmgi. */
    private long[] _tmgi;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process available tmgi list notification.
     *
     * @param tmgi
     *            the tmgi
     */
    public ProcessAvailableTMGIListNotification(long tmgi[])
    {
        // Stores a reference to the caller's array rather than a copy, so any change made to it
        // before the task runs is forwarded.
        this._tmgi = tmgi;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Forwarded from a background thread exactly as stored, and the execute() arguments play
        // no part.
        Log.d(TAG, "ProcessAvailableTMGIListNotification : doInBackground");
        LTEEmbmsLink.getInstance().javailableTMGIListNotification(_tmgi);
        return null;
    }
}
