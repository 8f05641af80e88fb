package efsserver;

import com.ixrabex.efs.EFSProtocol;
import com.ixrabex.util.BigEndianByteBuffer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One client connection of the replacement EFS server (see EFSServer; not the maker's code):
 * the handshake, the encrypted records and the requests.
 */
class EFSConnection extends Thread implements EFSProtocol {
	private static final int ENTRY_SIZE = 1 << 20;
	private static final String[] USER_FIELDS = { "username", "password", "firstname", "lastname", "email", "phone", "fax" };
	private static final HexFormat HEX = HexFormat.of();

	private final EFSServer server;
	private final Socket socket;
	private final BigEndianByteBuffer q = new BigEndianByteBuffer(), r = new BigEndianByteBuffer();
	private final byte[] rbuf = new byte[65536];
	private final Map<Integer, Object> opens = new HashMap<Integer, Object>();
	private final Map<Integer, List<byte[]>> finds = new HashMap<Integer, List<byte[]>>();
	private DataOutputStream out;
	private Cipher enc, dec;
	private int mode = -1, accountID, uid;

	EFSConnection(EFSServer server, Socket socket) {
		super("efs-connection");
		setDaemon(true);
		this.server = server;
		this.socket = socket;
	}

	void close() {
		try {
			socket.close();
		} catch (IOException ignore) { }
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			if (in.readInt() != EFS_PROTOCOL_VER_CLIENT) {
				out.writeShort(0);
				out.flush();
				return;
			}
			byte[] pem = server.pem.getBytes("US-ASCII");
			out.writeShort(pem.length);
			out.write(pem);
			out.flush();
			// the handshake packet is RSA encrypted, without a record header
			byte[] packet = new byte[256];
			in.readFully(packet);
			Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
			rsa.init(Cipher.DECRYPT_MODE, server.keys.getPrivate());
			q.set(rsa.doFinal(packet), 2);
			int type = q.readInt1(), reqID = q.readInt2();
			q.index = EFS_HEADER_LENGTH;
			byte[] key = new byte[ENCRYPTION_KEY_LENGTH];
			if (type != EFS_SESSION_HANDSHAKE || q.readInt1() != EFS_CIPHER_AES256 || q.readInt1() != key.length) {
				return;
			}
			q.read(key);
			setKey(key);
			byte[] b = new byte[key.length];
			new SecureRandom().nextBytes(b);
			r.set(rbuf, EFS_HEADER_LENGTH);
			r.write(b);
			send(type, reqID, 0);
			for (int i = 0; i < key.length; i++) {
				key[i] ^= b[i];
			}
			setKey(key);
			for (;;) {
				int len = in.readUnsignedShort();
				int crc = in.readInt();
				packet = new byte[len == 0 ? 65536 : len];
				in.readFully(packet);
				packet = dec.doFinal(packet);
				CRC32 sum = new CRC32();
				sum.update(packet);
				if ((int) sum.getValue() != crc) {
					return;
				}
				q.set(packet, 2);
				type = q.readInt1();
				reqID = q.readInt2();
				q.index = EFS_HEADER_LENGTH;
				r.set(rbuf, EFS_HEADER_LENGTH);
				int err;
				synchronized (server) {
					err = request(type);
				}
				if (type != EFS_FILE_CLOSE) {
					send(type, reqID, err);
				}
			}
		} catch (Exception e) {
			// the client went away or broke the protocol
		} finally {
			close();
			synchronized (server) {
				for (Object o : opens.values()) {
					closeFile(o);
				}
				server.locks.values().removeAll(Collections.singleton(this));
			}
			server.closed(this);
		}
	}

	private void setKey(byte[] key) throws GeneralSecurityException {
		SecretKeySpec k = new SecretKeySpec(key, "AES");
		IvParameterSpec iv = new IvParameterSpec(new byte[16]);
		enc = Cipher.getInstance("AES/CBC/PKCS5Padding");
		enc.init(Cipher.ENCRYPT_MODE, k, iv);
		dec = Cipher.getInstance("AES/CBC/PKCS5Padding");
		dec.init(Cipher.DECRYPT_MODE, k, iv);
	}

	/** Sends the reply in r: u16 cipher length, CRC32 of the plain packet, the AES packet. */
	private void send(int type, int reqID, int err) throws IOException, GeneralSecurityException {
		int len = r.index;
		r.index = 0;
		r.writeInt2(len - EFS_HEADER_LENGTH);
		r.writeInt1(type + 128);
		r.writeInt2(reqID);
		r.writeInt1(err);
		CRC32 sum = new CRC32();
		sum.update(rbuf, 0, len);
		byte[] c = enc.doFinal(rbuf, 0, len);
		out.writeShort(c.length);
		out.writeInt((int) sum.getValue());
		out.write(c);
		out.flush();
	}

	/** Handles the request in q, writing the reply's body to r; returns the error. */
	private int request(int type) {
		try {
			if (type == EFS_SESSION_AUTH) {
				auth();
			} else if (type == EFS_ACTIVATE) {
				activate();
			} else if (mode != AUTH_MODE_USER && mode != AUTH_MODE_AGENT || server.load("users", uid) == null) {
				throw new Failure(ERR_ACCESS);
			} else {
				switch (type) {
				case EFS_STAT: stat(); break;
				case EFS_FIND_FILES: findFiles(); break;
				case EFS_MKDIR: mkdir(); break;
				case EFS_DELETE: delete(); break;
				case EFS_MOVE: move(); break;
				case EFS_COPY: copy(); break;
				case EFS_FILE_WOPEN: wopen(); break;
				case EFS_FILE_WRITE: write(); break;
				case EFS_FILE_ROPEN: ropen(); break;
				case EFS_FILE_READ: read(); break;
				case EFS_FILE_CLOSE: closeFile(opens.remove(q.readInt1())); break;
				case EFS_FIND_USERS: findUsers(); break;
				case EFS_MGNT: return mgnt();
				case EFS_USER_LOCK: lock(); break;
				case EFS_EMAIL: email(); break;
				default: throw new Failure(ERR_INVARG);
				}
			}
			return ERR_NONE;
		} catch (Failure f) {
			r.index = EFS_HEADER_LENGTH;
			return f.code;
		} catch (IOException e) {
			r.index = EFS_HEADER_LENGTH;
			return ERR_IO;
		}
	}

	// Session

	private void auth() throws Failure {
		int m = q.readInt1();
		mode = -1;
		if (m == AUTH_MODE_USER) {
			String name = q.readString1(), password = q.readString1();
			int id = server.find("users", "username", name);
			Properties u = server.load("users", id);
			if (u == null || !sha1(password).equals(u.getProperty("password"))) {
				throw new Failure(ERR_AUTH_FAILURE);
			}
			int acc = num(u, "account");
			Properties a = server.load("accounts", acc);
			if (num(a, "status") != ACC_ACTIVE) {
				throw new Failure(ERR_ACCOUNT_STATUS_INACTIVE);
			}
			// the encryption token, where sent, must be the account's
			if (q.data.length - q.index >= ENCRYPTION_TOKEN_LENGTH && !hex(bytes(ENCRYPTION_TOKEN_LENGTH)).equals(a.getProperty("token"))) {
				throw new Failure(ERR_AUTH_FAILURE);
			}
			String machine = q.data.length - q.index >= MACHINE_TOKEN_LENGTH ? hex(bytes(MACHINE_TOKEN_LENGTH)) : null;
			mode = m;
			uid = id;
			accountID = acc;
			r.writeBoolean(false); // no reconnect: the skipped host fields are empty
			str1("");
			r.writeInt2(0);
			str1("");
			r.writeInt2(0);
			r.writeInt4(acc);
			str1(a.getProperty("name"));
			r.writeInt1(num(a, "status"));
			str1(a.getProperty("email"));
			userCache(id);
			r.writeBoolean(list(u, "tokens").contains(machine));
		} else if (m == AUTH_MODE_ACTIVATION_PASSWORD) {
			int id = server.find("accounts", "activation", hex(bytes(ACTIVATION_PASSWORD_LENGTH)));
			Properties a = server.load("accounts", id);
			if (a == null || num(a, "status") != ACC_PENDING) {
				throw new Failure(ERR_AUTH_FAILURE);
			}
			mode = m;
			accountID = id;
			String[] info = { "firstname", "lastname", "email", "name", "address", "city", "state", "zip" };
			for (int i = 0; i < info.length; i++) {
				str1(a.getProperty(info[i]));
			}
			str2(server.pem); // the key escrow's public key
		} else if (m == AUTH_MODE_AGENT) {
			// the backup agent stand-in: a user id, a machine token that the user allowed, the account's encryption token
			int id = q.readInt4();
			Properties u = server.load("users", id);
			if (u == null || !list(u, "tokens").contains(hex(bytes(MACHINE_TOKEN_LENGTH)))) {
				throw new Failure(ERR_ACCESS);
			}
			int acc = num(u, "account");
			Properties a = server.load("accounts", acc);
			if (!hex(bytes(ENCRYPTION_TOKEN_LENGTH)).equals(a.getProperty("token"))) {
				throw new Failure(ERR_AUTH_FAILURE);
			}
			if (num(a, "status") != ACC_ACTIVE) {
				throw new Failure(ERR_ACCOUNT_STATUS_INACTIVE);
			}
			mode = m;
			uid = id;
			accountID = acc;
		} else if (m == AUTH_MODE_ENCRYPTION_TOKEN) {
			int id = server.find("accounts", "token", hex(bytes(ENCRYPTION_TOKEN_LENGTH)));
			Properties a = server.load("accounts", id);
			if (a == null) {
				throw new Failure(ERR_AUTH_FAILURE);
			}
			if (num(a, "status") != ACC_ACTIVE) {
				throw new Failure(ERR_ACCOUNT_STATUS_INACTIVE);
			}
			mode = m;
			accountID = id;
			str1(a.getProperty("name"));
		} else {
			throw new Failure(ERR_INVARG);
		}
	}

	/** Activation password, admin username and password, encryption token, escrowed key. */
	private void activate() throws Failure, IOException {
		Properties a = mode == AUTH_MODE_ACTIVATION_PASSWORD ? server.load("accounts", accountID) : null;
		if (a == null || !hex(bytes(ACTIVATION_PASSWORD_LENGTH)).equals(a.getProperty("activation"))
			|| num(a, "status") != ACC_PENDING) {
			throw new Failure(ERR_AUTH_FAILURE);
		}
		String name = q.readString1(), password = q.readString1();
		String token = hex(bytes(ENCRYPTION_TOKEN_LENGTH)), escrow = hex(bytes(q.data.length - q.index));
		// the client makes a new key as long as the token is taken (error 6), so a taken name is another error
		if (server.find("accounts", "token", token) != 0) {
			throw new Failure(ERR_EXISTS);
		}
		if (server.find("users", "username", name) != 0) {
			throw new Failure(ERR_INVARG);
		}
		createUser(name, password, a.getProperty("firstname"), a.getProperty("lastname"), a.getProperty("email"), 0, 0, PRIV_ADMIN_USER);
		a.setProperty("token", token);
		a.setProperty("escrow", escrow);
		a.setProperty("status", String.valueOf(ACC_ACTIVE));
		server.save(a, server.record("accounts", accountID));
	}

	// Users

	private int createUser(String name, String password, String first, String last, String email, long phone, long fax, int privs)
		throws Failure, IOException {
		checkName(name, 0);
		checkPassword(password);
		Properties u = new Properties();
		String[] values = { name, sha1(password), first, last, email, String.valueOf(phone), String.valueOf(fax) };
		for (int i = 0; i < values.length; i++) {
			u.setProperty(USER_FIELDS[i], values[i] == null ? "" : values[i]);
		}
		u.setProperty("account", String.valueOf(accountID));
		u.setProperty("hisnum", "30");
		u.setProperty("privs", String.valueOf(privs));
		u.setProperty("status", "1");
		int id = server.nextID("users");
		server.save(u, server.record("users", id));
		new File(server.files, id + File.separator + "Today").mkdirs();
		return id;
	}

	private void checkName(String name, int id) throws Failure {
		if (name.length() < MIN_USERNAME_LENGTH || name.length() > MAX_USERNAME_LENGTH) {
			throw new Failure(ERR_INVARG);
		}
		int other = server.find("users", "username", name);
		if (other != 0 && other != id) {
			throw new Failure(ERR_EXISTS);
		}
	}

	private static void checkPassword(String password) throws Failure {
		if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
			throw new Failure(ERR_INVARG);
		}
	}

	private boolean isAdmin(int id) {
		return (num(server.load("users", id), "privs") & PRIV_ADMIN_USER) != 0;
	}

	/** The other users of the account that the user may see: all for an admin, else the accessible list. */
	private List<Integer> visible(int id) {
		Properties u = server.load("users", id);
		List<String> access = list(u, "access");
		List<Integer> ids = new ArrayList<Integer>();
		for (int other : server.ids("users")) {
			if (other != id && num(server.load("users", other), "account") == num(u, "account")
				&& (isAdmin(id) || access.contains(String.valueOf(other)))) {
				ids.add(other);
			}
		}
		return ids;
	}

	private void userCache(int id) {
		Properties u = server.load("users", id);
		r.writeInt4(id);
		str1(u.getProperty("username"));
		str1(u.getProperty("email"));
		r.writeInt1(num(u, "status"));
		r.writeInt2(num(u, "hisnum"));
		str1(u.getProperty("firstname"));
		str1(u.getProperty("lastname"));
		r.writeLong(Long.parseLong(u.getProperty("phone")));
		r.writeLong(Long.parseLong(u.getProperty("fax")));
		r.writeInt1(num(u, "privs"));
	}

	private void findUsers() throws Failure {
		int fkey = q.readInt1();
		List<byte[]> list = finds.get(fkey);
		if (fkey == 0) {
			int id = q.readInt4();
			id = id == USERID_SELF ? uid : id;
			boolean multi = (q.readInt1() & FU_MULTI) != 0;
			if (id != uid && !visible(uid).contains(id)) {
				throw new Failure(ERR_ACCESS);
			}
			list = new ArrayList<byte[]>();
			for (int u : multi ? visible(id) : Collections.singletonList(id)) {
				int start = r.index;
				userCache(u);
				list.add(cut(start));
			}
		} else if (list == null) {
			throw new Failure(ERR_BADKEY);
		}
		batch(fkey, list, true);
	}

	/** A count, the requests (type, id, value), a reply (error, value) for each request handled. */
	private int mgnt() throws IOException {
		int n = q.readInt1(), err = ERR_NONE, done = 0;
		r.writeInt1(0);
		for (; done < n; done++) {
			int mark = r.index, type = q.readInt1();
			r.writeInt1(ERR_NONE);
			try {
				mgnt(type, q.readInt4());
			} catch (Failure f) {
				r.index = mark;
				r.writeInt1(Math.abs(f.code));
				err = err == ERR_NONE ? Math.abs(f.code) : err;
				if (f.code < 0) { // a request this server does not know: the rest can't be read
					done++;
					break;
				}
			}
		}
		rbuf[EFS_HEADER_LENGTH] = (byte) done;
		return err;
	}

	private void mgnt(int type, int id) throws Failure, IOException {
		String value = null;
		switch (type) {
		case MGNT_U_USERNAME:
		case MGNT_U_PASSWORD:
		case MGNT_U_FIRSTNAME:
		case MGNT_U_LASTNAME:
		case MGNT_U_EMAIL:
			value = q.readString1();
			break;
		case MGNT_U_PHONE:
		case MGNT_U_FAX:
			value = String.valueOf(q.readInt8());
			break;
		case MGNT_U_HISTORY_SLOTS:
			value = String.valueOf(q.readInt2());
			break;
		case MGNT_U_MACHINE_TOKEN_ADD:
			value = hex(bytes(MACHINE_TOKEN_LENGTH));
			break;
		case MGNT_A_USER_ACCESSIBLE_LIST_SET:
			StringBuffer sb = new StringBuffer();
			for (int i = q.readInt2(); i > 0; i--) {
				sb.append(sb.length() > 0 ? "," : "").append(q.readInt4());
			}
			value = sb.toString();
			break;
		case MGNT_A_USER_CREATE:
			String name = q.readString1(), password = q.readString1(), first = q.readString1(), last = q.readString1(), email = q.readString1();
			long phone = q.readInt8(), fax = q.readInt8();
			if (id != accountID || !isAdmin(uid)) {
				throw new Failure(ERR_ACCESS);
			}
			r.writeInt4(createUser(name, password, first, last, email, phone, fax, PRIV_ACCOUNT_USER));
			return;
		case MGNT_A_ACC_BILLING_GET:
			if (id != accountID || !isAdmin(uid)) {
				throw new Failure(ERR_ACCESS);
			}
			String[] billing = { "name", "address", "city", "state", "zip" };
			for (int i = 0; i < billing.length; i++) {
				str1(server.load("accounts", id).getProperty(billing[i]));
			}
			return;
		case MGNT_U_MACHINE_TOKEN_CLEAR:
		case MGNT_A_USER_DELETE:
			break;
		default:
			throw new Failure(-ERR_INVARG);
		}
		Properties u = server.load("users", id);
		if (u == null || num(u, "account") != accountID) {
			throw new Failure(ERR_INVARG);
		}
		boolean admin = isAdmin(uid);
		if (id != uid && !admin || !admin && (type == MGNT_A_USER_ACCESSIBLE_LIST_SET || type == MGNT_A_USER_DELETE)) {
			throw new Failure(ERR_ACCESS);
		}
		switch (type) {
		case MGNT_A_USER_DELETE:
			if (id == uid) {
				throw new Failure(ERR_ACCESS);
			}
			remove(new File(server.files, String.valueOf(id)));
			server.record("users", id).delete();
			server.locks.remove(id);
			// ids are reused: no access list keeps the deleted one
			for (int other : server.ids("users")) {
				Properties o = server.load("users", other);
				List<String> access = list(o, "access");
				if (access.remove(String.valueOf(id))) {
					o.setProperty("access", String.join(",", access));
					server.save(o, server.record("users", other));
				}
			}
			return;
		case MGNT_U_USERNAME:
			checkName(value, id);
			break;
		case MGNT_U_PASSWORD:
			checkPassword(value);
			value = sha1(value);
			break;
		case MGNT_U_HISTORY_SLOTS:
			if (value.equals("0")) {
				throw new Failure(ERR_INVARG);
			}
			break;
		case MGNT_U_MACHINE_TOKEN_ADD:
			List<String> tokens = list(u, "tokens");
			tokens.remove(value);
			tokens.add(value);
			value = String.join(",", tokens);
			break;
		}
		String key = type < USER_FIELDS.length ? USER_FIELDS[type] : type == MGNT_U_HISTORY_SLOTS ? "hisnum"
			: type == MGNT_A_USER_ACCESSIBLE_LIST_SET ? "access" : "tokens";
		u.setProperty(key, value == null ? "" : value);
		server.save(u, server.record("users", id));
	}

	/** A uid list locks those users for this connection (error 24 if another has one); no list unlocks them. */
	private void lock() throws Failure {
		if (q.readBoolean()) {
			server.locks.values().removeAll(Collections.singleton(this));
			return;
		}
		int[] ids = new int[q.readInt2()];
		List<Integer> mine = visible(uid);
		mine.add(uid);
		for (int i = 0; i < ids.length; i++) {
			ids[i] = q.readInt4();
			EFSConnection c = server.locks.get(ids[i]);
			if (!mine.contains(ids[i])) {
				throw new Failure(ERR_ACCESS);
			}
			if (c != null && c != this) {
				throw new Failure(ERR_USER_LOCKED);
			}
		}
		for (int i = 0; i < ids.length; i++) {
			server.locks.put(ids[i], this);
		}
	}

	private void email() throws IOException {
		int type = q.readInt1();
		q.readInt4();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(server.data, "email.log"), true), "UTF-8");
		try {
			w.write(new Date() + " user " + uid + " type " + type + "\n" + q.readString2() + "\n\n");
		} finally {
			w.close();
		}
	}

	// Paths: "/" lists the users the session may see, each with /ID/Today; repeated '/' count as one

	private String[] parts(String path) throws Failure {
		List<String> parts = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (s.equals(".") || s.equals("..")) {
				throw new Failure(ERR_BADPATH);
			}
			if (s.length() > 0) {
				parts.add(s);
			}
		}
		if (!parts.isEmpty() && !users().contains(parts.get(0))) {
			throw new Failure(ERR_BADPATH);
		}
		return parts.toArray(new String[parts.size()]);
	}

	private File file(String[] parts) {
		return parts.length == 0 ? server.files : new File(server.files, String.join(File.separator, parts));
	}

	private File existing(String[] parts) throws Failure {
		File f = file(parts);
		if (!f.exists()) {
			throw new Failure(ERR_BADPATH);
		}
		return f;
	}

	/** Changes are made inside a user's layer folder only. */
	private static void writable(String[] parts) throws Failure {
		if (parts.length < 3) {
			throw new Failure(ERR_ACCESS);
		}
	}

	private static void parentDir(File f) throws Failure {
		if (!f.getParentFile().exists()) {
			throw new Failure(ERR_BADPATH);
		}
		if (!f.getParentFile().isDirectory()) {
			throw new Failure(ERR_NOTDIR);
		}
	}

	private List<String> users() {
		List<String> users = new ArrayList<String>();
		users.add(String.valueOf(uid));
		for (int id : visible(uid)) {
			users.add(String.valueOf(id));
		}
		return users;
	}

	private String[] names(File dir) {
		String[] names = dir.list();
		if (names == null) {
			return new String[0];
		}
		if (dir.equals(server.files)) {
			List<String> list = new ArrayList<String>(Arrays.asList(names));
			list.retainAll(users());
			names = list.toArray(new String[list.size()]);
		}
		Arrays.sort(names);
		return names;
	}

	// Files and folders

	private void stat() throws Failure, IOException {
		boolean recursive = (q.readInt1() & 1) != 0;
		String[] parts = parts(q.readString2());
		File f = existing(parts);
		if (!recursive) {
			fileStat(f, parts.length == 0 ? "/" : parts[parts.length - 1], false);
			return;
		}
		long[] t = new long[4];
		if (f.isDirectory()) {
			for (String n : names(f)) {
				tally(new File(f, n), t);
			}
		} else {
			tally(f, t);
		}
		dirStat(t);
	}

	private void fileStat(File f, String name, boolean longName) throws IOException {
		if (f.isDirectory()) {
			r.writeInt1(0);
			r.writeInt4((int) (f.lastModified() / 1000));
			r.writeLong(0);
			r.writeLong(0);
		} else {
			Meta m = new Meta(f);
			r.writeInt1(m.attrs | ATTR_FILE | (m.broken ? ATTR_BROKEN : 0));
			r.writeInt4(m.mtime);
			r.writeLong(m.size);
			r.writeLong(f.length());
		}
		if (longName) {
			str2(name);
		} else {
			str1(name);
		}
	}

	/** Adds files, folders, sizes and disk sizes of f and what it holds to t. */
	private void tally(File f, long[] t) throws IOException {
		if (f.isDirectory()) {
			t[1]++;
			for (String n : names(f)) {
				tally(new File(f, n), t);
			}
		} else {
			t[0]++;
			t[2] += new Meta(f).size;
			t[3] += f.length();
		}
	}

	private void dirStat(long[] t) {
		r.writeInt4((int) t[0]);
		r.writeInt4((int) t[1]);
		r.writeLong(t[2]);
		r.writeLong(t[3]);
	}

	private void findFiles() throws Failure, IOException {
		int fkey = q.readInt1();
		List<byte[]> list = finds.get(fkey);
		if (fkey == 0) {
			int flags = q.readInt1();
			String glob = q.readString1();
			String[] parts = parts(q.readString2());
			File dir = existing(parts);
			if (!dir.isDirectory()) {
				throw new Failure(ERR_NOTDIR);
			}
			StringBuffer re = new StringBuffer();
			for (char c : glob.toCharArray()) {
				re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			}
			Pattern p = Pattern.compile(glob.length() == 0 ? ".*" : re.toString(),
				(flags & FF_CASEFOLD) != 0 ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
			list = new ArrayList<byte[]>();
			find(dir, parts.length == 0 ? "" : "/" + String.join("/", parts), flags, p, list);
		} else if (list == null) {
			throw new Failure(ERR_BADKEY);
		}
		batch(fkey, list, false);
	}

	/** Lists dir's entries (full paths when recursive) that match p. */
	private void find(File dir, String path, int flags, Pattern p, List<byte[]> list) throws IOException {
		boolean recursive = (flags & FF_RECURSIVE) != 0;
		for (String n : names(dir)) {
			File f = new File(dir, n);
			if ((f.isDirectory() || (flags & FF_DIRONLY) == 0) && p.matcher(n).matches()) {
				int start = r.index;
				fileStat(f, recursive ? path + "/" + n : n, recursive);
				list.add(cut(start));
			}
			if (recursive && f.isDirectory()) {
				find(f, path + "/" + n, flags, p, list);
			}
		}
	}

	/** Replies with as many of the found entries as fit, keeping the rest under a continue key. */
	private void batch(int fkey, List<byte[]> list, boolean users) throws Failure {
		int start = r.index, n = 0;
		r.index += users ? 6 : 7;
		for (; n < list.size() && r.index + list.get(n).length <= EFS_MAX_PACKET_SIZE; n++) {
			r.write(list.get(n));
		}
		list.subList(0, n).clear();
		if (list.isEmpty()) {
			finds.remove(fkey);
			fkey = 0;
		} else if (fkey == 0) {
			fkey = newKey(finds, list, ERR_FINDMAX);
		}
		int end = r.index;
		r.index = start;
		r.writeInt2(n);
		if (users) {
			r.writeInt2(list.size());
		} else {
			r.writeInt4(list.size());
		}
		r.writeInt1(fkey);
		if (users) {
			r.writeBoolean(true); // always the extended user cache
		}
		r.index = end;
	}

	private void mkdir() throws Failure {
		q.readInt1();
		String[] parts = parts(q.readString2());
		File f = file(parts);
		if (f.exists()) {
			throw new Failure(ERR_EXISTS);
		}
		writable(parts);
		parentDir(f);
		if (!f.mkdir()) {
			throw new Failure(ERR_IO);
		}
	}

	/** Deletes a file or folder (a non-empty folder only when recursive); replies with what went. */
	private void delete() throws Failure, IOException {
		boolean recursive = q.readInt1() != 0;
		String[] parts = parts(q.readString2());
		File f = existing(parts);
		writable(parts);
		if (!recursive && names(f).length > 0) {
			throw new Failure(ERR_NOTEMPTY);
		}
		long[] t = new long[4];
		tally(f, t);
		remove(f);
		dirStat(t);
	}

	static void remove(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			remove(children[i]);
		}
		f.delete();
	}

	private void move() throws Failure, IOException {
		String[] src = parts(q.readString2()), dst = parts(q.readString2());
		File from = existing(src), to = target(src, dst);
		writable(src);
		Files.move(from.toPath(), to.toPath());
	}

	/** Copies a file (flag 0) or a folder (flag 1); replies with files, folders and size copied. */
	private void copy() throws Failure, IOException {
		boolean dir = (q.readInt1() & 1) != 0;
		String[] src = parts(q.readString2()), dst = parts(q.readString2());
		File from = existing(src), to = target(src, dst);
		if (from.isDirectory() != dir) {
			throw new Failure(dir ? ERR_NOTDIR : ERR_NOTFILE);
		}
		copy(from, to);
		long[] t = new long[4];
		tally(to, t);
		r.writeInt4((int) t[0]);
		r.writeInt4((int) t[1]);
		r.writeLong(t[2]);
	}

	private void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdir();
			for (String n : names(from)) {
				copy(new File(from, n), new File(to, n));
			}
		} else {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
	}

	/** The new place of a move or copy: not there yet, in an existing folder, not inside the source. */
	private File target(String[] src, String[] dst) throws Failure {
		File to = file(dst);
		writable(dst);
		if (to.exists()) {
			throw new Failure(ERR_EXISTS);
		}
		parentDir(to);
		if (dst.length > src.length && Arrays.equals(src, Arrays.copyOf(dst, src.length))) {
			throw new Failure(ERR_INVARG);
		}
		return to;
	}

	// File transfer: a file is a series of entries (compressed and encrypted by the client), each with its MD5

	private void wopen() throws Failure, IOException {
		int attrs = q.readInt1() & ~ATTR_BROKEN, mtime = q.readInt4();
		String[] parts = parts(q.readString2());
		long size = q.readInt8();
		byte[] fsa = bytes(q.readInt2());
		File f = file(parts);
		writable(parts);
		parentDir(f);
		if (f.isDirectory()) {
			throw new Failure(ERR_NOTFILE);
		}
		Meta old = f.isFile() ? new Meta(f) : null;
		if (old != null && !old.broken && old.size == size && old.mtime == mtime) {
			throw new Failure(ERR_UP2DATE);
		}
		Upload u = new Upload(f, old, attrs, mtime, size, fsa);
		r.writeInt1(newKey(opens, u, ERR_FDMAX));
		r.writeInt2(u.checksums);
		r.writeInt4(u.meta.entrySize);
		r.writeInt2(u.meta.lengths.length);
	}

	/** Key, flags (START with the MD5 to compare: error 17 if the entry is up to date; data; END with its MD5), data. */
	private void write() throws Failure, IOException {
		Object o = opens.get(q.readInt1());
		if (!(o instanceof Upload)) {
			throw new Failure(ERR_BADKEY);
		}
		Upload u = (Upload) o;
		int flags = q.readInt1();
		byte[] b = bytes(q.readInt2());
		if (flags == CHUNK_ENTRY_START) {
			if (u.next >= u.done.length) {
				throw new Failure(ERR_SEQUENCE);
			}
			if (b.length == 16 && u.next < u.checksums && Arrays.equals(b, u.old.md5s[u.next])) {
				u.next++;
				u.entry = false;
				throw new Failure(ERR_UP2DATE);
			}
			u.entry = true;
			u.at[u.next] = u.work.length();
			u.meta.lengths[u.next] = 0;
			u.meta.md5s[u.next] = null;
		} else if (!u.entry) {
			throw new Failure(ERR_SEQUENCE);
		} else if (flags == CHUNK_ENTRY_END) {
			u.meta.md5s[u.next] = b.length == 16 ? b : null;
			u.done[u.next++] = true;
			u.entry = false;
		} else {
			u.work.seek(u.work.length());
			u.work.write(b);
			u.meta.lengths[u.next] += b.length;
		}
		r.writeInt2(flags == CHUNK_ENTRY_DATA ? b.length : 0);
	}

	private void ropen() throws Failure, IOException {
		String[] parts = parts(q.readString2());
		Download d = new Download();
		d.entry = q.readInt2();
		File f = existing(parts);
		if (f.isDirectory()) {
			throw new Failure(ERR_NOTFILE);
		}
		d.meta = new Meta(f);
		d.in = new RandomAccessFile(f, "r");
		r.writeInt1(newKey(opens, d, ERR_FDMAX));
		r.writeInt4(d.meta.entrySize);
		r.writeInt2(d.meta.lengths.length);
		r.writeLong(d.meta.size);
		r.writeInt2(d.meta.fsa.length);
		r.write(d.meta.fsa);
	}

	/** Each entry: a START chunk, its data chunks, an END chunk (with EOF on the last one). */
	private void read() throws Failure, IOException {
		Object o = opens.get(q.readInt1());
		if (!(o instanceof Download)) {
			throw new Failure(ERR_BADKEY);
		}
		Download d = (Download) o;
		long[] lengths = d.meta.lengths;
		int len = 0, flags;
		if (d.entry >= lengths.length) {
			flags = CHUNK_ENTRY_END | CHUNK_EOF;
		} else if (d.offset < 0) {
			flags = CHUNK_ENTRY_START;
			d.offset = 0;
		} else if (d.offset < lengths[d.entry]) {
			flags = CHUNK_ENTRY_DATA;
			len = (int) Math.min(Math.min(q.readInt2(), EFS_MAX_READ_SIZE), lengths[d.entry] - d.offset);
			d.in.seek(d.meta.offset(d.entry) + d.offset);
			d.in.readFully(rbuf, r.index + 3, len);
			d.offset += len;
		} else {
			flags = CHUNK_ENTRY_END | (++d.entry == lengths.length ? CHUNK_EOF : 0);
			d.offset = -1;
		}
		r.writeInt1(flags);
		r.writeInt2(len);
		r.index += len;
	}

	/** Closes a file; a written file gets its new entries, the old ones up to date, and is broken if any is missing. */
	private void closeFile(Object o) {
		try {
			if (o instanceof Download) {
				((Download) o).in.close();
			} else if (o instanceof Upload) {
				Upload u = (Upload) o;
				Meta m = u.meta;
				RandomAccessFile old = null;
				File f = File.createTempFile("file", null, server.tmp);
				try {
					old = u.old == null ? null : new RandomAccessFile(u.target, "r");
					RandomAccessFile[] from = new RandomAccessFile[m.lengths.length];
					long[] at = new long[m.lengths.length];
					for (int i = 0; i < from.length; i++) {
						if (u.done[i]) {
							from[i] = u.work;
							at[i] = u.at[i];
						} else {
							boolean keep = old != null && i < u.old.lengths.length;
							from[i] = keep ? old : null;
							at[i] = keep ? u.old.offset(i) : 0;
							m.lengths[i] = keep ? u.old.lengths[i] : 0;
							m.md5s[i] = keep ? u.old.md5s[i] : null;
							m.broken |= i >= u.next; // neither sent nor up to date
						}
					}
					DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
					try {
						m.write(out);
						byte[] buf = new byte[65536];
						for (int i = 0; i < from.length; i++) {
							for (long n = m.lengths[i]; n > 0; n -= buf.length) {
								from[i].seek(at[i] + m.lengths[i] - n);
								from[i].readFully(buf, 0, (int) Math.min(n, buf.length));
								out.write(buf, 0, (int) Math.min(n, buf.length));
							}
						}
					} finally {
						out.close();
					}
					Files.move(f.toPath(), u.target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} finally {
					if (old != null) {
						old.close();
					}
					u.work.close();
					u.file.delete();
					f.delete();
				}
			}
		} catch (IOException e) {
			// the file or its folder went away meanwhile
		}
	}

	// Helpers

	private static <T> int newKey(Map<Integer, T> map, T value, int full) throws Failure {
		for (int key = 1; key < 256; key++) {
			if (!map.containsKey(key)) {
				map.put(key, value);
				return key;
			}
		}
		throw new Failure(full);
	}

	/** @return what was written to r since start, taking it out again */
	private byte[] cut(int start) {
		byte[] b = Arrays.copyOfRange(rbuf, start, r.index);
		r.index = start;
		return b;
	}

	private byte[] bytes(int n) {
		byte[] b = new byte[n];
		q.read(b);
		return b;
	}

	private void str1(String s) {
		byte[] b = (s == null ? "" : s).getBytes();
		r.writeInt1(Math.min(b.length, 255));
		r.write(b, 0, Math.min(b.length, 255));
	}

	private void str2(String s) {
		byte[] b = s.getBytes();
		r.writeInt2(b.length);
		r.write(b);
	}

	private static int num(Properties p, String key) {
		return Integer.parseInt(p.getProperty(key, "0"));
	}

	private static List<String> list(Properties p, String key) {
		String s = p.getProperty(key, "");
		return s.length() == 0 ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(s.split(",")));
	}

	private static String hex(byte[] b) {
		return HEX.formatHex(b);
	}

	private static String sha1(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An error reply. */
	private static final class Failure extends Exception {
		final int code;

		Failure(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** A stored file's header: attributes, broken flag, time, size, entry size, FSA, each entry's length and MD5. */
	private static final class Meta {
		int attrs, mtime, entrySize;
		boolean broken;
		long size, dataStart;
		byte[] fsa;
		long[] lengths;
		byte[][] md5s;

		Meta() {
		}

		Meta(File f) throws IOException {
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(f)));
			try {
				attrs = in.readUnsignedByte();
				broken = in.readBoolean();
				mtime = in.readInt();
				size = in.readLong();
				entrySize = in.readInt();
				fsa = new byte[in.readUnsignedShort()];
				in.readFully(fsa);
				lengths = new long[in.readInt()];
				md5s = new byte[lengths.length][];
				dataStart = f.length();
				for (int i = 0; i < lengths.length; i++) {
					dataStart -= lengths[i] = in.readLong();
					if (in.readBoolean()) {
						in.readFully(md5s[i] = new byte[16]);
					}
				}
			} finally {
				in.close();
			}
		}

		void write(DataOutputStream out) throws IOException {
			out.writeByte(attrs);
			out.writeBoolean(broken);
			out.writeInt(mtime);
			out.writeLong(size);
			out.writeInt(entrySize);
			out.writeShort(fsa.length);
			out.write(fsa);
			out.writeInt(lengths.length);
			for (int i = 0; i < lengths.length; i++) {
				out.writeLong(lengths[i]);
				out.writeBoolean(md5s[i] != null);
				if (md5s[i] != null) {
					out.write(md5s[i]);
				}
			}
		}

		long offset(int entry) {
			long at = dataStart;
			for (int i = 0; i < entry; i++) {
				at += lengths[i];
			}
			return at;
		}
	}

	/** A file open for writing: the new header, the entries sent so far in a work file. */
	private final class Upload {
		final File target, file;
		final Meta meta = new Meta();
		final Meta old;
		final RandomAccessFile work;
		final long[] at;
		final boolean[] done;
		int checksums, next;
		boolean entry;

		Upload(File target, Meta old, int attrs, int mtime, long size, byte[] fsa) throws IOException {
			this.target = target;
			meta.attrs = attrs;
			meta.mtime = mtime;
			meta.size = size;
			meta.fsa = fsa;
			meta.entrySize = (int) Math.max(ENTRY_SIZE, (size + 65534) / 65535);
			int n = (int) ((size + meta.entrySize - 1) / meta.entrySize);
			meta.lengths = new long[n];
			meta.md5s = new byte[n][];
			at = new long[n];
			done = new boolean[n];
			this.old = old != null && old.entrySize == meta.entrySize ? old : null;
			while (this.old != null && checksums < Math.min(n, old.md5s.length) && old.md5s[checksums] != null) {
				checksums++;
			}
			file = File.createTempFile("upload", null, server.tmp);
			work = new RandomAccessFile(file, "rw");
		}
	}

	/** A file open for reading: the entry being read and the offset in it (-1 before its START). */
	private static final class Download {
		Meta meta;
		RandomAccessFile in;
		int entry;
		long offset = -1;
	}
}
