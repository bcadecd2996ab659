package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEAppHelper;
import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessEnableResponse.
 *
 * AsyncTask for executing the enableResponse function of EmbmsLink Layer
 */
public class ProcessEnableResponse extends AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The _data. */
    private String _data;

    /** The _if index. */
    private int _ifIndex;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process enable response.
     *
     * @param responseCode
     *            the response code
     * @param data
     *            the data
     * @param ifIndex
     *            the if index
     */
    public ProcessEnableResponse(int responseCode, String data, int ifIndex)
    {
        // data is passed through without a null check.
        this._responseCode = responseCode;
        this._data = data;
        this._ifIndex = ifIndex;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Runs on a background thread, so the roaming monitoring calls below also run off the main
        // thread.
        Log.d(TAG, "ProcessEnableResponse : doInBackground " + _responseCode);

        // Start or stop roaming monitoring depending on the response code
        if (LTEEmbmsLink.SUCCESS == this._responseCode)
        {
            // Only code 0 starts monitoring and only code 2 stops it. Any other code, such as 1,
            // leaves monitoring as it was.
            LTEAppHelper.getInstance().initiateRoamingMonitoring();
        } else if (LTEEmbmsLink.ERROR_RADIO_UNAVAILABLE == this._responseCode)
        {
            LTEAppHelper.getInstance().shutDownRoamingMonitoring();
        }

        // Forwarded only after the monitoring call above has returned. Moving it earlier would let
        // the link layer see the response before monitoring is started or stopped.
        LTEEmbmsLink.getInstance().jenableResponse(_responseCode, _data,
                _ifIndex);
        return null;
    }
}
