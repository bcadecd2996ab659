package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessDeactivateTMGIResponse.
 *
 * AsyncTask for executing the deactivateTMGIResponse function of EmbmsLink
 * Layer
 */
public class ProcessDeactivateTMGIResponse extends
        AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The _tmgi. */
    private long _tmgi;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process deactivate tmgi response.
     *
     * @param responseCode
     *            the response code
     * @param tmgi
     *            the tmgi
     */
    public ProcessDeactivateTMGIResponse(int responseCode, long tmgi)
    {
        // The response code is kept as it is. Unlike ProcessEnableResponse, no code value triggers
        // any side effect here.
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
        // Forwards the code and TMGI from a background thread, and the execute() arguments are
        // ignored.
        Log.d(TAG, "ProcessDeactivateTMGIResponse : doInBackground");
        LTEEmbmsLink.getInstance().jdeactivateTMGIResponse(_responseCode, _tmgi);
        return null;
    }

}
