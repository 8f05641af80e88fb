/*
 * Runs one encrypted client connection to a server and matches replies to requests. Callers go
 * through sendRequest, which opens the link on demand (connect, startSession, performHandshake,
 * then authentication) and retries auth or connect failures when the session agrees. out()
 * encrypts each request in shared buffers under the send-buffer lock. A daemon reader thread in
 * processResponses decrypts records, checks their CRC and hands each one to the response
 * registered in responseTable under its request ID, which wakes the sender blocked in send().
 * close() takes ownership away from the reader thread, so a stale reader exits quietly.
 */
package com.ixrabex.efs;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.RSAPublicKey;
import com.ixrabex.util.Utility;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.zip.CRC32;

final class EFSTransport {

    public static final int RESPONSE_TIMEOUT = 120000; // 2 min
    public static final int CONNECT_TIMEOUT = 5000;

    private static final int REC_HDR_LENGTH = 6; // one int2 and one int4
    /**
     * Largest record body; a zero in the 16-bit length field stands for this value, because 65536
     * does not fit in an unsigned short.
     */
    private static final int MAX_RECORD_LENGTH = 65536;

    private EFSSession session;
    private IxrabexCipher encrypt;
    private IxrabexCipher decrypt;
    private Hashtable responseTable; // mapping of reqID to EFSResponse
    private DataInputStream in;
    private OutputStream out;
    private Socket socket;
    /**
     * Reader thread that owns the current connection; processResponses keeps looping only while it
     * is this thread, and close() sets it to null to release it.
     */
    private Thread thread;
    private Buffers buffers;
    private EFSByteBuffer outbuf;
    /**
     * When false, connect() tries no host and throws EFSConnectException.
     */
    private boolean tryHosts;
    /**
     * Last request ID issued; it starts at 0, so the first ID handed out is 1.
     */
    private int requestID;

    EFSTransport(EFSSession session) {
        this.requestID = 0;
        this.responseTable = new Hashtable();
        this.outbuf = new EFSByteBuffer();
        this.buffers = new Buffers();
        this.session = session;
        this.tryHosts = true;
    }

    void sendRequest(EFSRequest req) throws EFSException {
        sendRequest(req, null);
    }

    /**
     * Loops until the request succeeds or an error is not retried. A failure goes through close()
     * so the next attempt reconnects, and a retry happens only when error notification is enabled
     * and session.errorOccurred returns true. Auth requests go straight to authenticate(), which
     * also performs the handshake.
     */
    void sendRequest(EFSRequest req, EFSResponse rsp) throws EFSException {
        boolean isAuthReq = (req instanceof EFSSessionAuth);

        for (;;) { // while (true) ..
            try {
                if (isAuthReq == true) {
                    authenticate((EFSSessionAuth) req, (EFSSessionAuthResponse) rsp);
                } else {
                    send(req, rsp);
                }
                return;
            } catch (EFSAuthException e) {
                close();

                if (session.isErrorNotifyEnabled() == true) {
                    if (session.errorOccurred(e.getErrorID()) == true) {
                        if (isAuthReq == true) {
                            // A fresh auth request is built so the retry uses whatever auth info
                            // the session returns now; rsp is reused as it is.
                            req = createAuthRequest();
                        }
                        continue;
                    }
                }
                throw e;
            } catch (EFSConnectException e) {
                close();

                if (session.isErrorNotifyEnabled() == true) {
                    // Error ID 101 is reported when Utility.haveConnectivity() is true, otherwise
                    // 100.
                    int errorID = (Utility.haveConnectivity() == true) ? 101 : 100;

                    if (session.errorOccurred(errorID) == true) {
                        continue;
                    }
                }
                throw e;
            } catch (EFSException e) {
                throw e;
            }
        }
    }

    void close() {
        thread = null; // first: the reader thread then knows it is no longer the transport's
        // The streams and the socket are closed one by one, so a failure, including a null from
        // never having connected, does not stop the rest.
        try {
            out.close();
        } catch (Exception ignore) { }
        try {
            in.close();
        } catch (Exception ignore) { }
        try {
            socket.close();
        } catch (Exception ignore) { }

        in = null;
        out = null;
        socket = null;
    }

    /**
     * Connection state rests only on socket, which connect() sets once a host accepts and close()
     * clears.
     */
    boolean isConnected() {
        return (socket != null);
    }

    EFSSessionAuth createAuthRequest() {
        return new EFSSessionAuth(session.getAuthInfo());
    }

