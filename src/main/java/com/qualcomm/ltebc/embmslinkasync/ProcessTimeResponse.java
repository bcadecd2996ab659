package com.qualcomm.ltebc.embmslinkasync;

import android.os.AsyncTask;
import android.util.Log;

import com.qualcomm.ltebc.LTEEmbmsLink;

/**
 * The Class ProcessTimeResponse.
 *
 * AsyncTask for executing the timeResponse function of EmbmsLink Layer
 */
public class ProcessTimeResponse extends AsyncTask<Integer, Void, Void>
{

    /** The _response code. */
    private int _responseCode;

    /** The _time seconds. */
    private long _timeSeconds;

    /** The _time nano seconds. */
    private long _timeNanoSeconds;

    /** The _additional info. */
    private boolean _additionalInfo;

    /** The _day light saving. */
    private boolean _dayLightSaving;

    /** The _leap seconds. */
    private int _leapSeconds;

    /** The _local time offset. */
    private long _localTimeOffset;

    /** The Constant TAG. */
    private static final String TAG = "LTE Embms Link";

    /**
     * Instantiates a new process time response.
     *
     * @param responseCode
     *            the response code
     * @param timeSeconds
     *            the time seconds
     * @param timeNanoSeconds
     *            the time nano seconds
     * @param additionalInfo
     *            the additional info
     * @param dayLightSaving
     *            the day light saving
     * @param leapSeconds
     *            the leap seconds
     * @param localTimeOffset
     *            the local time offset
     */
    public ProcessTimeResponse(int responseCode, long timeSeconds,
            long timeNanoSeconds, boolean additionalInfo,
            boolean dayLightSaving, int leapSeconds, long localTimeOffset)
    {
        // Seconds and nanoseconds are kept as two separate longs with no normalisation. A
        // nanosecond value of 1500000000 is passed through as it is, not folded into an extra
        // second.
        this._responseCode = responseCode;
        this._timeSeconds = timeSeconds;
        this._timeNanoSeconds = timeNanoSeconds;
        this._additionalInfo = additionalInfo;
        this._dayLightSaving = dayLightSaving;
        this._leapSeconds = leapSeconds;
        this._localTimeOffset = localTimeOffset;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Void doInBackground(Integer... params)
    {
        // All seven values are forwarded in constructor order. The two booleans sit side by side,
        // so swapping them would compile. leapSeconds is an int and would silently widen if moved
        // into one of the long places.
        Log.d(TAG, "ProcessTimeResponse : doInBackground");
        LTEEmbmsLink.getInstance().jtimeResponse(_responseCode, _timeSeconds,
                _timeNanoSeconds, _additionalInfo, _dayLightSaving,
                _leapSeconds, _localTimeOffset);
        return null;
    }

}
