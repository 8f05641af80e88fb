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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;

//////////////////////////////////////////////////////////////////////////////////////////

final class EFSTransport
{
	// constants
	public static final int RESPONSE_TIMEOUT = 2*60*1000;  // 2 minutes
	public static final int CONNECT_TIMEOUT = 5*1000;	  // 5 seconds
	/**
	 * Every record on the wire starts with this header, in order: a 2-byte length, then a 4-byte
	 * CRC32 of the plaintext.
	 */
	private static final int REC_HDR_LENGTH  = 6;	  // 2 + 4 = word length + CRC32 checksum
	private static final int MAX_RECORD_LENGTH = 64*1024;

	// request tracking
	private int requestID;

	// transmission unit
	private Buffers buffers;
	private EFSByteBuffer outbuf;
	private Thread thread;

	// socket
	private java.net.Socket socket;
	private IxrabexCipher encrypt;
	private IxrabexCipher decrypt;
	private DataInputStream in;
	private OutputStream out;

	// session
	private EFSSession session;
	private boolean tryHosts;
	private Hashtable responseTable;

	/**
	 * requestID starts at 0, so the first ID handed out is 1. One Buffers set is shared by every
	 * request sent on this transport.
	 */
	EFSTransport(EFSSession session)
	{
		this.requestID = 0;
		this.responseTable = new Hashtable();
		this.outbuf = new EFSByteBuffer();
		this.buffers = new Buffers();
		this.session = session;
		this.tryHosts = true;
	}

/**
 * Establishes a connection to the server if it's not already up then
 * sends the given request. Blocks until a response is given. The
 * given EFSResponse is filled in as data comes back. The thread is
 * freed once a notification occurs. If a response is not given the
 * data is sent and we don't wait for a response.
 */
	void sendRequest(EFSRequest request) throws EFSException
	{
		sendRequest(request, null);
	}

	/**
	 * Loops until the request succeeds or the session's error handler declines a retry. The
	 * specific catches must stay ahead of the general EFSException catch.
	 */
	void sendRequest(EFSRequest request, EFSResponse response) throws EFSException
	{
		boolean isAuth = request instanceof EFSSessionAuth;
		while (true)
		{
			try
			{
				if (isAuth)
				{
					authenticate((EFSSessionAuth)request, (EFSSessionAuthResponse)response);
				}
				else
				{
					send(request, response);
				}
				return;
			}
			catch (EFSAuthException e)
			{
				// Dropping the socket makes the next attempt reconnect and authenticate from
				// scratch.
				close();

				if (session.isErrorNotifyEnabled())
				{
					if (session.errorOccurred(e.getErrorID()))
					{
						// an auth request is rebuilt; any other request is resent
						// and authenticates again when the channel reopens
						if (isAuth)
							request = createAuthRequest();
					}
					else
						throw e;
				}
				else
					throw e;
			}
			catch (EFSConnectException e)
			{
				close();
				if (session.isErrorNotifyEnabled())
				{
					// 101 = connection error, 100 = no network connectivity
					int id = 101;
					if (!Utility.haveConnectivity())
						id = 100;
					// A true result from the session means retry the request. False ends the loop
					// with the original exception.
					if (!session.errorOccurred(id))
						throw e;
				}
				else
					throw e;
			}
			catch (EFSException e)
			{
				throw e;
			}
		}
	}

	/**
	 * Each close is guarded on its own, so a null or failing stream does not skip the rest.
	 * Clearing thread makes the reader loop stop.
	 */
	void close()
	{
		try { out.close(); } catch (Exception e) { }
		try { in.close(); } catch (Exception e) { }
		try { socket.close(); } catch (Exception e) { }
		in = null;
		out = null;
		socket = null;
		thread = null;
	}

	/**
	 * Closes the transport unless a newer reader thread owns it.
	 */
	private synchronized boolean closeIfOwner(Thread owner)
	{
		// Returns false when a newer connection has started its own reader, which leaves the new
		// socket untouched.
		if (thread != null && thread != owner)
			return false;
		close();
		return true;
	}

	/**
	 * Is the underlying transport opened?
	 */
	boolean isConnected()
	{
		return socket != null;
	}