    ///////////////////////////////////////////////////////////////

    private void processResponses() {
        int len, crc, reader;
        EFSResponse rsp;
        EFSHeader hdr;
        EFSByteBuffer s;
        CRC32 checksum;

        // One parser, one header and one CRC object are allocated per reader thread and reset for
        // each record.
        rsp = null;
        s = new EFSByteBuffer();
        hdr = new EFSHeader();
        checksum = new CRC32();

        // Ends when close() or a newer startSession() replaces thread, or when a read fails.
        while (thread == Thread.currentThread()) {
            try {
                hdr.reset();
                checksum.reset();
                s.set(buffers.recv);

                // Each wait for a record is capped at RESPONSE_TIMEOUT; a timeout ends the loop
                // and with it the session.
                socket.setSoTimeout(RESPONSE_TIMEOUT);

                len = in.readUnsignedShort();
                // Example: a length field of 0 reads 65536 encrypted bytes.
                if (len == 0) {
                    len = MAX_RECORD_LENGTH;
                }

                crc = in.readInt(); // this is also big endian

                in.readFully(buffers.secure_recv, 0, len);
                // Plaintext lands in buffers.recv, which s reads from; reader counts every
                // plaintext byte, including those flushed by doFinal.
                reader = decrypt.update(buffers.recv, 0, buffers.secure_recv, 0, len);
                reader += decrypt.doFinal(buffers.recv, reader);

                // The CRC32 of the plaintext is compared with the value carried in the record
                // header; a mismatch drops the connection.
                checksum.update(buffers.recv, 0, reader);
                if ((int) checksum.getValue() != crc) { // checksum is 64 bit
                    throw new IOException("Invalid packet checksum");
                }

                s.readHeader(hdr);
                // Error ID 11 in the header is handled like a read timeout and ends the session.
                if (hdr.errID == 11) {
                    throw new SocketTimeoutException("Server Timed out Client");
                }

                // A reply with no registered response, either never awaited or already cleared
                // after a timeout, is read and dropped.
                rsp = (EFSResponse) responseTable.get(new Integer(hdr.reqID));
                if (rsp != null) {
                    // Locking rsp pairs with send(), which holds the same monitor from
                    // registration until wait(), so the notify cannot arrive before the sender is
                    // waiting.
                    synchronized (rsp) {
                        // Copying the header sets rsp.header.reqID, which send() checks to tell a
                        // real reply from a timeout.
                        rsp.header.set(hdr);
                        if (hdr.len > 0) {
                            rsp.readData(s);
                        }
                        rsp.notify();
                        rsp = null;
                    }
                }
            } catch (SocketTimeoutException e) {
                break;
            } catch (IOException e) {
                break;
            }
        }

        if (thread != Thread.currentThread()) {
            return; // disconnected: the transport may be on a new connection already
        }

        if (session.isSessionNotifyEnabled() == true) {
            session.sessionClosed();
        }

        // Each sender still waiting is woken; its header was not updated by this reader, so it
        // stops waiting and checks its reqID.
        for (Object obj : responseTable.values()) {
            synchronized (obj) {
                obj.notify();
            }
        }

        responseTable.clear();
        // close() runs here while thread still names this reader, and it then sets thread to null.
        close();
    }

    ///////////////////////////////////////////////////////////////

    private void out(EFSRequest r) throws IOException {
        int len;

        // Holding buffers.send stops concurrent senders from interleaving in the shared buffers
        // and on the stream.
        synchronized (buffers.send) {
            // Opening the link here may run the whole connect and auth sequence, which reenters
            // out() on the same thread; Java monitors are reentrant, so this does not deadlock.
            ensureOpen();

            outbuf.set(buffers.send);
            len = r.writePacket(outbuf);

            byte[] bs;
            // Type 0 requests are sealed with the server's RSA public key and sent without a
            // length or CRC header.
            if (r.header.type == 0) {
                len = session.pubkey.encrypt(buffers.secure_send, 0, buffers.send, len);
                bs = buffers.secure_send;
            } else {
                CRC32 checksum;

                checksum = new CRC32();
                checksum.reset();
                // The CRC covers the plaintext, matching the check in processResponses.
                checksum.update(buffers.send, 0, len);

                len = encrypt.update(buffers.secure_send, REC_HDR_LENGTH, buffers.send, 0, len); // 6 = header size
                len += encrypt.doFinal(buffers.secure_send, len + REC_HDR_LENGTH);

                // The 6-byte header is then filled in at offset 0: the ciphertext length as int2,
                // then the CRC as int4. Example: if the cipher yields 112 bytes, 118 bytes go on
                // the wire.
                outbuf.set(buffers.secure_send);
                outbuf.writeInt2(len);
                outbuf.writeInt4((int) checksum.getValue());

                bs = buffers.secure_send;
                len += REC_HDR_LENGTH;
            }

            out.write(bs, 0, len);
            out.flush();
        }
    }

