package standin;

import android.os.Handler;
import android.os.IHwBinder;
import android.os.Looper;

import vendor.qti.hardware.embmssl.V1_1.IEmbms;
import vendor.qti.hardware.embmssl.V1_1.IEmbmsIndication;
import vendor.qti.hardware.embmssl.V1_1.IEmbmsResponse;

/**
 * Stand-in for the modem's eMBMS service "embmsslServer0" (a device), speaking HIDL 1.1.
 * After setCallback it reports its radio state by itself (0, available, unless told otherwise);
 * it answers the E911 request with its E911 state (0, out) and the current-RAT request with its
 * RAT (0, not NR-SA). Answers are posted to the caller's looper, so they arrive after the request
 * has returned, as the modem's indications do. setRadioState and setE911State change the state
 * and, once a callback is set, report the change as the modem would.
 */
public class ModemStandIn implements IEmbms {

    private static ModemStandIn sInstance = null;

    private int radioState = 0;
    private int e911State = 0;
    private int currentRat = 0;
    private IEmbmsIndication indication = null;
    private IHwBinder.DeathRecipient deathRecipient = null;

    public static synchronized ModemStandIn getInstance() {
        if (sInstance == null) {
            sInstance = new ModemStandIn();
        }
        return sInstance;
    }

    @Override
    public synchronized boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        deathRecipient = recipient;
        return true;
    }

    @Override
    public synchronized boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        if (deathRecipient != recipient) {
            return false;
        }
        deathRecipient = null;
        return true;
    }

    public synchronized IHwBinder.DeathRecipient getDeathRecipient() {
        return deathRecipient;
    }

    @Override
    public synchronized void setCallback(IEmbmsResponse response, IEmbmsIndication indication) {
        this.indication = indication;
        final int state = radioState;
        answer(() -> indication.embmsHidlRadioStateInd(state));
    }

    @Override
    public synchronized void embmsHidlGetE911StateReq(int debugTraceId) {
        final IEmbmsIndication ind = indication;
        final int state = e911State;
        answer(() -> ind.embmsHidlE911RespInd(state));
    }

    @Override
    public synchronized void embmsHidlGetCurrentRatReq(int debugTraceId) {
        final IEmbmsIndication ind = indication;
        final int rat = currentRat;
        answer(() -> ind.embmsHidlCurrentRatRespInd(rat));
    }

    /** 0: radio available, 1: unavailable. */
    public synchronized void setRadioState(int state) {
        radioState = state;
        final IEmbmsIndication ind = indication;
        if (ind != null) {
            new Thread(() -> ind.embmsHidlRadioStateInd(state)).start();
        }
    }

    /** 0: E911 out, 1: in. */
    public synchronized void setE911State(int state) {
        e911State = state;
        final IEmbmsIndication ind = indication;
        if (ind != null) {
            new Thread(() -> ind.embmsHidlE911RespInd(state)).start();
        }
    }

    private void answer(Runnable indicationCall) {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            new Handler(looper).post(indicationCall);
        } else {
            new Thread(indicationCall).start();
        }
    }
}
