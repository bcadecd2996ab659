package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessCellGlobalIdNotification.
 *
 * AsyncTask for executing the cellGlobalIdNotification function of EmbmsLink
 * Layer
 */
public class ProcessCellGlobalIdNotification extends
        AsyncTask<Integer, Void, Void>
{

    /** The _mcc. */
    private String _mcc;

    /** The _mnc. */
    private String _mnc;

    /** The _cell id. */
    private String _cellId;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process cell global id notification.
     *
     * @param mcc
     *            the mcc
     * @param mnc
     *            the mnc
     * @param cellId
     *            the cell id
     */
    public ProcessCellGlobalIdNotification(String mcc, String mnc, String cellId)
    {
        // The three strings are kept as given, including null or empty values. No parsing or
        // validation happens here.
        this._mcc = mcc;
        this._mnc = mnc;
        this._cellId = cellId;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Passed in the order mcc, mnc, cell id. All three are Strings, so swapping them would
        // compile and go unnoticed.
        Log.d(TAG, "ProcessCellGlobalIdNotification : doInBackground");
        LTEEmbmsLink.getInstance().jcellGlobalIdNotification(_mcc, _mnc,
                _cellId);
        return null;
    }

}
