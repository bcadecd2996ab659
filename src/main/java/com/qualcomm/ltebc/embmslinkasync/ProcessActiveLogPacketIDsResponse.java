package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessActiveLogPacketIDsResponse.
 *
 * AsyncTask for executing the activeLogPacketIDsResponse function of
 * EmbmsLink Layer
 */
public class ProcessActiveLogPacketIDsResponse extends
        AsyncTask<Integer, Void, Void>
{

    /** The _active log packet id list. */
    private int[] _activeLogPacketIdList;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process active log packet i ds response.
     *
     * @param activeLogPacketIdList
     *            the active log packet id list
     */
    public ProcessActiveLogPacketIDsResponse(int[] activeLogPacketIdList)
    {
        // The array is kept by reference, not copied. Any change the caller makes to it before the
        // task runs is what the link layer receives.
        this._activeLogPacketIdList = activeLogPacketIdList;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // The execute() arguments are ignored. A null list is forwarded as it is, since nothing
        // here checks it.
        Log.d(TAG, "ProcessActiveLogPacketIDsResponse : doInBackground");
        LTEEmbmsLink.getInstance()
                .jactiveLogPacketIDsResponse(_activeLogPacketIdList);
        return null;
    }

}