	/**
	 * Creates a new authentication request.
	 */
	EFSSessionAuth createAuthRequest()
	{
		return new EFSSessionAuth(session.getAuthInfo());
	}

/**
 * This method is run as a background process by a dedicated Thread.
 * It's purpose is to just read data from the socket and pass that data
 * to waiting response packets.
 */
	private void processResponses()
	{
		Object tempObj;
		EFSResponse response;
		EFSByteBuffer inbuf = new EFSByteBuffer();
		EFSHeader header = new EFSHeader();
		CRC32 crc32 = new CRC32();
		int recLength;
		int len;
		int checksum;

		// just read like crazy until told to stop or the socket is closed
		while (thread == Thread.currentThread())
		{
			try
			{
				// initializations
				header.reset();
				crc32.reset();
				inbuf.set(buffers.recv);

				// set the response timeout used for all reads
				socket.setSoTimeout(RESPONSE_TIMEOUT);

				// read the length and checksum
				recLength = in.readUnsignedShort();
				// The length is an unsigned 16-bit value, so 65536 cannot be sent and 0 stands for
				// it. For example, 0 reads as 65536 and 65535 stays 65535.
				if (recLength == 0)
					recLength = 64*1024;
				checksum = in.readInt();

				// read the message into the secure receive buffer
				in.readFully(buffers.secure_recv, 0, recLength);

				// decrypt
				len = decrypt.update(buffers.recv, 0, buffers.secure_recv, 0, recLength);
				// doFinal appends any remaining plaintext right after what update produced.
				len += decrypt.doFinal(buffers.recv, len);

				// compute crc32
				crc32.update(buffers.recv, 0, len);

				// verify checksum
				if ((int)crc32.getValue() != checksum)
					throw new IOException("Invalid packet checksum");

				// now read in and map the EFS header
				inbuf.readHeader(header);

				// check for a timeout response (error 11).  this is a generic error
				// ID that is sent by the server regardless of what request
				// was serviced.  we just throw it and stop processing.
				if (header.errID == 11)
					throw new SocketTimeoutException("Server Timed out Client");

				// now map the header to the proper response packet.  if
				// we don't have a waiting packet just continue
				Integer key = new Integer(header.reqID);
				// Replies with no waiting entry are dropped. This covers fire-and-forget sends and
				// senders that already gave up.
				response = (EFSResponse)responseTable.get(key);
				if (response == null)
					continue;

				// set the packet data and awaken the thread
				synchronized (response)
				{
					// set the packet header
					response.header.set(header);

					// don't bother deserializing the data as we may
					// not actually have any
					if (header.len > 0)
						response.readData(inbuf);

					// notify that we have data.  this will free up
					// the waiting thread.
					response.notify();
				}
			}
			catch (SocketTimeoutException ste)
			{ closeIfOwner(Thread.currentThread()); break; }
			catch (IOException ioe)
			{ closeIfOwner(Thread.currentThread()); break; }
		}

		// leave everything alone if a newer connection has taken over
		if (!closeIfOwner(Thread.currentThread()))
			return;

		// if we get here we need to notify that the session is closed
		if (session.isSessionNotifyEnabled())
			session.sessionClosed();

		// free all waiting response and delete them
		Enumeration en = responseTable.elements();
		// Wakes every sender still waiting, so none of them blocks for the full RESPONSE_TIMEOUT.
		while (en.hasMoreElements())
		{
			tempObj = en.nextElement();
			synchronized (tempObj)
			{
				tempObj.notify();
			}
		}
		responseTable.clear();

		// make sure everything is closed up
		closeIfOwner(Thread.currentThread());
	}

/**
 * Writes the request to the socket.
 */
	private void out(EFSRequest request) throws IOException
	{
		// All senders share one set of buffers, so only one request at a time may be encoded and
		// written. The monitor is reentrant, so the handshake and auth sends made inside
		// ensureOpen() can take it again.
		synchronized (buffers.send)
		{
			ensureOpen();

			// setup the buffer objects
			outbuf.set(buffers.send);

			int batchLength = request.writePacket(outbuf);
			int mesgLength = 0;
			byte[] buf = buffers.send;

			// encrypt the result.  first check for encryption with the public
			// key (header type 0) or session key
			if (request.header.type == 0)
			{
				// Public-key records are written as the raw encrypted output, with no length or
				// checksum prefix.
				mesgLength = session.pubkey.encrypt(buffers.secure_send, 0, buffers.send, batchLength);
				buf = buffers.secure_send;
			}
			else
			{
				// create a CRC32 object
				CRC32 crc32 = new CRC32();
				crc32.reset();
				crc32.update(buffers.send, 0, batchLength);

				// encrypt at the offset of the CRC32 prefix
				mesgLength = encrypt.update(buffers.secure_send, REC_HDR_LENGTH,
											buffers.send, 0, batchLength);
				// Ciphertext starts at offset REC_HDR_LENGTH, leaving the first 6 bytes free for
				// the prefix written below.
				mesgLength += encrypt.doFinal(buffers.secure_send, REC_HDR_LENGTH+mesgLength);

				// prefix the header with the length and checksum
				outbuf.set(buffers.secure_send);
				outbuf.writeInt2(mesgLength);
				outbuf.writeInt4((int)crc32.getValue());
				buf = buffers.secure_send;
				// Example: 100 bytes of ciphertext become a 106-byte write.
				mesgLength += REC_HDR_LENGTH;
			}

			// finally write to the socket
			out.write(buf, 0, mesgLength);
			out.flush();
		}
	}

/**
 * Sends a request to the server.
 */
	private void send(EFSRequest request, EFSResponse response) throws EFSException
	{
		Integer key = null;

		try
		{
			// test for no response (fire and forget) or response
			if (response == null)
			{
				out(request);
			}
			else
			{
				// lock the response packet so we don't get any response
				// data until we're ready to process it
				synchronized (response)
				{
					// get the next request ID and put the response
					// into the track list with an Integer key
					request.header.reqID = nextRequestID();
					key = new Integer(request.header.reqID);
					responseTable.put(key, response);

					// send the request as we hold the monitor
					out(request);

					// now free the monitor and wait.  we should get
					// out once we receive a response but an
					// InterruptedException and the wait timing out
					// are both possible.
					response.wait(RESPONSE_TIMEOUT);
				}
			}
		}
		catch (InterruptedException ie)
		{
			clearResponse(key);
			throw new EFSException(1000, ie.getMessage());
		}
		catch (EFSException e)
		{
			throw e;
		}
		catch (IOException ioe)
		{
			clearResponse(key);

			// throw a connect exception if this was a request
			// encrypted with the public key
			if (request.header.type == 0)
				throw new EFSConnectException();
			else
				throw new EFSException(5, ioe.getMessage());
		}
		finally
		{
			// A throw from this finally block replaces any exception already leaving the try or
			// catch blocks.
			if (response != null)
			{
				// first remove the response from the waitQ
				clearResponse(key);

				// now check the response
				switch (response.header.errID)
				{
				// Error IDs 0 and 16 are both treated as success.
				case 0:
				case 16: break;
				case 21:
				case 23:
					// authorization errors become auth exceptions unless the
					// request is of type 20
					if (request.header.type == 20)
						throw new EFSException(response.header.errID);
					throw new EFSAuthException(response.header.errID);

				default: throw new EFSException(response.header.errID);
				}
			}
		}
	}

/**
 * This method guarantees that the channel is opened.  An IO exception is
 * thrown if the setup fails.
 */
	void ensureOpen() throws EFSException
	{
		if (isConnected())
			return;
		// connect() sets socket before any handshake traffic, so the ensureOpen() inside out()
		// returns at once instead of recursing.
		authenticate();
	}

/**
 * Authenticates with the server.  We first perform the handshake to
 * setup the encryption chain then we negotiate authentication issues.
 */
	final private void authenticate() throws EFSException
	{
		EFSSessionAuth request = createAuthRequest();
        EFSSessionAuthResponse response =
			new EFSSessionAuthResponse(session, request.authInfo.getMode());
        authenticate(request, response);
    }

