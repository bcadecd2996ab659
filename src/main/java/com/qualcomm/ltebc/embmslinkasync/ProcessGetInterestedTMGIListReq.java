package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessGetInterestedTMGIListReq.
 *
 * AsyncTask for executing the getInterestedTMGIListRequest function of
 * EmbmsLink Layer
 */
public class ProcessGetInterestedTMGIListReq extends AsyncTask<Integer, Void, Void>
{

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /*
     * (non-Javadoc)
     * 
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // Takes no input. The task only issues the request off the main thread, and the execute()
        // arguments are ignored.
        Log.d(TAG, "ProcessGetInterestedTMGIListReq : doInBackground");
        LTEEmbmsLink.getInstance().jgetInterestedTMGIListRequest();
        return null;
    }
}
