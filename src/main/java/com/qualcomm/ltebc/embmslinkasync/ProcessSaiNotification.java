package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessSaiNotification.
 *
 * AsyncTask for executing the saiNotification function of EmbmsLink Layer
 */
public class ProcessSaiNotification extends AsyncTask<Integer, Void, Void>
{

    /** The _camped sai list. */
    private int[] _campedSAIList;

    /** The _numberofsai per group. */
    private int[] _numberofSAIperGroup;

    /** The _available sai list. */
    private int[] _availableSAIList;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process sai notification.
     *
     * @param campedSAIList
     *            the comped sai list
     * @param numberofSAIperGroup
     *            the numberofsai per group
     * @param availableSAIList
     *            the available sai list
     */
    public ProcessSaiNotification(int[] campedSAIList,
            int[] numberofSAIperGroup, int[] availableSAIList)
    {
        // The three arrays are kept by reference, not copied. No null check or length check ties
        // them together here.
        this._campedSAIList = campedSAIList;
        this._numberofSAIperGroup = numberofSAIperGroup;
        this._availableSAIList = availableSAIList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Order is camped list, per-group counts, then available list. All three are int[], so a
        // swap would compile and pass the wrong array into each place.
        Log.d(TAG, "ProcessSaiNotification : doInBackground");
        LTEEmbmsLink.getInstance().jsaiNotification(_campedSAIList,
                _numberofSAIperGroup, _availableSAIList);
        return null;
    }

}
