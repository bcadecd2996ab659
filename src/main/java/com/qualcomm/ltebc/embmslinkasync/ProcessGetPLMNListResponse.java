package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessGetPLMNListResponse.
 *
 * AsyncTask for executing the getPLMNListResponse function of EmbmsLink
 * Layer
 */
public class ProcessGetPLMNListResponse extends AsyncTask<Integer, Void, Void>
{

    /** The _mcc. */
    private String[] _mcc;

    /** The _mnc. */
    private String[] _mnc;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process get plmn list response.
     *
     * @param MCC
     *            the mcc
     * @param MNC
     *            the mnc
     */
    public ProcessGetPLMNListResponse(String[] MCC, String[] MNC)
    {
        // Both arrays are stored by reference. Nothing here checks that they are non-null or of
        // equal length.
        this._mcc = MCC;
        this._mnc = MNC;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // The MCC and MNC arrays are forwarded in that order and unchanged. Both are String[], so
        // a swap would still compile.
        Log.d(TAG, "ProcessGetPLMNListResponse : doInBackground");
        LTEEmbmsLink.getInstance().jgetPLMNListResponse(_mcc, _mnc);
        return null;
    }

}
