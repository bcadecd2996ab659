/*
 * Runs as a started Android service that publishes itself as a singleton while alive and, on
 * request, promotes itself to the foreground with a notification. onCreate stores the instance
 * that getInstance returns, and onDestroy clears it along with the notification builder, so
 * getInstance yields null outside that window. A start intent with the action "wake_up_in_fg"
 * carries a mode extra that picks the notification title. createForegroundService builds the
 * channel and notification, takes the icon from the service's manifest meta-data and the app name
 * from shared preferences, then calls startForeground.
 */
package com.qualcomm.ltebc;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class LTERootService extends Service {

    /*=========================================================================
      Constants
    ===========================================================================*/
    public static final int NOTIFICATION_FOREGROUND_ID = 1;
    /**
     * Titles that createForegroundService picks by start mode; any other mode leaves the title
     * empty.
     */
    public static final String NOTIFICATION_TITLE_FD_FR = "Download in progress...";
    public static final String NOTIFICATION_TITLE_RR = "Synchronizing...";

    /*=========================================================================
      PrivateConstants
    ===========================================================================*/
    private static final String TAG = "LTE Root Service";
    /**
     * The builder must be created with this same id so that the notification posts to the channel
     * registered here.
     */
    private static final String channelId = "foregroundNotificationChannel";
    private static final CharSequence channelName = "EmbmsDownloadNotification";

    /*=========================================================================
      Data Types
    ===========================================================================*/
    public enum RootStartState {
        ROOT_NOT_STARTED,
        ROOT_STARTED
    }


    /*=========================================================================
      LTERootService Members
    ===========================================================================*/
    private static LTERootService _instance = null;
    /**
     * Created anew on each foreground start and nulled in onDestroy; getNotificationBuilder hands
     * out this same object, so it is null before the first foreground start and after destruction.
     */
    private NotificationCompat.Builder notificationBuilder = null;

    public LTERootService() {
    }

    /**
     * Get the singleton instance of LTERootService
     *
     * @return LTERootService instance
     */
    public static LTERootService getInstance() {
        // Logs instead of throwing when the service is not running, so callers must handle a null
        // return.
        if (_instance == null) {
            Log.e(TAG, "LTERootService instance is null");
        }
        return _instance;
    }

    /**
     * Registers the channel, builds the notification and enters the foreground under
     * NOTIFICATION_FOREGROUND_ID; each call replaces notificationBuilder. Calling it again reuses
     * the id, so the shown notification is replaced rather than duplicated.
     */
    private void createForegroundService(int foregroundServiceMode) {
        Context context = LTEApplication.getInstance().getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // NotificationChannel exists only from API 26, and notifications posted there need a
        // registered channel. Registering an existing id again does not add a second channel.
        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(channelName.toString());
        notificationManager.createNotificationChannel(channel);

        notificationBuilder = new NotificationCompat.Builder(context, channelId);

        // Stays 0 when the service has no meta-data, the key is absent or the lookup fails.
        int notificationIconRes = 0;
        PackageManager packageManager = context.getPackageManager();
        ComponentName cn = new ComponentName(this, getClass());

        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(cn, PackageManager.GET_META_DATA);

            if (serviceInfo.metaData != null) {
                notificationIconRes = serviceInfo.metaData.getInt("notify_icon", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing component is only logged, and the notification is built with the zero
            // icon.
            Log.i(TAG, "getServiceInfo");
        }

        // Cached in a static of LTEAppHelper after the first read. An unset preference becomes the
        // empty string, which is non-null, so later calls skip the read.
        if (LTEAppHelper.appName == null) {
            SharedPreferences sharedPref = context.getSharedPreferences("com.cysara.ltebc.ClientApp", Context.MODE_PRIVATE);
            LTEAppHelper.appName = sharedPref.getString("app_name", "");
        }

        String notificationTitle = "";
        if (foregroundServiceMode == LTEAppHelper.SRV_FG_START_MODE_FD_FR)
            notificationTitle = NOTIFICATION_TITLE_FD_FR;
        else if (foregroundServiceMode == LTEAppHelper.SRV_FG_START_MODE_RR)
            notificationTitle = NOTIFICATION_TITLE_RR;

        notificationBuilder
                .setSmallIcon(notificationIconRes)
                .setContentTitle(notificationTitle)
                .setContentText(LTEAppHelper.appName)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Log.i(TAG, "Show LTERootService FG notification, appName: " + LTEAppHelper.appName);

        // Must come after the builder is fully configured, since build() snapshots its state.
        startForeground(NOTIFICATION_FOREGROUND_ID, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind() called intent = " + intent);

        // The root service does not bind and only start.
        Log.e(TAG, "Bind not Supported on ROOT");
        // Returning null makes every bind attempt fail; clients reach the service only through
        // start intents.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind() called intent = " + intent);
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind() called intent = " + intent);
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");

        if ((intent != null) && (intent.getAction() != null) &&
                ("wake_up_in_fg".equals(intent.getAction()))) {
            Log.i(TAG,"createForegroundService");
            // A missing extra defaults to SRV_FG_START_MODE_NONE, which matches neither title
            // branch and gives an empty title.
            int srv_fg_start_mode = intent.getIntExtra("SRV_FG_START_MODE", LTEAppHelper.SRV_FG_START_MODE_NONE);
            createForegroundService(srv_fg_start_mode);
        }

        // Only the wake-up action leads to foreground promotion; any other or null intent is just
        // logged before the default start result is returned.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();
        // Set only after super.onCreate(), so getInstance keeps returning null until creation has
        // run.
        _instance = this;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Cleared first so that getInstance stops handing out a service that is being destroyed.
        _instance = null;
        notificationBuilder = null;
        super.onDestroy();
    }

    /*
    Returns the builder of the foreground notification, or null if none was created.
    */
    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

}
