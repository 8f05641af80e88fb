package efsserver;

import com.ixrabex.efs.EFSProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A replacement for the maker's EFS data-centre server, written for this project from what the
 * client (com.ixrabex.efs) sends and reads; it is NOT the maker's server. It listens on 127.0.0.1
 * only and keeps everything in its data folder:
 * <pre>
 * server.key               RSA key (PKCS#8, base64) of the handshake and of the key escrow
 * accounts/ID.properties   account: name, contact, billing address, activation password,
 *                          status, encryption token, escrowed key
 * users/ID.properties      user: account, username, password (SHA-1), contact, history slots,
 *                          privileges, machine tokens, accessible users
 * files/ID/Today/...       the user's tree (EFS path /ID/...): folders are folders; a file holds
 *                          its attributes, its entries' lengths and MD5s, then the entries' data
 * email.log                the EMAIL messages
 * tmp/                     uploads in progress
 * </pre>
 */
public class EFSServer implements EFSProtocol {
	final File data, files, tmp;
	final Map<Integer, EFSConnection> locks = new HashMap<Integer, EFSConnection>();
	KeyPair keys;
	String pem;
	private final int port;
	private final Set<EFSConnection> connections = new HashSet<EFSConnection>();
	private ServerSocket listener;
	private Thread acceptor;

	public EFSServer(File data, int port) {
		this.data = data;
		this.port = port;
		files = new File(data, "files");
		tmp = new File(data, "tmp");
	}

	/** Serves the data folder: --data DIR --port N; or creates an account: --data DIR --create-account NAME --activation 8HEX --firstname F --lastname L --email E --address A --city C --state ST --zip Z */
	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			o.put(args[i].replaceFirst("^--", ""), args[i + 1]);
		}
		String[] account = { "create-account", "activation", "firstname", "lastname", "email", "address", "city", "state", "zip" };
		boolean create = o.containsKey(account[0]);
		if (!o.containsKey("data") || !(create ? o.keySet().containsAll(Arrays.asList(account)) : o.containsKey("port"))) {
			System.err.println("usage: EFSServer --data DIR --port N\n"
				+ "       EFSServer --data DIR --create-account NAME --activation 8HEX --firstname F --lastname L"
				+ " --email E --address A --city C --state ST --zip Z");
			System.exit(2);
		}
		EFSServer server = new EFSServer(new File(o.get("data")), create ? 0 : Integer.parseInt(o.get("port")));
		if (create) {
			System.out.println("account " + server.createAccount(o.get(account[0]), o.get(account[1]), o.get(account[2]),
				o.get(account[3]), o.get(account[4]), o.get(account[5]), o.get(account[6]), o.get(account[7]), o.get(account[8])));
			return;
		}
		server.start();
		System.out.println("EFS server on 127.0.0.1:" + server.getPort() + ", data " + server.data);
		server.acceptor.join();
	}

	public synchronized void start() throws IOException {
		keys = loadKeys();
		pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(keys.getPublic().getEncoded())
			+ "\n-----END PUBLIC KEY-----\n";
		EFSConnection.remove(tmp);
		tmp.mkdirs();
		files.mkdirs();
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread("efs-server") {
			public void run() {
				try {
					for (;;) {
						EFSConnection c = new EFSConnection(EFSServer.this, listener.accept());
						synchronized (connections) {
							connections.add(c);
						}
						c.start();
					}
				} catch (IOException e) {
					// stopped
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void stop() {
		try {
			listener.close();
		} catch (IOException ignore) { }
		synchronized (connections) {
			for (EFSConnection c : connections) {
				c.close();
			}
		}
	}

	/** Creates a pending account that its activation password (8 hex characters) activates; returns its id. */
	public synchronized int createAccount(String name, String activation, String firstname, String lastname, String email,
		String address, String city, String state, String zip) throws IOException {
		if (!activation.matches("[0-9a-fA-F]{8}") || find("accounts", "activation", activation) != 0) {
			throw new IllegalArgumentException("the activation password must be 8 hex characters, unused");
		}
		Properties p = new Properties();
		String[] keys = { "name", "activation", "firstname", "lastname", "email", "address", "city", "state", "zip" };
		String[] values = { name, activation.toLowerCase(), firstname, lastname, email, address, city, state, zip };
		for (int i = 0; i < keys.length; i++) {
			p.setProperty(keys[i], values[i]);
		}
		p.setProperty("status", String.valueOf(ACC_PENDING));
		int id = nextID("accounts");
		save(p, record("accounts", id));
		return id;
	}

	void closed(EFSConnection c) {
		synchronized (connections) {
			connections.remove(c);
		}
	}

	File record(String kind, int id) {
		return new File(data, kind + File.separator + id + ".properties");
	}

	/** @return the record, or null if there is none */
	Properties load(String kind, int id) {
		File f = record(kind, id);
		if (!f.isFile()) {
			return null;
		}
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		return p;
	}

	void save(Properties p, File f) throws IOException {
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	List<Integer> ids(String kind) {
		List<Integer> ids = new ArrayList<Integer>();
		String[] names = new File(data, kind).list();
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].matches("\\d+\\.properties")) {
				ids.add(Integer.valueOf(names[i].substring(0, names[i].indexOf('.'))));
			}
		}
		Collections.sort(ids);
		return ids;
	}

	int nextID(String kind) {
		List<Integer> ids = ids(kind);
		return ids.isEmpty() ? 1 : ids.get(ids.size() - 1) + 1;
	}

	/** @return the id of the first record whose key has the value (case ignored), or 0 */
	int find(String kind, String key, String value) {
		for (int id : ids(kind)) {
			if (value.equalsIgnoreCase(load(kind, id).getProperty(key))) {
				return id;
			}
		}
		return 0;
	}

	private KeyPair loadKeys() throws IOException {
		File f = new File(data, "server.key");
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			if (!f.exists()) {
				KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
				g.initialize(2048);
				KeyPair kp = g.generateKeyPair();
				data.mkdirs();
				Files.write(f.toPath(), Base64.getMimeEncoder().encode(kp.getPrivate().getEncoded()));
				return kp;
			}
			RSAPrivateCrtKey k = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(Files.readAllBytes(f.toPath()))));
			return new KeyPair(kf.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())), k);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}
}