    /**
     * With rsp null the request is written and no reply is awaited. Otherwise the ID is assigned,
     * rsp is registered and the request is written while rsp's monitor is held, and wait() then
     * releases it so the reader can deliver. The finally block unregisters the ID and turns the
     * reply's errID into an exception; an exception thrown there replaces any thrown from the try
     * block.
     */
    private void send(EFSRequest req, EFSResponse rsp) throws EFSException {
        Integer id;

        id = null;
        try {
            if (rsp == null) {
                out(req);
            } else {
                synchronized (rsp) {
                    req.header.reqID = nextRequestID();
                    id = new Integer(req.header.reqID);

                    responseTable.put(id, rsp);

                    out(req);
                    // The wait can also end by timeout or a spurious wakeup; the reqID check below
                    // separates those cases from a real reply.
                    rsp.wait(RESPONSE_TIMEOUT);
                    if (rsp.header.reqID != req.header.reqID) {
                        throw new SocketTimeoutException("No response from server");
                    }
                }
            }
        } catch (InterruptedException e) {
            clearResponse(id);
            throw new EFSException(1000, e.getMessage());
        } catch (EFSException e) {
            throw e;
        } catch (IOException e) {
            clearResponse(id);

            // A write failure on a type 0 request becomes EFSConnectException, which sendRequest
            // can retry as a connection failure; any other failure becomes error 5.
            if (req.header.type == 0) {
                throw new EFSConnectException(); // host is unavailable
            }
            throw new EFSException(5, e.getMessage());
        } finally {
            if (rsp != null) {
                clearResponse(id);

                // errID 0 and 16 count as success; 21 and 23 become EFSAuthException, except on
                // type 20 requests, which get a plain EFSException.
                switch (rsp.header.errID) {
                case 0:
                case 16:
                    break;
                case 21:
                case 23:
                    if (req.header.type == 20) {
                        throw new EFSException(rsp.header.errID);
                    }
                    throw new EFSAuthException(rsp.header.errID);
                default:
                    throw new EFSException(rsp.header.errID);
                }
            }
        }
    }

    // make sure the connection is open
    void ensureOpen() throws EFSException {
        if (isConnected() == false) {
            authenticate();
        }
    }

    ///////////////////////////////////////////////////////////////

    private void authenticate() throws EFSException {
        EFSSessionAuth req;

        // The response is built for the auth mode of the session's current auth info.
        req = createAuthRequest();
        authenticate(req, new EFSSessionAuthResponse(session, req.authInfo.getMode()));
    }

    /**
     * Sends the handshake and then the auth request. When the reply has mode 0 and reconnect set,
     * the link is dropped and both steps are repeated once on a new connection, reusing rsp. Mode
     * 0 also loads the user's shared users before the connect and session callbacks fire.
     */
    private void authenticate(EFSSessionAuth req, EFSSessionAuthResponse rsp) throws EFSException {
        performHandshake();
        send(req, rsp);

        if ((rsp.authMode == 0) && (rsp.reconnect == true)) {
            close();
            performHandshake();
            send(req, rsp);
        }

        if (rsp.authMode == 0) {
            session.getUser().load(EFSUser.SHARED);
        }

        if (session.isConnectNotifyEnabled() == true) {
            session.connectComplete();
        }

        if (session.isSessionNotifyEnabled() == true) {
            session.sessionOpened();
        }
    }

    /**
     * Keys are agreed by XOR: the client's key goes out in the handshake, each of its bytes is
     * XORed with the server's bkey byte at the same index, and both ciphers are re-initialized
     * with the result. bkey must be at least as long as key. Example: bytes 0x0F and 0xF0 combine
     * to 0xFF.
     */
    private void performHandshake() throws EFSException {
        connect();

        byte[] key = decrypt.getKey();
        EFSSessionHandshake req = new EFSSessionHandshake(decrypt.getAlgorithm(), key);
        EFSSessionHandshakeResponse rsp = new EFSSessionHandshakeResponse();

        send(req, rsp);

        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (key[i] ^ rsp.bkey[i]);
        }

