package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessActiveTMGIListNotification.
 *
 * AsyncTask for executing the activeTMGIListNotification function of
 * EmbmsLink Layer
 */
public class ProcessActiveTMGIListNotification extends AsyncTask<Integer, Void, Void>
{

    /** The _tmgi. */
    private long[] _tmgi;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process active tmgi list notification.
     *
     * @param tmgi
     *            the tmgi
     */
    public ProcessActiveTMGIListNotification(long tmgi[])
    {
        // Keeps the caller's array itself, so writes to it made before the background run are
        // visible to the link layer.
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
        // No null or empty check is made here, and the list is passed through unchanged.
        Log.d(TAG, "ProcessActiveTMGIListNotification : doInBackground");
        LTEEmbmsLink.getInstance().jactiveTMGIListNotification(_tmgi);
        return null;
    }
}
