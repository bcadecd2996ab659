/*
 * Keeps non-blocking TCP connections, keyed by string identifiers, on one shared NIO selector.
 * connect and close run as tasks on threadPool, while doSelect starts a loop on recv_threadPool
 * that waits on the selector and dispatches connect, read and write readiness. Outgoing text is
 * queued per identifier as ByteBuffers that the selector thread sends on writable events, while
 * write_message waits until the queue is empty. Incoming bytes are decoded as ASCII, split into
 * JSON messages by the identifier's MessageParser and passed to its ISocketCallback. Any thread
 * that registers a channel holds selectorLock and wakes the selector first, so the loop cannot
 * start a new select() until the registration is done.
 */
package com.qualcomm.ltebc.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ConnectionManager extends Thread {

    public static final int MAX_PACKET_SIZE = 4096;

    public static final long TIMEOUT = 3000;
    /**
     * The select loop takes and drops this lock before each select(), so a thread holding it while
     * it calls wakeup() and register() keeps the loop out of select() until registration ends;
     * register can block on a selector that is inside select().
     */
    private final ReentrantLock selectorLock = new ReentrantLock();

    /**
     * With a bounded queue, ThreadPoolExecutor starts a thread beyond the single core one only
     * once its queue is full.
     */
    int poolSize = 1;
    int maxPoolSize = 2;
    long keepAliveTime = 10;

    private boolean doSelectDone = false;
    ThreadPoolExecutor threadPool = null;
    ThreadPoolExecutor recv_threadPool = null;

    /**
     * Holds up to five pending connect and close tasks; recv_queue holds up to six for the receive
     * pool.
     */
    final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(5);
    final ArrayBlockingQueue<Runnable> recv_queue = new ArrayBlockingQueue<Runnable>(6);
    /**
     * ConnectTask fills the callback, channel and parser maps under one identifier and closeTask
     * removes those entries; addOutBuffer fills buffer_by_identifier on first use.
     */
    private final Hashtable<String, ISocketCallback> callback_by_identifier;
    private final Hashtable<SocketChannel, String> identifier_by_channel;
    private final Hashtable<String, SocketChannel> channel_by_identifier;
    private final Hashtable<String, LinkedList<ByteBuffer>> buffer_by_identifier;
    private final Hashtable<String, MessageParser> parser_by_identifier;

    private final Selector selector;


    /**
     * Once the core thread is busy, tasks wait in queue; when five are queued and a second thread
     * is also busy, execute throws RejectedExecutionException and the task is dropped after a log
     * line, so a requested connect or close does not happen.
     */
    public void runTask(Runnable task) {
        try {
            threadPool.execute(task);
            LtebcLog.d("SOCKET", "Task count " + queue.size());
        } catch (RejectedExecutionException e) {
            LtebcLog.d("SOCKET", "RejectedExecutionException is thrown ");
        } catch (Exception e) {
            LtebcLog.d("SOCKET", "runTask() Exception is thrown :" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Puts a partly sent buffer back at the head, so its rest goes out before newer data; there is
     * no rewind, so sending resumes at its current position. Nothing happens if no queue exists
     * for the identifier.
     */
    public synchronized void readdOutBuffer(String identifier,
            ByteBuffer buffer) {
        LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);
        if (outBuffers != null) {
            outBuffers.addFirst(buffer);
        }
    }

    /**
     * Returns 0 for an unknown identifier; write_message polls this to learn when the selector
     * thread has sent everything queued.
     */
    public synchronized int sizeOfBuffer(String identifier) {
        if (buffer_by_identifier.containsKey(identifier)) {
            LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);
            return outBuffers.size();
        }
        return 0;
    }

    /**
     * The error paths in write_message call this so that its wait loop, which runs until the size
     * is 0, can end.
     */
    public synchronized void clearBuffer(String identifier) {
        if (buffer_by_identifier.containsKey(identifier)) {
            LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);
            outBuffers.clear();
        }
    }

    /**
     * Returns the head buffer, or null when the identifier has no queue or the queue is empty;
     * handleWritable reads null as the sign to drop write interest. These buffer methods are
     * synchronized on this because writer threads and the selector thread use the same lists.
     */
    public synchronized ByteBuffer nextOutBuffer(String identifier) {
        ByteBuffer buffer = null;
        if (buffer_by_identifier.containsKey(identifier)) {
            LinkedList<ByteBuffer> outBuffers = buffer_by_identifier.get(identifier);

            if (outBuffers != null) {
                if (outBuffers.size() != 0) {
                    LtebcLog.d("SOCKET", "Size of the buffer" + outBuffers.size());
                    buffer = outBuffers.removeFirst();
                    LtebcLog.d("SOCKET",
                            "Size of the reduced to buffer" + outBuffers.size());
                    buffer_by_identifier.put(identifier, outBuffers);
                    LtebcLog.d("SOCKET",
                            "Size of the buffer reading it again" +
                                    buffer_by_identifier.get(identifier).size());
                } else {
                    LtebcLog.d("SOCKET", "buffer has no data");

                }
            } else {
                LtebcLog.d("SOCKET", "outBuffers is null");
            }
        }
        return buffer;
    }

    /**
     * rewind() resets the position to 0, so the whole buffer is sent even if its position had been
     * advanced.
     */
    public synchronized void addOutBuffer(String identifier,
            ByteBuffer buffer) {
        LtebcLog.d("SOCKET", "addoutbuffer is called");
        LinkedList<ByteBuffer> outBuffers = null;
        if (!buffer_by_identifier.containsKey(identifier)) {
            outBuffers = new LinkedList<ByteBuffer>();
            buffer_by_identifier.put(identifier, outBuffers);
        }
        outBuffers = buffer_by_identifier.get(identifier);
        buffer.rewind();
        LtebcLog.d("SOCEKT", "add buffer to queue");
        outBuffers.addLast(buffer);

    }


    /*
     * Shutdown Connection Thread.
     */
    public void shutdown() {
        LtebcLog.d("SOCEKT", "Connection Thread shutdown");
        // shutdown() lets queued tasks finish but does not interrupt running ones, and the select
        // loop has no exit of its own.
        threadPool.shutdown();
        LtebcLog.d("SOCEKT", "Recieve thread Pool shutdown");
        recv_threadPool.shutdown();
    }

    public ConnectionManager() throws IOException {
        LtebcLog.d("SOCKET", "ConnectionManager constructor has been initialised");
        // This property tells Java networking to prefer IPv4 addresses when it resolves host
        // names.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        callback_by_identifier = new Hashtable<String, ISocketCallback>();
        identifier_by_channel = new Hashtable<SocketChannel, String>();
        channel_by_identifier = new Hashtable<String, SocketChannel>();
        buffer_by_identifier = new Hashtable<String, LinkedList<ByteBuffer>>();

        threadPool = new ThreadPoolExecutor(poolSize,
                maxPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                queue);

        recv_threadPool = new ThreadPoolExecutor(poolSize,
                maxPoolSize,
                keepAliveTime,
                TimeUnit.SECONDS,
                recv_queue);
        parser_by_identifier = new Hashtable<String, MessageParser>();
        selector = Selector.open();

    }

    /**
     * Read data from selector.
     */
    public void doSelect()
            throws IOException {
        // Submits the select loop and returns at once; the loop then holds the receive pool's core
        // thread. A second call queues another loop that does not start while the first runs and
        // the queue has room.
        LtebcLog.d("SOCKET", "doselect being called");

        recv_threadPool.execute(new Runnable() {
            public void run() {
                try {
                    for (;;) /* forever */ {
                        // Empty lock and unlock is a gate: it blocks here while another thread is
                        // registering a channel.
                        selectorLock.lock();
                        selectorLock.unlock();
                        LtebcLog.d("SOCKET", "Waiting on selector ");
                        // Returns when a registered channel is ready or wakeup() was called; after
                        // a bare wakeup the selected set can be empty and handleSockets does
                        // nothing.
                        selector.select();
                        handleSockets();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LtebcLog.d("SOCKET", "recv_threadPool.execute IOException is thrown :" + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    LtebcLog.d("SOCKET", "recv_threadPool.execute Exception is thrown :" + e.getMessage());
                    // Only this branch clears doSelectDone; an IOException ends the loop without
                    // touching it.
                    setDoSelectDone(false);
                }

            }

        });

    }

    /**
     * Calls timeout() on every callback currently stored, walking the keys of
     * callback_by_identifier.
     */
    protected void handleTimeout() {
        Enumeration<String> e = callback_by_identifier.keys();
        while (e.hasMoreElements()) {
            String id = e.nextElement();
            ISocketCallback cb = callback_by_identifier.get(id);
            cb.timeout();
        }
    }

    /**
     * Reads whatever the channel has, decodes it, feeds it to the identifier's parser and hands
     * each complete message to the callback; end of stream closes the connection instead.
     */
    protected void handleReadable(SelectionKey key) {
        LtebcLog.d("SOCKET", "Handle Readable being called");
        SocketChannel s = (SocketChannel) key.channel();
        String identifier = identifier_by_channel.get(s);
        if (identifier != null && callback_by_identifier.containsKey(identifier)) {
            LtebcLog.d("SOCKET", "Handle Readable being called : identifier :" + identifier);
            ISocketCallback cb = callback_by_identifier.get(identifier);
            int bytesRead = -1;
            // A single read takes at most 32768 bytes; anything beyond waits for the next readable
            // event.
            ByteBuffer inBuffer = ByteBuffer.allocate(32768);
            String result = null;

            try {
                LtebcLog.d("SOCKET", "Reading the data from MSP");
                // On a non-blocking channel this returns 0 when nothing is available and -1 once
                // the peer has closed its side.
                bytesRead = s.read(inBuffer);
                LtebcLog.d("SOCKET", "Reading the data from MSP bytesRead :  " +
                        bytesRead);
                inBuffer.flip();

                // Decode the bytes into a String
                Charset charset = Charset.forName("us-ascii");
                // A decoder from newDecoder reports malformed input, so any byte above 127 makes
                // decode throw a CharacterCodingException, an IOException, and the whole chunk is
                // dropped by the return below.
                CharsetDecoder decoder = charset.newDecoder();
                CharBuffer charBuffer = decoder.decode(inBuffer);
                result = charBuffer.toString();
                LtebcLog.d("SOCKET", "Data read from MSP" + result);

            } catch (AsynchronousCloseException e) {

                LtebcLog.d("SOCKET",
                        "AsynchronousCloseException thrown message :" + e.getMessage());
                return;
            } catch (NotYetConnectedException e) {
                LtebcLog.d("SOCKET",
                        "NotYetConnectedException thrown message :" + e.getMessage());
                return;
            } catch (ClosedChannelException e) {
                LtebcLog.d("SOCKET", "ClosedChannelException thrown message :" +
                        e.getMessage());
                return;
            } catch (IOException e) {
                LtebcLog.d("SOCKET", "IOException thrown message :" + e.getMessage());
                return;

            } catch (Exception e) {
                LtebcLog.d("SOCKET", "handleReadable() Exception is thrown :" + e.getMessage());
                e.printStackTrace();
            }

            // -1 means end of stream; close only queues the teardown on threadPool, so it has not
            // happened yet when this method returns.
            if (bytesRead < 0) {
                LtebcLog.d("SOCKET", "handleReadable() calling close() :" + identifier);
                close(identifier);

            } else {
                if (parser_by_identifier.containsKey(identifier)) {
                    LtebcLog.d("SOCKET", "handleReadable() containsKey() is true :" + identifier);
                    MessageParser parserObj = parser_by_identifier.get(identifier);
                    if (parserObj != null) {
                        // The parser keeps an unfinished tail between reads and clears msgList on
                        // each call, so only messages completed by this read are delivered. A read
                        // of 0 bytes gives an empty string and no callbacks.
                        parserObj.processMessage(result);
                        LtebcLog.d("SOCKET", "calling the callback");
                        if (parserObj.msgList != null) {
                            LtebcLog.d("SOCEKT", "Number of messages: " + parserObj.msgList.size());
                            for (String msg : parserObj.msgList) {
                                cb.receivedData(msg);
                            }
                        }
                    }
                } else {
                    LtebcLog.d("SOCKET", "parser for this identifer not found" + identifier);
                }
            }
        } else {
            LtebcLog.d("SOCKET", "Handle Readable being called : identifier is NULL :");
        }
    }

    /**
     * Queues msg and then blocks the caller until the identifier's outgoing queue is empty;
     * returns true once a registration for writing has succeeded. Unknown identifiers, unconnected
     * channels and a null msg give false with nothing queued.
     */
    public boolean write_message(String identifier, String msg) {
        boolean result = false;

        if (msg == null) {
            return result;
        }

        if (channel_by_identifier.containsKey(identifier)) {
            int delayTime = 2;
            SocketChannel s = channel_by_identifier.get(identifier);
            if (s.isConnected()) {
                // getBytes() with no argument uses the platform default charset.
                ByteBuffer writeData = ByteBuffer.wrap(msg.getBytes());
                addOutBuffer(identifier, writeData);
                // Each pass wakes the selector and registers for write and read again, so write
                // interest is present while buffers are still queued.
                do {
                    try {
                        selectorLock.lock();
                        selector.wakeup();
                        s.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);
                        LtebcLog.d("SOCKET", "data has been put in a queue" + msg);
                        result = true;
                    } catch (ClosedChannelException e) {
                        clearBuffer(identifier);
                        LtebcLog.d("SOCKET", "Got exception in write");
                        e.printStackTrace();
                    } catch (Exception e) {
                        clearBuffer(identifier);
                        LtebcLog.d("SOCKET", "Got exception in register , msg  : " +
                                e.getMessage());
                    } finally {
                        selectorLock.unlock();
                    }
                    try {
                        // The pause grows 2, 4, 8, 16, then stays at 20 ms.
                        Thread.sleep(delayTime);
                    } catch (InterruptedException e) {
                        LtebcLog.d("SOCKET", "Got Interrupted Exception  in write");
                        clearBuffer(identifier);
                        e.printStackTrace();
                    }
                    delayTime = delayTime * 2;
                    if (delayTime > 20) {
                        delayTime = 20;
                    }
                } while (sizeOfBuffer(identifier) != 0);
            } else {
                LtebcLog.e("SOCKET", "Socket channel disconnected.");
            }
        } else {
            LtebcLog.d("SOCKET", "write_message  identifier is not available");
        }
        return result;
    }

    /**
     * handle scenario where app is write to socket.
     *
     * @param key
     */
    protected void handleWritable(SelectionKey key) {
        // Runs on the selector thread and sends at most one queued buffer per writable event.
        SocketChannel s = (SocketChannel) key.channel();
        String identifier = identifier_by_channel.get(s);
        if (identifier != null) {

            LtebcLog.d("SOCKET", "take out the buffer from the identifier" + identifier);
            ByteBuffer writeData = nextOutBuffer(identifier);
            // Nothing is left to send: a connected channel is almost always writable, so keeping
            // OP_WRITE would make select() return at once on every pass. Registering with OP_READ
            // alone stops that until write_message registers write interest again.
            if (writeData == null) {
                LtebcLog.d("SOCKET", "write data is null");

                selectorLock.lock();
                selector.wakeup();

                try {

                    s.register(selector,
                            SelectionKey.OP_READ);
                } catch (ClosedChannelException e) {
                    LtebcLog.d("SOCKET", "Got exception in register");
                    LtebcLog.d("SOCEKT", "close the socket in case if exception");
                    // A closed channel ends the connection through the asynchronous close task.
                    close(identifier);
                    e.printStackTrace();
                } catch (CancelledKeyException e) {
                    LtebcLog.d("SOCKET",
                            "Got exception in register , CancelledKeyException , msg : " +
                                    e.getMessage());
                } catch (Exception e) {
                    LtebcLog.d("SOCKET",
                            "Got exception in register , Error msg : " + e.getMessage());
                } finally {
                    selectorLock.unlock();
                }

            } else {
                LtebcLog.d("SOCKET", "send the data");
                try {
                    // Each writable event sends at most one queued buffer; further buffers go out
                    // on later events. What the socket did not take goes back to the head of the
                    // queue and is sent on the next event.
                    s.write(writeData);
                    if (writeData.hasRemaining()) {
                        readdOutBuffer(identifier, writeData);
                    }
                } catch (IOException e) {
                    LtebcLog.d("SOCKET", "Got exception in write");
                    LtebcLog.d("SOCEKT", "close the socket in case if exception");
                    // On a failed write the buffer is not put back; the connection is torn down
                    // instead.
                    close(identifier);
                    e.printStackTrace();
                } catch (Exception e) {
                    LtebcLog.d("SOCKET",
                            "Got exception in write , Error msg : " + e.getMessage());
                }
                LtebcLog.d("SOCKET", "Data has be send " + writeData);
            }
        } else {
            LtebcLog.d("SOCKET", "handleWritable identifier is not available  ");
        }
    }

    /**
     * Handles each ready key in the order connect, read, write, removing it from the selected set
     * first so the next select() does not report it again.
     */
    protected void handleSockets() {
        SelectionKey key = null;
        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
        try {
            while (it.hasNext()) {
                key = it.next();
                it.remove();
                // ConnectTask registers only read and write interest, so this branch never fires
                // for the channels it registers.
                if (key.isValid() && key.isConnectable()) {
                    SocketChannel s = (SocketChannel) key.channel();
                    boolean success = s.finishConnect();
                    if (!success) {
                        LtebcLog.d("SOCKET", "Error ! unregister the channel");
                        key.cancel();
                    }
                } else {
                    LtebcLog.d("SOCKET",
                            "handleSockets either key is not valie or key is not connectible  ");
                }
                // isReadable() has no validity check and throws CancelledKeyException on a
                // cancelled key. Any exception ends this pass, and keys not yet reached stay in
                // the selected set for the next call.
                if (key.isReadable()) {
                    // a channel is ready for reading
                    LtebcLog.d("SOCKET", "Socket is readable so read it from it");
                    LtebcLog.d("SOCKET", "handleSockets calling handleReadable()");
                    handleReadable(key);
                } else {
                    LtebcLog.d("SOCKET", "handleSockets key is not readable ");
                }

                // Checked after the read, so a key that is both readable and writable is read
                // first.
                if (key.isValid() && key.isWritable()) {
                    // a channel is ready for writing
                    handleWritable(key);
                    LtebcLog.d("SOCKET", "Socket is writeable so write to it");

                } else {
                    LtebcLog.d("SOCKET",
                            "handleSockets either key is not valie or key is not writable  ");
                }
            }

        } catch (IOException e) {
            LtebcLog.d("SOCKET", "Exception while handling key : " + key);
            // let this channel die
            key.cancel();

            try {
                selector.close();
            } catch (IOException e1) {
                LtebcLog.d("SOCKET", "Got exception in selector");
            }
        } catch (CancelledKeyException e) {
            LtebcLog.d("SOCKET", "CancelledKeyException in handleSockets() : " +
                    e.getMessage());
        } catch (Exception e) {
            LtebcLog.d("SOCKET",
                    "Exception in handleSockets() : " + e.getMessage());
        }
    }

    /**
     * Queues the teardown on threadPool and returns at once; the teardown runs only if a callback
     * is stored for the identifier.
     */
    public void close(final String identifier) {
        class closeTask implements Runnable {
            public closeTask(String identifier) {
                _identifier = identifier;
            }

            String _identifier;

            public void run() {
                LtebcLog.d("SOCKET", "Close the socket : " + _identifier);
                if (callback_by_identifier.containsKey(_identifier)) {
                    // close socket callback
                    LtebcLog.d("SOCKET", "Found socket by identifier");
                    ISocketCallback cb = callback_by_identifier.get(_identifier);
                    LtebcLog.d("SOCKET", "callback is not NULL");
                    if (null != cb) {
                        // Callbacks are told before the channel is closed and the maps are
                        // cleared, so they can still look up the connection's entries.
                        cb.close_socket();
                        cb.disconnected();
                        LtebcLog.d("SOCKET", "Closed the socket");
                        // remove callback
                        LtebcLog.d("SOCEKT", "Remove the call back");
                        if (callback_by_identifier.containsKey(_identifier)) {
                            LtebcLog.d("SOCKET", "remove the _identifier : " + _identifier);
                            callback_by_identifier.remove(_identifier);
                        }
                        if (channel_by_identifier.containsKey(_identifier)) {
                            SocketChannel s = channel_by_identifier.get(_identifier);
                            try {
                                LtebcLog.d("SOCKET", "Close the channel");
                                // Write interest is dropped before the channel is closed.
                                // Closing also cancels the channel's key.
                                s.register(selector, SelectionKey.OP_READ);
                                s.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                LtebcLog.d("SOCKET",
                                        "close() Exception is thrown :" + e.getMessage());
                                e.printStackTrace();
                                setDoSelectDone(false);
                            }
                            LtebcLog.d("SOCKET", "Remove the channel :" + _identifier);
                            // Both directions are removed so later events for this channel find no
                            // identifier and are skipped.
                            channel_by_identifier.remove(_identifier);
                            //remove s from identifier
                            if (identifier_by_channel.containsKey(s)) {
                                LtebcLog.d("SOCKET", "Remove the channel for identifier_by_channel :");
                                identifier_by_channel.remove(s);
                            }
                        }

                        LtebcLog.d("SOCKET", "Remove from the client sockets by identifier");

                        if (parser_by_identifier.containsKey(_identifier)) {
                            LtebcLog.d("SOCKET", " parser_by_identifier.remove :");

                            parser_by_identifier.remove(_identifier);
                        }
                        LtebcLog.d("SOCKET", "clean up complete");

                    }
                } else {
                    LtebcLog.d("SOCKET", "close() identifier is not available");
                }
                // Wakes the select loop; a closed channel's key is cancelled and leaves the
                // selector on its next select().
                selector.wakeup();
            }
        }
        Runnable task = new closeTask(identifier);
        runTask(task);
    }

    /**
     * Queues the connection work and returns; on success the callback's connected() runs on a pool
     * thread, while a failure only logs and calls no callback.
     */
    public void connect(String host, int port, String identifier,
            ISocketCallback callback) throws IOException {

        class ConnectTask implements Runnable {
            public ConnectTask(String host, int port, String identifier,
                    ISocketCallback callback) {
                _host = host;
                _port = port;
                _identifier = identifier;
                _callback = callback;
            }

            String _host;
            int _port;
            String _identifier;
            ISocketCallback _callback;

            public void run() {

                SocketChannel s = null;
                LtebcLog.d("SOCKET", "Connect : " + _host + " : " + _port +
                        ":" + _identifier);
                LtebcLog.d("SOCKET", "Open a new socket : " + _host + " : " + _port +
                        ":" + _identifier);
                try {
                    // open
                    s = SocketChannel.open();
                    s.configureBlocking(false);
                    s.connect(new InetSocketAddress(_host, _port));

                    // The pool thread spins here until the connection completes or finishConnect
                    // throws, for example when the peer refuses it.
                    while (!s.finishConnect()) {
                        ;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                    LtebcLog.d("SOCKET",
                            "Socket Channel Connection is Failed :" +
                                    ex.getMessage());
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                } catch (Exception e) {
                    // For example an unresolved host name: the channel is closed as above.
                    LtebcLog.d("SOCKET",
                            "Exception in connect() " + e.getMessage());
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    return;
                }
                LtebcLog.d("SOCKET", "Connection is successful FINISHED");
                // Wake under the lock so the select loop leaves select() and waits at its gate
                // while register runs.
                selectorLock.lock();
                selector.wakeup();
                try {
                    s.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ);

                } catch (ClosedChannelException e) {
                    e.printStackTrace();
                    LtebcLog.d("SOCKET", "Socket Channel Register is Failed :");
                    try {
                        if (s != null)
                            s.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                } catch (Exception e) {
                    LtebcLog.d("SOCKET",
                            "Exception in connect() , during register() " + e.getMessage());
                    try {
                        s.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    return;
                } finally {
                    selectorLock.unlock();
                }
                LtebcLog.d("SOCKET", "Connection is successful REGISTER");
                LtebcLog.d("SOCKET", "Connection is successful");
                // The maps are filled after registration; a channel event seen in between finds no
                // identifier and is skipped. A repeated identifier replaces the callback, channel
                // and parser stored under it.
                identifier_by_channel.put(s, _identifier);
                callback_by_identifier.put(_identifier, _callback);
                channel_by_identifier.put(_identifier, s);
                MessageParser parserObj = new MessageParser();
                parser_by_identifier.put(_identifier, parserObj);
                // Called after all maps are filled, so the callback can use write_message straight
                // away.
                _callback.connected();
                selector.wakeup();

            }
        }
        Runnable task = new ConnectTask(host, port, identifier, callback);
        runTask(task);

    }

    /**
     * Within this class the flag is only ever set to false, in two exception paths.
     */
    public boolean isDoSelectDone() {
        return doSelectDone;
    }

    public void setDoSelectDone(boolean doSelectDone) {
        this.doSelectDone = doSelectDone;
    }

}
