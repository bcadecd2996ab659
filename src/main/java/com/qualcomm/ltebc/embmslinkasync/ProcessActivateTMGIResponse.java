package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessActivateTMGIResponse.
 *
 * AsyncTask for executing the activateTMGIResponse function of EmbmsLink Layer
 */
public class ProcessActivateTMGIResponse extends AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The _tmgi. */
    private long _tmgi;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process activate tmgi response.
     *
     * @param responseCode
     *            the response code
     * @param tmgi
     *            the tmgi
     */
    public ProcessActivateTMGIResponse(int responseCode, long tmgi)
    {
        // Only stores the values. Nothing reaches the link layer until the task is executed, and
        // an AsyncTask instance can be executed just once.
        this._responseCode = responseCode;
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
        // Runs on a background thread. Any values given to execute() are ignored, and the stored
        // fields are forwarded unchanged.
        Log.d(TAG, "ProcessActivateTMGIResponse : doInBackground");
        LTEEmbmsLink.getInstance().jactivateTMGIResponse(_responseCode, _tmgi);
        return null;
    }

}
