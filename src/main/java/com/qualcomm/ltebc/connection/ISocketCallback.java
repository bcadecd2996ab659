package com.qualcomm.ltebc.connection;

/**
 * Events of one MSI connection, reported by ConnectionManager to the helper that opened it.
 */
public interface ISocketCallback {

    void timeout();

    void close_socket();

    void disconnected();

    void connected();

    void receivedData(String data);

    void datasend();
}
