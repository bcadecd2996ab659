package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessReconnectedToEmbmsService.
 *
 * AsyncTask for executing the reconnectedToEmbmsService function of EmbmsLink
 * Layer
 */
public class ProcessReconnectedToEmbmsService extends AsyncTask<Integer, Void, Void>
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
        // Takes no input. It only issues the reconnected call from a background thread, ignoring
        // the execute() arguments.
        Log.d(TAG, "ProcessReconnectedToEmbmsService : doInBackground");
        LTEEmbmsLink.getInstance().jreconnectedToEmbmsService();
        return null;
    }
}
