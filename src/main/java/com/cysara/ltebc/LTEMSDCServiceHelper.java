/*
 * Holds the single process-wide state behind the MSDC service: one LTEMSDCServiceImpl that shares
 * a clients database with this helper, the binder given to clients, and a shutdown timer. The
 * service's lifecycle callbacks forward here. Create initialises the impl, each start command
 * stores the intent later used to stop the service, and destroy deinitialises the impl and clears
 * the client map. The binder's register, deregister and addSA calls go straight to the impl. When
 * clients unbind, the service stops after shutDownTimerValue minutes, or at once when that value
 * is 0. A new bind or rebind cancels the pending timer.
 */
package com.cysara.ltebc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.ltebc.LTEAppHelper;
import com.qualcomm.ltebc.LTEApplication;
import com.qualcomm.ltebc.LTEClientsDB;

import java.util.Map;

/**
 * Singleton Class
 */
public class LTEMSDCServiceHelper {

    private static final String TAG = "LTE Service";

    /**
     * Created eagerly when the class loads, so the initialiser block below runs once and every
     * getInstance caller shares one impl and one client map.
     */
    private static LTEMSDCServiceHelper ourInstance = new LTEMSDCServiceHelper();

    private LTEMSDCServiceHelper() {
    }

    public LTEMSDCServiceImpl getMSDCServiceImpl() {
        return msdcServiceImpl;
    }

    /**
     * Converts minutes to milliseconds. A shutDownTimerValue of 5 gives 5 * 60000 = 300000 ms.
     */
    private long CONVERT_TO_MILLI_SECS = 60 * 1000;
    private CountDownTimer shutDownTimerTask = null;
    private Intent lteMSDCServiceIntent = null;
    private LTEClientsDB<ILTEMSDCServiceCallback, Void> clientsDB = new LTEClientsDB<>();
    private Map<String, LTEClientsDB.MbmsAppInfo<ILTEMSDCServiceCallback, Void>> mbmsAppInfoMap;
    private LTEMSDCServiceImpl msdcServiceImpl;

    {
        // The map is the one owned by clientsDB, which the impl also uses, so clearing it in
        // serviceOnDestroy empties the impl's view as well.
        mbmsAppInfoMap = clientsDB.mbmsAppInfoMap;
        msdcServiceImpl = new LTEMSDCServiceImpl(clientsDB);
    }

    /**
     * return singleton instance
     *
     * @return ourInstance
     */
    public static LTEMSDCServiceHelper getInstance() {
        return ourInstance;
    }

    public void serviceOnCreate() {
        msdcServiceImpl.init();
    }

    public void serviceStartCommand(Intent msdcIntent, int flags, int startId) {
        // Kept only so serviceStopSelf can stop the service. If the service was only bound and
        // never started, this stays null and serviceStopSelf does nothing.
        lteMSDCServiceIntent = msdcIntent;
    }

    public void serviceOnDestroy() {
        msdcServiceImpl.deinit();
        // Locks the same map object the impl locks, so the clear cannot interleave with an
        // initialize or cleanup that is in progress.
        synchronized (mbmsAppInfoMap) {
            mbmsAppInfoMap.clear();
        }
    }

    /**
     * register ignores the status that initialize returns and always answers 0, as deregister
     * does. addSA passes the impl's result back to the client unchanged.
     */
    public final ILTEMSDCService.Stub msdcServiceBinder = new ILTEMSDCService.Stub() {

        @Override
        public int register(ILTEMSDCServiceCallback callback) throws RemoteException {
            Log.i(TAG, "register");
            getMSDCServiceImpl().initialize(callback);
            return 0;
        }

        @Override
        public int deregister() throws RemoteException {
            Log.i(TAG, "deregister");
            getMSDCServiceImpl().dispose();
            return 0;
        }

        @Override
        public int addSA(String content) throws RemoteException {
            Log.i(TAG, "addSA");
            return getMSDCServiceImpl().addSA(content);
        }
    };

    /**
     * Method called on Service Stop
     */
    public void serviceStopSelf() {
        Log.d(TAG, "In serviceStopSelf for msdc service");
        if (lteMSDCServiceIntent != null) {
            try {
                Log.d(TAG, "Calling stopService for MSDC Service");
                LTEApplication.getInstance().getApplicationContext().stopService(lteMSDCServiceIntent);
            } catch (SecurityException ex) {
                Log.e(TAG, "SecurityException e = " + ex.toString());
            }
        }
    }

    /**
     * Runs on bind and rebind, so a client that returns before the timer ends keeps the service
     * alive. The field is reset to null, so a second call only logs.
     */
    public void cancelShutdownTimer() {
        if (shutDownTimerTask != null) {
            Log.i(TAG, "shutDownTimerTask is cancelled");
            shutDownTimerTask.cancel();
            shutDownTimerTask = null;
        } else {
            Log.i(TAG, "shutDownTimerTask is null");
        }
    }

    public void initShutdowntimer() {
        // A value of 0 means no grace period, and the service is stopped right away. Any other
        // value starts ShutDownTask, which builds the timer.
        if (LTEAppHelper.getInstance().shutDownTimerValue != 0) {
            ShutDownTask task = new ShutDownTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.e(TAG, "initShutdowntimer : sKeepAlive is 0 and shut down timer task starts ");
        } else {
            Log.e(TAG, "initShutdowntimer : stopself() ");
            serviceStopSelf();
        }
    }

    /**
     * The timer is created in onPreExecute, which AsyncTask runs on the thread that called
     * executeOnExecutor. doInBackground only logs, so the task exists just to start the timer from
     * that thread.
     */
    private class ShutDownTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "onPreExecute() shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            // Ticks every 1000 ms, but onTick is empty; only onFinish acts. For example,
            // shutDownTimerValue 2 gives 2 * 60000 = 120000 ms before the stop.
            shutDownTimerTask = new CountDownTimer((long) (LTEAppHelper.getInstance().shutDownTimerValue * CONVERT_TO_MILLI_SECS), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    Log.e(TAG, "ShutDownTask : shut down timer finish ,");
                    serviceStopSelf();
                }
            };

            // The field is assigned before start, so cancelShutdownTimer can find and cancel this
            // timer.
            shutDownTimerTask.start();
            Log.e(TAG, "ShutDownTask : timer is started ");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Log.e(TAG, "doInBackground :  shutDownTimer  :" + LTEAppHelper.getInstance().shutDownTimerValue);
            return null;
        }
    }

    public void sendAddServiceAnnouncementStatus(AddServiceAnnouncementStatus addServiceAnnouncementStatus) {
        // Entry point for add-SA replies that arrive outside a binder call. The impl routes each
        // reply to the client's callback by the app instance id inside it.
        msdcServiceImpl.sendAddServiceAnnouncementStatus(addServiceAnnouncementStatus);
    }
}
