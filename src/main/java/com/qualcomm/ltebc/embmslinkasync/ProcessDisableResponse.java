package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessDisableResponse.
 *
 * AsyncTask for executing the disableResponse function of EmbmsLink Layer
 */
public class ProcessDisableResponse extends AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process disable response.
     *
     * @param responseCode
     *            the response code
     */
    public ProcessDisableResponse(int responseCode)
    {
        // Any response code is accepted and stored unchanged.
        this._responseCode = responseCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Only forwards the code. A disable response does not stop roaming monitoring here, unlike
        // an enable response with code 2.
        Log.d(TAG, "ProcessDisableResponse : doInBackground");
        LTEEmbmsLink.getInstance().jdisableResponse(_responseCode);
        return null;
    }

}
