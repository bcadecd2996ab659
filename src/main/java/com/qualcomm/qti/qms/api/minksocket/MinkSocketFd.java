package com.qualcomm.qti.qms.api.minksocket;

import android.content.Context;

import com.qualcomm.qti.qms.api.mink.IMinkObject;

/**
 * Interface to be used to request (and manage) mink-sock-service objects. This class
 * is responsible for sourcing the mink-sock-service, requesting the file descriptor,
 * validation of the file descriptor, and binding of the opener to a mink MinkObject.
 */
public class MinkSocketFd extends MinkSocketFdInternals {

  /**
   * OBJECT_INVALID is reported when the service returns no descriptor or the native check rejects
   * it. REMOTE_ERROR is reported when the request call throws RemoteException.
   */
  public enum ConnectionError {
    OBJECT_INVALID,
    REMOTE_ERROR,
    UNKNOWN
  };

  /**
   * onDisconnect can come from an explicit disconnect() or from the service connection being lost.
   */
  public interface ConnectionListener {
    void onConnect(IMinkObject obj);

    void onConnectionError(ConnectionError err);

    void onDisconnect();
  }

  /**
   * Creates a client for connecting to the service, requesting/validating
   * the file descriptor, binding to an IMinkObject
   *
   * @param context Application context of requesting client
   * @param fd_name Requested name of remote mink-sock-service file descriptor entity
   * @param client_listener Class that implements the ConnectionListener interface
   */
  public MinkSocketFd(Context context, String fd_name, ConnectionListener client_listener) {
    super(context, fd_name, client_listener);
  }

  /**
   * Creates a client for connecting to the service, requesting/validating
   * the file descriptor, binding to an IMinkObject
   *
   * @param context Application context of requesting client
   * @param client_listener Class that implements the ConnectionListener interface
   */
  public MinkSocketFd(Context context, ConnectionListener client_listener) {
    // A null name is passed unchanged to the service's request call.
    super(context, null, client_listener);
  }

  /**
   * Querys whether the mink-sock-service is actively connected.
   *
   * @return True if connected to the service, false otherwise
   */
  public boolean isConnected() {
    return super.isConnected();
  }

  /**
   * Attempts to bind the requesting client to activate the service's connection to the other side
   * as well as obtaining a mink object.
   *
   * @return True if bind to bind/connect was successful
   */
  public boolean connect() {
    // True only means binding has started. The mink object arrives later through onConnect.
    return super.connect();
  }

  /**
   * Unbind the mink-sock-service and its mink object and remove it from the requesting client
   * process' resources.
   */
  public void disconnect() {
    super.disconnect();
  }
}