        encrypt.init(IxrabexCipher.ENCRYPT_MODE, key, IxrabexCipher.DEFAULT_IV);
        decrypt.init(IxrabexCipher.DECRYPT_MODE, key, IxrabexCipher.DEFAULT_IV);
    }

    /**
     * Synchronized on the transport so two threads cannot open sockets at once; a second caller
     * sees isConnected() and returns.
     */
    private synchronized void connect() throws EFSException {
        Socket sock;

        if (isConnected() == true) {
            return;
        }

        if (session.isConnectNotifyEnabled() == true) {
            session.connectBegan();
        }

        if (tryHosts == true) {
            session.loadHosts();

            // Hosts are tried in their listed order, and the first one that accepts is used.
            for (int i = 0;i < session.hosts.length;i++) {
                sock = connect(session.hosts[i]);

                if (sock != null) {
                    socket = sock; // set socket
                    startSession();
                    return;
                }
            }
        }

        // Reached when every host has failed or host trying is off.
        close();
        throw new EFSConnectException();
    }

    /**
     * Returns the socket, or null on any failure; on success, in and out already point at its
     * streams.
     */
    private Socket connect(SocketAddress address) {
        try {
            Socket sock = new Socket();
            sock.connect(address, CONNECT_TIMEOUT);

            in = new DataInputStream(sock.getInputStream());
            out = sock.getOutputStream();
            return sock;
        } catch (Exception ex) {
            // any exception means no connection on this address; the caller tries the next one
            return null;
        }
    }

    /**
     * Runs the plaintext opening exchange: it sends a fixed four-byte int, then reads the server's
     * public key as a 2-byte length and that many bytes, kept in session.pubkey for type 0
     * requests. The ciphers are created once per transport and re-initialized on each connection,
     * and then the reader thread is started.
     */
    private void startSession() throws EFSException {
        int len;

        try {
            outbuf.set(new byte[4]);
            outbuf.writeInt4(19935746);
            out.write(outbuf.data, 0, 4);

            // Only the length read is bounded by CONNECT_TIMEOUT; a zero length is error 235.
            socket.setSoTimeout(CONNECT_TIMEOUT);

            len = in.readUnsignedShort();
            if (len == 0) {
                throw new EFSException(235);
            }

            // A timeout of 0 means the key bytes are awaited without limit.
            socket.setSoTimeout(0);
            byte[] k = new byte[len];
            in.readFully(k, 0, len);

            session.pubkey = new RSAPublicKey(k);
        } catch (IOException e) {
            close();
            // EFSException is an IOException here, so server errors such as 235 pass through
            // unchanged, while other I/O failures become EFSConnectException.
            if (e instanceof EFSException) {
                throw ((EFSException) e);
            }
            throw new EFSConnectException();
        }

        if (decrypt == null) {
            decrypt = session.createCipher();
            encrypt = session.createCipher();
        }

        // decrypt is initialized with a null key and encrypt then takes decrypt's key, so both
        // hold the same key before the handshake combines it with the server's.
        decrypt.init(IxrabexCipher.DECRYPT_MODE, null, IxrabexCipher.DEFAULT_IV, decrypt.getAlgorithm());
        encrypt.init(IxrabexCipher.ENCRYPT_MODE, decrypt.getKey(), IxrabexCipher.DEFAULT_IV, encrypt.getAlgorithm());

        thread = new Thread (
        new Runnable() {
            public void run() {
                processResponses();
            }
        });

        // A daemon thread, so the reader does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * id is null when no response was registered, as for requests that expect no reply.
     */
    private void clearResponse(Integer id) {
        if ((id != null) && (responseTable.containsKey(id) == true)) {
            responseTable.remove(id);
        }
    }

    /**
     * Counts 1 to 65535 and then wraps: 65535 is followed by 0, then 1.
     */
    private synchronized int nextRequestID() {
        if (requestID == 65535) {
            requestID = 0;
        } else {
            requestID++;
        }
        return requestID;
    }

    // //////////////////////////////////////////////////////////////////////////

    private static final class Buffers {
        byte[] send;
        byte[] recv;
        byte[] secure_send;
        byte[] secure_recv;

        /**
         * Each plain buffer holds one full record; secure_send has 6 extra bytes for the record
         * header written ahead of the ciphertext.
         */
        Buffers() {
            send = new byte[65536];
            recv = new byte[65536];
            secure_send = new byte[65536 + REC_HDR_LENGTH];
            secure_recv = new byte[65536];
        }
    }

}
