package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessSignalStrengthResponse.
 *
 * AsyncTask for executing the signalStrengthResponse function of EmbmsLink
 * Layer
 */
public class ProcessSignalStrengthResponse extends
        AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The _mbsf n_ area_ id. */
    private int[] _MBSFN_Area_ID;

    /** The _snr. */
    private float[] _SNR;

    /** The _excess snr. */
    private float[] _excessSNR;

    /** The _number of tmg iper mbsf n. */
    private int[] _numberOfTMGIperMBSFN;

    /** The _ activ e_ tmg i_ list. */
    private long[] _ActiveTMGIList;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process signal strength response.
     *
     * @param responseCode
     *            the response code
     * @param MBSFN_Area_ID
     *            the mbsf n_ area_ id
     * @param SNR
     *            the snr
     * @param excessSNR
     *            the excess snr
     * @param numberOfTMGIperMBSFN
     *            the number of tmg iper mbsf n
     * @param ActiveTMGIList
     *            the active tmgi list
     */
    public ProcessSignalStrengthResponse(int responseCode,
            int[] MBSFN_Area_ID, float[] SNR, float[] excessSNR,
            int[] numberOfTMGIperMBSFN, long[] ActiveTMGIList)
    {
        // All five arrays are stored by reference, without copies, null checks or length checks.
        // Nothing here relates their lengths to each other.
        this._responseCode = responseCode;
        this._MBSFN_Area_ID = MBSFN_Area_ID;
        this._SNR = SNR;
        this._excessSNR = excessSNR;
        this._numberOfTMGIperMBSFN = numberOfTMGIperMBSFN;
        this._ActiveTMGIList = ActiveTMGIList;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Arguments go in constructor order. SNR and excessSNR are both float[], and MBSFN_Area_ID
        // and numberOfTMGIperMBSFN are both int[], so swapping either pair would compile without
        // complaint.
        Log.d(TAG, "ProcessSignalStrengthResponse : doInBackground");
        LTEEmbmsLink.getInstance().jsignalStrengthResponse(_responseCode,
                _MBSFN_Area_ID, _SNR, _excessSNR, _numberOfTMGIperMBSFN,
                _ActiveTMGIList);
        return null;
    }

}
