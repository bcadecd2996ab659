package com.qualcomm.qti.qms.api.minksocket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.qualcomm.qti.qms.api.mink.CMinkObject;

/**
 * Interface to be used to request (and manage) mink-sock-service objects. This class
 * is responsible for sourcing the mink-sock-service, requesting the file descriptor,
 * validation of the file descriptor, and binding of the opener to a mink MinkObject.
 */
public class MinkSocketFdInternals {
  private static final String LOGTAG = "MinkSocketFd";

  private Context mClient = null;
  private MinkSocketFd.ConnectionListener mClientListener = null;
  private IMinkSocketFd mService = null;
  private String ACTION = "com.qualcomm.qti.qms.service.trustzoneaccess.TZAccessService";
  private String PACKAGE = "com.qualcomm.qti.qms.service.trustzoneaccess";
  private String mRemoteSocket = null;
  private ParcelFileDescriptor mFd = null;
  /**
   * Passed to the service's request call, and element 0 then becomes the native opener handle. It
   * starts at -1.
   */
  private int[] mOpenerHandle = new int[] {-1};
  private boolean mIsBound = false;

  static {
    try {
      System.loadLibrary("mink-sock-native-api");
    } catch (UnsatisfiedLinkError ule) {
      Log.e(LOGTAG, "couldn't load sdk lib");
    }
  }

  /**
   * Creates a client for connecting to the service, requesting/validating
   * the file descriptor, binding to an IMinkObject
   *
   * @param context Application context of requesting client
   * @param fd_name Requested name of remote mink-sock-service file descriptor entity
   * @param client_listener Class that implements the ConnectionListener interface
   */
  public MinkSocketFdInternals(
      Context context, String fd_name, MinkSocketFd.ConnectionListener client_listener) {
    this.mClient = context;
    this.mClientListener = client_listener;
    this.mRemoteSocket = fd_name;
  }

  /**
   * Sets the intent action and package used to bind the mink-sock-service.
   *
   * @param action MinkSocketService intent action
   * @param pkg MinkSocketService package
   */
  public void overrideIntentParams(String action, String pkg) {
    this.ACTION = action;
    this.PACKAGE = pkg;
  }

  /**
   * Querys whether the mink-sock-service is actively connected.
   *
   * @return True if connected to the service, false otherwise
   */
  protected boolean isConnected() {
    return (this.mService != null);
  }

  /**
   * Querys whether the requesting client is currently bound to mink-sock-service
   *
   * @return True if currently bound to mink-sock-service, false otherwise
   */
  protected boolean isBound() {
    return this.mIsBound;
  }

  /**
   * Updates the bind state of mink-sk-fd
   *
   * @param state True/False
   */
  protected void setBound(boolean state) {
    this.mIsBound = state;
  }

  /**
   * Attempts to bind the requesting client to activate the service's connection to the other side
   * as well as obtaining a mink object.
   *
   * @return True if bind to bind/connect was successful
   */
  protected boolean connect() {
    // Drop any earlier binding of the same ServiceConnection before binding again.
    if (isBound()) {
      this.mClient.unbindService(mServiceConnection);
    }
    Intent serviceIntent = new Intent(ACTION);
    // Setting the package makes the intent explicit, which bindService requires.
    serviceIntent.setPackage(PACKAGE);
    // bindService is asynchronous. The descriptor and mink object are obtained later in
    // onServiceConnected.
    setBound(this.mClient.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE));
    return isBound();
  }

  /**
   * Unbind the mink-sock-service and its mink object and remove it from the requesting client
   * process' resources.
   */
  protected void disconnect() {
    if (isBound()) {
      this.mClient.unbindService(mServiceConnection);
    }
    setBound(false);
    // The listener is told even when nothing was bound. mService is cleared only after the
    // callback, so isConnected() is still true inside onDisconnect.
    this.mClientListener.onDisconnect();
    this.mService = null;
  }

  /**
   * Manages connection events to/from mink-sock-service.
   */
  private final ServiceConnection mServiceConnection =
      new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
          Log.i(LOGTAG, "connected");
          try {
            // mService is set before the request, so isConnected() stays true even if the request
            // throws or the descriptor is rejected.
            mService = IMinkSocketFd.Stub.asInterface(service);
            mFd = mService.request(mRemoteSocket, mOpenerHandle);

            if ((mFd != null) && (nativeCheckFd(mFd.getFd()))) {
              // detachFd hands ownership of the descriptor to the native opener, so mFd no longer
              // closes it.
              CMinkObject o =
                  nativeGetMinkOpener(mFd.detachFd(), mOpenerHandle[0]);
              mClientListener.onConnect(o);
            } else {
              mClientListener.onConnectionError(MinkSocketFd.ConnectionError.OBJECT_INVALID);
            }
          } catch (RemoteException e) {
            mClientListener.onConnectionError(MinkSocketFd.ConnectionError.REMOTE_ERROR);
            Log.e(LOGTAG, "Unable to get socket: " + e.getMessage());
          }
        }

        public void onServiceDisconnected(ComponentName className) {
          Log.i(LOGTAG, "disconnected");
          // Same order as disconnect(): the listener is called before mService is cleared.
          mClientListener.onDisconnect();
          mService = null;
        }
      };

  private native boolean nativeCheckFd(int fd);

  private native CMinkObject nativeGetMinkOpener(int fd, int handle);
}
