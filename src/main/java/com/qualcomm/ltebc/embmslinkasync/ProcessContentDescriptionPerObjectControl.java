package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessContentDescriptionPerObjectControl.
 *
 * AsyncTask for executing the contentDescriptionPerObjectControl function of
 * EmbmsLink Layer
 */
public class ProcessContentDescriptionPerObjectControl extends
        AsyncTask<Integer, Void, Void>
{

    /** The _tmgi. */
    private long _tmgi;

    /** The _per object content control. */
    private int _perObjectContentControl;

    /** The _per object status control. */
    private int _perObjectStatusControl;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process content description per object control.
     *
     * @param tmgi
     *            the tmgi
     * @param perObjectContentControl
     *            the per object content control
     * @param perObjectStatusControl
     *            the per object status control
     */
    public ProcessContentDescriptionPerObjectControl(long tmgi,
            int perObjectContentControl, int perObjectStatusControl)
    {
        // Both control values are stored as raw ints. Nothing here checks their range or gives
        // them meaning; they are only carried to the link layer.
        this._tmgi = tmgi;
        this._perObjectContentControl = perObjectContentControl;
        this._perObjectStatusControl = perObjectStatusControl;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Content control is passed before status control. Both are ints, so swapping them would
        // compile and send each value into the other's place.
        Log.d(TAG, "ProcessContentDescriptionPerObjectControl : doInBackground");
        LTEEmbmsLink.getInstance().jcontentDescriptionPerObjectControl(_tmgi,
                _perObjectContentControl, _perObjectStatusControl);
        return null;
    }

}