	final private void authenticate(EFSSessionAuth request, EFSSessionAuthResponse response)
		throws EFSException
	{
		// set up the encryption chain first
        performHandshake();

		// now send authenticate request
		send(request, response);

		// if the server asks for a reconnect then redo the handshake and resend
		if (response.authMode == 0 && response.reconnect)
		{
			// A reconnect request means a fresh socket and a new handshake before the same auth
			// request is sent again.
			close();
			performHandshake();
			send(request, response);
		}

		// if the auth was good then load the user
		if (response.authMode == 0)
			session.getUser().load(2);

        // notify listeners that the connection is complete
        if (session.isConnectNotifyEnabled())
            session.connectComplete();

		// notify that the session is opened
        if (session.isSessionNotifyEnabled())
            session.sessionOpened();
    }

/**
 * Performs the handshake by establishing the connect method, sending the key
 * signature, then reading the Backup Server's key signature.  Using that new
 * signature we create the actual session key.  From that we then create block
 * encryption ciphers that we use thereafter.
 */
    final private void performHandshake() throws EFSException
    {
		// Does nothing if a socket is already open.
		connect();

		// get the session key
        byte[] key = decrypt.getKey();

        // send the handshake request with the session key
		EFSSessionHandshake request = new EFSSessionHandshake(decrypt.getAlgorithm(), key);
		EFSSessionHandshakeResponse response = new EFSSessionHandshakeResponse();
		send(request, response);

        // now create the real key for subsequent communication
        for (int i = 0; i < key.length; i++)
            key[i] ^= response.bkey[i];

        // setup the encrypter (mode 1) and decrypter (mode 0) with the given key
		encrypt.init(1, key, IxrabexCipher.DEFAULT_IV);
		decrypt.init(0, key, IxrabexCipher.DEFAULT_IV);
    }

/**
 * Creates a socket connection, and then does the handshake with the
 * server by sending our version id and receiving the server's
 * public key.
 *
 * This method is synchronized to handle multiple threads trying to
 * send requests at the same time.
 */
	private synchronized void connect() throws EFSException
	{
		// if already connected just leave monitor and return
		if (isConnected())
			return;

		// first notify that we are attempting to connect
        if (session.isConnectNotifyEnabled())
            session.connectBegan();

		// search through the listing of host addresses until
		// we find one we can connect with
		if (tryHosts)
		{
			session.loadHosts();
			// The first host that accepts a connection wins. The hosts after it are not tried.
			for (int i = 0; i < session.hosts.length; i++)
			{
				socket = connect(session.hosts[i]);
				if (socket != null)
				{
					startSession();
					return;
				}
			}
		}

		// this is not good
		close();
		throw new EFSConnectException();
	}

/**
 * Creates the underlying socket and its streams.
 */
	private Socket connect(SocketAddress addr)
	{
		try
		{
			Socket s = new Socket();
			s.connect(addr, CONNECT_TIMEOUT);
			in = new DataInputStream(s.getInputStream());
			out = s.getOutputStream();
			return s;
		}
		catch (Exception e)
		{ return null; }
	}

/**
 * Does the fundamental Handshake.  This is performed before the
 * encryption layer is added.
 */
	private void startSession() throws EFSException
	{
		try
        {
			// send the protocol version to establish communication
			byte[] obuf = new byte[4];
			// Sends a 4-byte protocol version, then expects a 2-byte key length and the key bytes
			// back.
			outbuf.set(obuf);
			outbuf.writeInt4(19935746);
			out.write(outbuf.data, 0, 4);

			// set the timeout to receive the Public Key
			socket.setSoTimeout(CONNECT_TIMEOUT);

			// read the key length; zero means the version was rejected (error 235)
			int kbuflen = in.readUnsignedShort();
			if (kbuflen == 0)
				throw new EFSException(235);

            // now clear the timeout
            socket.setSoTimeout(0);

            // allocate the key buffer and read in the key
            byte[] kbuf = new byte[kbuflen];
            in.readFully(kbuf, 0, kbuflen);

            // now create the public key object
            session.pubkey = new RSAPublicKey(kbuf);
        }
		catch (IOException ioe)
        {
			close();
			// EFSException is an IOException, so the version rejection (235) lands here and is
			// passed on unchanged.
			if (ioe instanceof EFSException)
				throw (EFSException)ioe;
            throw new EFSConnectException();
        }

		// make sure the ciphers are created, only once
		if (decrypt == null)
		{
			decrypt = session.createCipher();
			encrypt = session.createCipher();
		}

        // initialize the decryptor (mode 0) with only the algorithm
		decrypt.init(0, null, IxrabexCipher.DEFAULT_IV, decrypt.getAlgorithm());

        // set the encrypter (mode 1) with key after setting the algorithm
		encrypt.init(1, decrypt.getKey(), IxrabexCipher.DEFAULT_IV,
					 encrypt.getAlgorithm());

        // now create the thread
        thread = new Thread(new Runnable()
		{
			public void run()
			{
				processResponses();
			}
		});
		thread.setDaemon(true);
        thread.start();
    }

/**
 * Clears the response out of the responseTable.
 */
	private void clearResponse(Integer reqID)
	{
		if (reqID != null && responseTable.containsKey(reqID))
			responseTable.remove(reqID);
	}

/**
 * Retrieves the next request ID, wrapping to 0 after 0xFFFF.
 */
	private synchronized int nextRequestID()
	{
		// IDs fit in 16 bits: 1, 2, …, 0xFFFF, then 0, then 1 again.
		if (requestID == 0xFFFF)
		{
			requestID = 0x0000;
			return requestID;
		}
		return ++requestID;
	}

/**
 * A simple class that collects the various backing buffers we use into one
 * class.
 */
	private final static class Buffers
	{
		byte[] send;
		byte[] recv;
		byte[] secure_send;
		byte[] secure_recv;

		Buffers()
		{
			send = new byte[64*1024];
			recv = new byte[64*1024];
			// Six bytes larger so the record header fits ahead of a full 64K of ciphertext.
			secure_send = new byte[REC_HDR_LENGTH + 64*1024];
			secure_recv = new byte[64*1024];
		}
	}
}
