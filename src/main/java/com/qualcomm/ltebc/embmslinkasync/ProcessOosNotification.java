package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessOosNotification.
 *
 * AsyncTask for executing the oosNotification function of EmbmsLink Layer
 */
public class ProcessOosNotification extends AsyncTask<Integer, Void, Void>
{

    /** The _reason. */
    private int _reason;

    /** The _tmgi. */
    private long[] _tmgi;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process oos notification.
     *
     * @param reason
     *            the reason
     * @param tmgis
     *            the tmgis
     */
    public ProcessOosNotification(int reason, long[] tmgis)
    {
        // The reason code and the TMGI array are stored as given. The array is not copied and may
        // be null or empty.
        this._reason = reason;
        this._tmgi = tmgis;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Forwarded unchanged on a background thread. This task does not touch roaming monitoring.
        Log.d(TAG, "ProcessOosNotification : doInBackground");
        LTEEmbmsLink.getInstance().joosNotification(_reason, _tmgi);
        return null;
    }

}
