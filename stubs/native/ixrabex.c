/*
 * libixraBex.so: a replacement, written for this project, for the maker's
 * native client library behind com.ixrabex.Native (not the maker's code).
 * Linux only; uses OpenSSL 3 (libcrypto) for the crypto parts.
 *
 * gcc -shared -fPIC -O2 -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *     -o libixraBex.so ixrabex.c -lcrypto
 */
#define _GNU_SOURCE
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <fnmatch.h>
#include <limits.h>
#include <mntent.h>
#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>
#include <openssl/decoder.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>

#define JFN(type, name, ...) JNIEXPORT type JNICALL \
	Java_com_ixrabex_Native_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define IOE "java/io/IOException"
#define NPE "java/lang/NullPointerException"
#define COUNT(a) ((int)(sizeof(a) / sizeof(*(a))))

/* Throws cls with the message and the pending OpenSSL error, if any. */
static void fail(JNIEnv *env, const char *cls, const char *what)
{
	char msg[400], err[256] = "";
	unsigned long e = ERR_get_error();
	jclass c;

	if (e)
		ERR_error_string_n(e, err, sizeof(err));
	ERR_clear_error();
	snprintf(msg, sizeof(msg), "%s%s%s", what, e ? ": " : "", err);
	if ((c = (*env)->FindClass(env, cls)))
		(*env)->ThrowNew(env, c, msg);
}

/* java.lang.String <-> UTF-8, also for characters outside the BMP */
static jclass strCls;
static jobject utf8;
static jmethodID strNew, strBytes;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jclass cs;

	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK
		|| !(strCls = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String")))
		|| !(cs = (*env)->FindClass(env, "java/nio/charset/StandardCharsets")))
		return JNI_ERR;
	utf8 = (*env)->NewGlobalRef(env, (*env)->GetStaticObjectField(env, cs,
		(*env)->GetStaticFieldID(env, cs, "UTF_8", "Ljava/nio/charset/Charset;")));
	strNew = (*env)->GetMethodID(env, strCls, "<init>", "([BLjava/nio/charset/Charset;)V");
	strBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/nio/charset/Charset;)[B");
	return utf8 && strNew && strBytes ? JNI_VERSION_1_6 : JNI_ERR;
}

static jstring jstr(JNIEnv *env, const char *s)
{
	jsize n = strlen(s);
	jbyteArray b = (*env)->NewByteArray(env, n);
	jstring r = NULL;

	if (b) {
		(*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *)s);
		r = (*env)->NewObject(env, strCls, strNew, b, utf8);
		(*env)->DeleteLocalRef(env, b);
	}
	return r;
}

/* malloc'd UTF-8 copy of s; NULL (exception pending) when s is null */
static char *cstr(JNIEnv *env, jstring s)
{
	jbyteArray b;
	jsize n;
	char *r = NULL;

	if (!s) {
		fail(env, NPE, "path is null");
		return NULL;
	}
	b = (*env)->CallObjectMethod(env, s, strBytes, utf8);
	if ((*env)->ExceptionCheck(env) || !b)
		return NULL;
	n = (*env)->GetArrayLength(env, b);
	if ((r = malloc(n + 1))) {
		(*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *)r);
		r[n] = 0;
	}
	(*env)->DeleteLocalRef(env, b);
	return r;
}

static jbyteArray jbytes(JNIEnv *env, const unsigned char *b, jsize n)
{
	jbyteArray a = (*env)->NewByteArray(env, n);

	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
	return a;
}

/* whole file in a malloc'd buffer */
static unsigned char *slurp(const char *fn, size_t *len)
{
	struct stat st;
	unsigned char *b = NULL;
	ssize_t n;
	int fd = open(fn, O_RDONLY | O_CLOEXEC);

	*len = 0;
	if (fd < 0)
		return NULL;
	if (!fstat(fd, &st) && (b = malloc(st.st_size + 1)))
		while (*len < (size_t)st.st_size && (n = read(fd, b + *len, st.st_size - *len)) > 0)
			*len += n;
	close(fd);
	return b;
}

/*======================================================================
  initMT: providers and ciphers (ids of com.ixrabex.crypto.IxrabexCipher)
  ======================================================================*/

static const char *const CIPHER_NAMES[] = {"NULL", "BF-CBC", "AES-128-CBC", "AES-256-CBC",
	"DES-EDE3-CBC", "RC4", "IDEA-CBC"};
static EVP_CIPHER *ciphers[COUNT(CIPHER_NAMES)];

JFN(void, initMT)
{
	int i;

	/* Blowfish and RC4 live in the legacy provider; loading one means loading default too */
	OSSL_PROVIDER_load(NULL, "default");
	OSSL_PROVIDER_load(NULL, "legacy");
	for (i = 0; i < COUNT(CIPHER_NAMES); i++)
		if (!ciphers[i])
			ciphers[i] = EVP_CIPHER_fetch(NULL, CIPHER_NAMES[i], NULL);
	ERR_clear_error();
}

/*======================================================================
  WINUTIL: there are no native windows to find on Linux
  ======================================================================*/

JFN(void, WINUTILsetMinimized, jstring name) {}
JFN(void, WINUTILsetRestored, jstring name) {}
JFN(void, WINUTILsetMaximized, jstring name) {}
JFN(void, WINUTILsetAlwaysOnTop, jstring name, jboolean onTop) {}
JFN(jboolean, WINUTILwindowExists, jstring name) { return JNI_FALSE; }

/*======================================================================
  ESILO
  ======================================================================*/

JFN(jbyteArray, ESILOgetApplicationKey)
{
	static const char seed[] = "ixraBex EBK application key (libixraBex replacement)";
	unsigned char md[32];

	EVP_Digest(seed, sizeof(seed) - 1, md, NULL, EVP_sha256(), NULL);
	return jbytes(env, md, sizeof(md));
}

JFN(jbyteArray, ESILOgetMachineToken)
{
	unsigned char md[20], *id;
	char host[HOST_NAME_MAX + 1] = "";
	size_t n;

	if (!(id = slurp("/etc/machine-id", &n)) || !n) {
		free(id);
		id = slurp("/var/lib/dbus/machine-id", &n);
	}
	if (id && n)
		EVP_Digest(id, n, md, NULL, EVP_sha1(), NULL);
	else {
		gethostname(host, HOST_NAME_MAX);
		EVP_Digest(host, strlen(host), md, NULL, EVP_sha1(), NULL);
	}
	free(id);
	return jbytes(env, md, sizeof(md));
}

/* A lock file in the working directory, held for the life of the process. */
JFN(jboolean, ESILOisRunning)
{
	static int lockfd = -1;
	int fd, held;

	if (lockfd >= 0 || (fd = open("ixraBex.lock", O_RDWR | O_CREAT | O_CLOEXEC, 0644)) < 0)
		return JNI_FALSE;
	if (!flock(fd, LOCK_EX | LOCK_NB)) {
		lockfd = fd;
		return JNI_FALSE;
	}
	held = errno == EWOULDBLOCK;
	close(fd);
	return held;
}

JFN(void, ESILOrestart, jint type)
{
	fprintf(stderr, "ixraBex: restart (type %d) not done: the update supervisor is not part of "
		"this build; start the program again by hand\n", (int)type);
}

/*======================================================================
  SHELL
  ======================================================================*/

static const char *const IGNORE[] = {"/proc", "/sys", "/dev", "/run"};

/* path is dir or lies under it */
static int under(const char *dir, const char *path)
{
	size_t n = strlen(dir);

	return !strncmp(dir, path, n) && (!path[n] || path[n] == '/' || (n && dir[n - 1] == '/'));
}

static int ignored(const char *path)
{
	int i;

	for (i = 0; i < COUNT(IGNORE); i++)
		if (under(IGNORE[i], path))
			return 1;
	return 0;
}

JFN(jlong, SHELLgetIconFromPath, jstring path, jboolean large, jboolean resolve) { return 0; }
JFN(jlong, SHELLgetIconFromPIDL, jlong pidl, jboolean large, jboolean resolve) { return 0; }
JFN(jintArray, SHELLgetIconBits, jlong icon, jint bg) { return (*env)->NewIntArray(env, 0); }

JFN(jobjectArray, SHELLgetIgnorePaths)
{
	jobjectArray a = (*env)->NewObjectArray(env, COUNT(IGNORE), strCls, NULL);
	int i;

	for (i = 0; a && i < COUNT(IGNORE); i++)
		(*env)->SetObjectArrayElement(env, a, i, (*env)->NewStringUTF(env, IGNORE[i]));
	return a;
}

JFN(jboolean, SHELLisIgnorePath, jstring path, jboolean isDir)
{
	char *p = cstr(env, path);
	jboolean r = p && ignored(p);

	free(p);
	return r;
}

/* FSA: "LXFA", version 1, then mode, uid and gid as 4 byte big endian */
#define FSA_LEN 17

static void put4(unsigned char *b, uint32_t v)
{
	b[0] = v >> 24, b[1] = v >> 16, b[2] = v >> 8, b[3] = v;
}

static uint32_t get4(const jbyte *b)
{
	return (uint32_t)(uint8_t)b[0] << 24 | (uint8_t)b[1] << 16 | (uint8_t)b[2] << 8 | (uint8_t)b[3];
}

JFN(jbyteArray, SHELLgetFSA, jstring path)
{
	unsigned char b[FSA_LEN] = {'L', 'X', 'F', 'A', 1};
	struct stat st;
	char *p = cstr(env, path);
	int ok = p && !stat(p, &st);

	free(p);
	if (!ok)
		return NULL;
	put4(b + 5, st.st_mode & 07777);
	put4(b + 9, st.st_uid);
	put4(b + 13, st.st_gid);
	return jbytes(env, b, FSA_LEN);
}

JFN(jboolean, SHELLsetFSA, jstring path, jbyteArray fsa)
{
	jbyte b[FSA_LEN];
	char *p;
	int ok;

	if (!fsa || (*env)->GetArrayLength(env, fsa) != FSA_LEN)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, fsa, 0, FSA_LEN, b);
	if (memcmp(b, "LXFA\1", 5) || !(p = cstr(env, path)))
		return JNI_FALSE;
	/* the owner only where that is allowed; chown before chmod, as chown clears set-id bits */
	ok = (geteuid() || !chown(p, get4(b + 9), get4(b + 13))) && !chmod(p, get4(b + 5) & 07777);
	free(p);
	return ok;
}

static void *reap(void *pid)
{
	waitpid((pid_t)(intptr_t)pid, NULL, 0);
	return NULL;
}

JFN(jboolean, SHELLexecuteFile, jstring resource)
{
	char *p = cstr(env, resource), *argv[] = {"xdg-open", p, NULL};
	posix_spawnattr_t attr;
	posix_spawn_file_actions_t io;
	sigset_t none;
	pid_t pid;
	pthread_t t;
	int ok, i, status;

	if (!p)
		return JNI_FALSE;
	sigemptyset(&none);
	posix_spawnattr_init(&attr);
	posix_spawnattr_setsigmask(&attr, &none);
	posix_spawnattr_setflags(&attr, POSIX_SPAWN_SETSIGMASK);
	/* the opened program runs on its own, not on the caller's console */
	posix_spawn_file_actions_init(&io);
	for (i = 0; i < 3; i++)
		posix_spawn_file_actions_addopen(&io, i, "/dev/null", i ? O_WRONLY : O_RDONLY, 0);
	ok = !posix_spawnp(&pid, "xdg-open", &io, &attr, argv, environ);
	posix_spawn_file_actions_destroy(&io);
	posix_spawnattr_destroy(&attr);
	free(p);
	/* as the shell's call: false when xdg-open fails within about a second (no program opens
	   the file), true when it ends well or is still running (a viewer is open) */
	for (i = 0; ok && i < 20; i++, usleep(50000))
		if (waitpid(pid, &status, WNOHANG) == pid)
			return WIFEXITED(status) && !WEXITSTATUS(status);
	if (ok && !pthread_create(&t, NULL, reap, (void *)(intptr_t)pid))
		pthread_detach(t);
	return ok;
}

static int blockSize(const struct stat *st)
{
	return st->st_blksize > 0 ? st->st_blksize : 4096;
}

JFN(jint, SHELLgetBlockSize, jstring path)
{
	struct stat st;
	char *p = cstr(env, path);
	int r = p && !stat(p, &st) ? blockSize(&st) : 4096;

	free(p);
	return r;
}

/* which = 'c' (status change) or 'a' (access); milliseconds, 0 when unknown */
static jlong fileTime(JNIEnv *env, jstring path, char which)
{
	struct stat st;
	char *p = cstr(env, path);
	jlong r = 0;

	if (p && !stat(p, &st)) {
		struct timespec *t = which == 'c' ? &st.st_ctim : &st.st_atim;
		r = (jlong)t->tv_sec * 1000 + t->tv_nsec / 1000000;
	}
	free(p);
	return r;
}

JFN(jlong, SHELLgetCTime, jstring path) { return fileTime(env, path, 'c'); }
JFN(jlong, SHELLlastAccessed, jstring path) { return fileTime(env, path, 'a'); }

/* tree walk shared by performDirStat and fileSearch; symbolic links are not followed */
struct walk {
	JNIEnv *env;
	jobject obj;
	jmethodID mid;
	char **skip;
	int nskip;
	const char *pattern;
	int flags;
	jclass fileCls;
	jmethodID fileNew;
	char path[PATH_MAX];
};

typedef int (*visitor)(struct walk *w, const struct stat *st, const char *name);

static int skipped(struct walk *w)
{
	int i;

	for (i = 0; i < w->nskip; i++)
		if (under(w->skip[i], w->path))
			return 1;
	return ignored(w->path);
}

/* walks the folder w->path (len long); 0 when a visitor stopped it */
static int walk(struct walk *w, size_t len, int recurse, visitor visit)
{
	DIR *d = opendir(w->path);
	struct dirent *e;
	struct stat st;
	size_t l = len, n;
	int go = 1;

	if (!d)
		return 1;
	if (!l || w->path[l - 1] != '/')
		w->path[l++] = '/';
	while (go && (e = readdir(d))) {
		n = strlen(e->d_name);
		if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..") || l + n >= sizeof(w->path))
			continue;
		memcpy(w->path + l, e->d_name, n + 1);
		if (lstat(w->path, &st) || skipped(w))
			continue;
		go = visit(w, &st, e->d_name)
			&& (!recurse || !S_ISDIR(st.st_mode) || walk(w, l + n, recurse, visit));
	}
	closedir(d);
	w->path[len] = 0;
	return go;
}

static int statVisit(struct walk *w, const struct stat *st, const char *name)
{
	int dir = S_ISDIR(st->st_mode);
	jlong size = dir ? 0 : st->st_size, bs = blockSize(st);
	jboolean go = (*w->env)->CallBooleanMethod(w->env, w->obj, w->mid, (jboolean)!dir, size,
		(size + bs - 1) / bs * bs);

	return !(*w->env)->ExceptionCheck(w->env) && go;
}

/* reports each file and folder under path to DirStatCallback.callback(isFile, size, diskSize),
   leaving out the paths in excludes; false when the callback stopped it */
JFN(jboolean, SHELLperformDirStat, jstring path, jobject callback, jobjectArray excludes)
{
	struct walk w = {env, callback};
	char *p = cstr(env, path);
	int i, n = excludes ? (*env)->GetArrayLength(env, excludes) : 0, ok = 0;
	jstring s;

	if (!p || !callback)
		goto out;
	w.skip = calloc(n + 1, sizeof(char *));
	for (i = 0; i < n && w.skip; i++)
		if ((s = (*env)->GetObjectArrayElement(env, excludes, i))) {
			if (!(w.skip[w.nskip++] = cstr(env, s)))
				goto out;
			(*env)->DeleteLocalRef(env, s);
		}
	w.mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "callback", "(ZJJ)Z");
	if (w.skip && w.mid && strlen(p) < sizeof(w.path)) {
		strcpy(w.path, p);
		ok = walk(&w, strlen(p), 1, statVisit);
	}
out:
	for (i = 0; i < w.nskip; i++)
		free(w.skip[i]);
	free(w.skip);
	free(p);
	return ok;
}

#define FS_RECURSIVE 0x40

static int findVisit(struct walk *w, const struct stat *st, const char *name)
{
	JNIEnv *env = w->env;
	jstring s;
	jobject f = NULL;
	int go = 1;

	if (fnmatch(w->pattern, name, w->flags & ~FS_RECURSIVE))
		return 1;
	if ((s = jstr(env, w->path)) && (f = (*env)->NewObject(env, w->fileCls, w->fileNew, s)))
		go = (*env)->CallBooleanMethod(env, w->obj, w->mid, f);
	go = !(*env)->ExceptionCheck(env) && go;
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, f);
	return go;
}

/* reports each entry under root whose name matches the fnmatch pattern to FileSearch.match(File)
   until that answers false; flags are the FileSearch ones (fnmatch's, plus RECURSIVE) */
JFN(void, SHELLfileSearch, jstring root, jstring expression, jobject search, jint flags)
{
	struct walk w = {env, search};
	char *r = cstr(env, root), *x = r ? cstr(env, expression) : NULL;

	w.pattern = x;
	w.flags = flags;
	if (x && search && strlen(r) < sizeof(w.path)
		&& (w.mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, search), "match", "(Ljava/io/File;)Z"))
		&& (w.fileCls = (*env)->FindClass(env, "java/io/File"))
		&& (w.fileNew = (*env)->GetMethodID(env, w.fileCls, "<init>", "(Ljava/lang/String;)V"))) {
		strcpy(w.path, r);
		walk(&w, strlen(r), flags & FS_RECURSIVE, findVisit);
	}
	free(r);
	free(x);
}

/* Volume.FLOPPY .. REMOTE */
static int mediaType(const struct mntent *m)
{
	static const char *const remote[] = {"nfs", "nfs4", "cifs", "smb3", "smbfs", "9p", "afs",
		"ncpfs", "fuse.sshfs", "davfs"};
	int i;

	for (i = 0; i < COUNT(remote); i++)
		if (!strcmp(m->mnt_type, remote[i]))
			return 6;
	if (!strcmp(m->mnt_type, "tmpfs") || !strcmp(m->mnt_type, "ramfs"))
		return 5;
	if (!strcmp(m->mnt_type, "iso9660") || !strcmp(m->mnt_type, "udf"))
		return 3;
	if (!strncmp(m->mnt_fsname, "/dev/fd", 7))
		return 1;
	return under("/media", m->mnt_dir) ? 4 : 2;
}

/* Volume(label, path, fsType, idStr, mediaType) for each mount outside the ignored paths */
JFN(jobjectArray, SHELLgetVolumes)
{
	jclass vc = (*env)->FindClass(env, "com/ixrabex/io/Volume");
	jmethodID ctor = vc ? (*env)->GetMethodID(env, vc, "<init>",
		"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V") : NULL;
	FILE *f = ctor ? setmntent("/proc/self/mounts", "re") : NULL;
	jobject *vols = NULL, *nv, v;
	jobjectArray r = NULL;
	struct mntent m;
	char buf[4096];
	int i, n = 0;

	while (f && getmntent_r(f, &m, buf, sizeof(buf))) {
		if (ignored(m.mnt_dir) || !(nv = realloc(vols, (n + 1) * sizeof(*vols))))
			continue;
		vols = nv;
		if ((*env)->EnsureLocalCapacity(env, n + 8) || (*env)->PushLocalFrame(env, 8))
			break;
		v = (*env)->NewObject(env, vc, ctor, (*env)->NewStringUTF(env, ""), jstr(env, m.mnt_dir),
			jstr(env, m.mnt_type), jstr(env, m.mnt_fsname), mediaType(&m));
		if (!(v = (*env)->PopLocalFrame(env, v)))
			break;
		vols[n++] = v;
	}
	if (f)
		endmntent(f);
	if (!(*env)->ExceptionCheck(env) && (r = (*env)->NewObjectArray(env, n, vc, NULL)))
		for (i = 0; i < n; i++)
			(*env)->SetObjectArrayElement(env, r, i, vols[i]);
	free(vols);
	return r;
}

/*======================================================================
  RAND
  ======================================================================*/

JFN(void, RANDseed, jbyteArray salt)
{
	jsize n = salt ? (*env)->GetArrayLength(env, salt) : 0;
	jbyte *b = n ? (*env)->GetByteArrayElements(env, salt, NULL) : NULL;

	if (b) {
		RAND_seed(b, n);
		(*env)->ReleaseByteArrayElements(env, salt, b, JNI_ABORT);
	}
}

JFN(jbyteArray, RANDget, jint size)
{
	unsigned char *b = size >= 0 ? malloc((size_t)size + 1) : NULL;
	jbyteArray r = NULL;

	if (!b)
		fail(env, "java/lang/IllegalArgumentException", "bad random size");
	else if (size && RAND_bytes(b, size) != 1)
		fail(env, "java/lang/IllegalStateException", "no random bytes");
	else
		r = jbytes(env, b, size);
	free(b);
	return r;
}

/*======================================================================
  RSAPUBLICKEY: an EVP_PKEY; OAEP padding (SHA-1)
  ======================================================================*/

JFN(jlong, RSAPUBLICKEYcreate, jstring pemFile)
{
	EVP_PKEY *key = NULL;
	OSSL_DECODER_CTX *dc;
	char *p = cstr(env, pemFile);
	size_t n = 0;
	unsigned char *pem = p ? slurp(p, &n) : NULL;
	const unsigned char *d = pem;

	/* both "PUBLIC KEY" and "RSA PUBLIC KEY" */
	if ((dc = OSSL_DECODER_CTX_new_for_pkey(&key, "PEM", NULL, "RSA", EVP_PKEY_PUBLIC_KEY, NULL, NULL))
		&& pem && !OSSL_DECODER_from_data(dc, &d, &n)) {
		EVP_PKEY_free(key);
		key = NULL;
	}
	OSSL_DECODER_CTX_free(dc);
	free(pem);
	if (!key && !(*env)->ExceptionCheck(env))
		fail(env, IOE, "no RSA public key in the PEM file");
	free(p);
	return (jlong)(intptr_t)key;
}

/* encrypts len bytes of src into dst at off; returns the key size */
JFN(jint, RSAPUBLICKEYencrypt, jlong key, jbyteArray dst, jint off, jbyteArray src, jint len)
{
	EVP_PKEY_CTX *c = key ? EVP_PKEY_CTX_new_from_pkey(NULL, (EVP_PKEY *)(intptr_t)key, NULL) : NULL;
	size_t n = key ? EVP_PKEY_get_size((EVP_PKEY *)(intptr_t)key) : 0;
	unsigned char *b = c && len >= 0 ? malloc(n + len) : NULL;

	if (!dst || !src)
		fail(env, NPE, "RSA buffer is null");
	else if (b) {
		(*env)->GetByteArrayRegion(env, src, 0, len, (jbyte *)b + n);
		if ((*env)->ExceptionCheck(env))
			n = 0;
		else if (EVP_PKEY_encrypt_init(c) <= 0 || EVP_PKEY_CTX_set_rsa_padding(c, RSA_PKCS1_OAEP_PADDING) <= 0
			|| EVP_PKEY_encrypt(c, b, &n, b + n, len) <= 0) {
			fail(env, IOE, "RSA encrypt");
			n = 0;
		} else
			(*env)->SetByteArrayRegion(env, dst, off, n, (jbyte *)b);
	} else
		fail(env, IOE, "no RSA key");
	free(b);
	EVP_PKEY_CTX_free(c);
	return n;
}

JFN(void, RSAPUBLICKEYfree, jlong key)
{
	EVP_PKEY_free((EVP_PKEY *)(intptr_t)key);
}

/*======================================================================
  CIPHER: an EVP_CIPHER_CTX; callers pass the destination array first
  ======================================================================*/

#define CTX(c) ((EVP_CIPHER_CTX *)(intptr_t)(c))

JFN(jlong, CIPHERcreate)
{
	EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();

	if (!c)
		fail(env, "java/lang/OutOfMemoryError", "cipher context");
	return (jlong)(intptr_t)c;
}

/* mode: IxrabexCipher.ENCRYPT_MODE (1) or DECRYPT_MODE (0); key and iv as the Java side sized them */
JFN(void, CIPHERinit, jlong ctx, jint alg, jbyteArray key, jbyteArray iv, jint mode)
{
	unsigned char k[EVP_MAX_KEY_LENGTH] = {0}, v[EVP_MAX_IV_LENGTH] = {0}, des[24];
	jsize kl = key ? (*env)->GetArrayLength(env, key) : 0, vl = iv ? (*env)->GetArrayLength(env, iv) : 0;
	int i, bit;

	if (!ctx || alg < 0 || alg >= COUNT(CIPHER_NAMES)) {
		fail(env, "java/lang/IllegalArgumentException", "bad cipher context or algorithm");
		return;
	}
	if (!ciphers[alg]) {
		fail(env, IOE, "cipher not available in this OpenSSL");
		return;
	}
	if (key)
		(*env)->GetByteArrayRegion(env, key, 0, kl < (jsize)sizeof(k) ? kl : (jsize)sizeof(k), (jbyte *)k);
	if (iv)
		(*env)->GetByteArrayRegion(env, iv, 0, vl < (jsize)sizeof(v) ? vl : (jsize)sizeof(v), (jbyte *)v);
	/* Triple DES 168: 21 key bytes spread 7 bits a byte over 24 (the parity bits left 0) */
	for (i = 0; i < 24; i++) {
		bit = 7 * i;
		des[i] = ((k[bit / 8] << 8 | k[bit / 8 + 1]) >> (9 - bit % 8)) << 1;
	}
	EVP_CIPHER_CTX_reset(CTX(ctx));
	if (!EVP_CipherInit_ex2(CTX(ctx), ciphers[alg], alg == 4 ? des : k, v, mode == 1, NULL))
		fail(env, IOE, "cipher init");
	OPENSSL_cleanse(k, sizeof(k));
	OPENSSL_cleanse(des, sizeof(des));
}

JFN(jint, CIPHERupdate, jlong ctx, jbyteArray dst, jint dstOff, jbyteArray src, jint srcOff, jint len)
{
	unsigned char *b = len >= 0 ? malloc(2 * (size_t)len + 2 * EVP_MAX_BLOCK_LENGTH) : NULL;
	int n = 0;

	if (!ctx || !dst || !src || !b)
		fail(env, "java/lang/IllegalArgumentException", "bad cipher update");
	else {
		(*env)->GetByteArrayRegion(env, src, srcOff, len, (jbyte *)b);
		if ((*env)->ExceptionCheck(env))
			;
		else if (!EVP_CipherUpdate(CTX(ctx), b + len, &n, b, len))
			fail(env, IOE, "cipher update");
		else
			(*env)->SetByteArrayRegion(env, dst, dstOff, n, (jbyte *)b + len);
	}
	free(b);
	return n;
}

/* a decrypt with the wrong key or broken data fails here (bad padding) */
JFN(jint, CIPHERfinal, jlong ctx, jbyteArray dst, jint off)
{
	unsigned char b[EVP_MAX_BLOCK_LENGTH];
	int n = 0;

	if (!ctx || !dst)
		fail(env, "java/lang/IllegalArgumentException", "bad cipher final");
	else if (!EVP_CipherFinal_ex(CTX(ctx), b, &n))
		fail(env, IOE, "cipher final (wrong key or damaged data)");
	else
		(*env)->SetByteArrayRegion(env, dst, off, n, (jbyte *)b);
	return n;
}

JFN(void, CIPHERfree, jlong ctx)
{
	EVP_CIPHER_CTX_free(CTX(ctx));
}

/*======================================================================
  EFS rules and names (com.ixrabex.efs.EFSProtocol)
  ======================================================================*/

static jsize jlen(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringLength(env, s) : -1;
}

#define LENGTH_RULE(name, lo, hi) \
	JFN(jboolean, name, jstring s) { jsize n = jlen(env, s); return n >= lo && n <= hi; }

LENGTH_RULE(EFSisValidPassword, 6, 20)
LENGTH_RULE(EFSisValidFirstname, 1, 25)
LENGTH_RULE(EFSisValidLastname, 1, 40)
LENGTH_RULE(EFSisValidAccountName, 1, 125)

JFN(jboolean, EFSisValidUsername, jstring s)
{
	jchar c[20];
	jsize i, n = jlen(env, s);

	if (n < 4 || n > 20)
		return JNI_FALSE;
	(*env)->GetStringRegion(env, s, 0, n, c);
	for (i = 0; i < n; i++)
		if (c[i] > 127 || !isalnum(c[i]))
			return JNI_FALSE;
	return JNI_TRUE;
}

JFN(jboolean, EFSisValidPhone, jlong v) { return v >= 0 && v <= 9999999999LL; }
JFN(jboolean, EFSisValidFax, jlong v) { return v >= 0 && v <= 9999999999LL; }
JFN(jboolean, EFSisValidHisnum, jint v) { return v >= 1 && v <= 65535; }

static const struct {
	int id;
	const char *name, *description;
} ERRORS[] = {
	{0, "ERR_NONE", "No error."},
	{1, "ERR_BADPATH", "The path is not valid."},
	{2, "ERR_NOTDIR", "The path is not a folder."},
	{3, "ERR_NOTFILE", "The path is not a file."},
	{4, "ERR_ACCESS", "Access is denied."},
	{5, "ERR_IO", "An input/output error occurred."},
	{6, "ERR_EXISTS", "It already exists."},
	{7, "ERR_FDMAX", "Too many files are open."},
	{9, "ERR_SEQUENCE", "A request came out of sequence."},
	{10, "ERR_DATAMAX", "Too much data was sent."},
	{11, "ERR_TIMEOUT", "The operation timed out."},
	{12, "ERR_FSACCESS", "The online file system is read only."},
	{13, "ERR_BADKEY", "The encryption key is not valid."},
	{14, "ERR_NOTEMPTY", "The folder is not empty."},
	{15, "ERR_BUSY", "The server is busy. Please try again later."},
	{16, "ERR_EOF", "The end of the file was reached."},
	{17, "ERR_UP2DATE", "The file is already up to date."},
	{18, "ERR_INVARG", "An argument is not valid."},
	{19, "ERR_FINDMAX", "The search found too many files."},
	{20, "ERR_NOCSUM", "The file has no checksum."},
	{21, "ERR_AUTH_FAILURE", "The username or password is not correct."},
	{23, "ERR_ACCOUNT_STATUS_INACTIVE", "The account is not active. Please contact customer service."},
	{24, "ERR_USER_LOCKED", "The user is locked."},
	{25, "ERR_ACCOUNT_STATUS_PENDING", "The account is pending activation."},
	{30, "ERR_SERVER", "The server had an internal error."},
	{100, "ERR_CLIENT_DOWN", "The connection to the Internet is down."},
	{101, "ERR_SERVER_DOWN", "The server is down for maintenance. Please try again later."},
	{235, "ERR_BAD_PROTOCOL_VERSION", "The server does not accept this version of the program. Please update it."},
	{254, "ERR_SCKREAD", "Reading from the server failed."},
	{255, "ERR_SCKWRITE", "Writing to the server failed."},
};

static jstring errorText(JNIEnv *env, int id, int description)
{
	char s[40];
	int i;

	for (i = 0; i < COUNT(ERRORS); i++)
		if (ERRORS[i].id == id)
			return (*env)->NewStringUTF(env, description ? ERRORS[i].description : ERRORS[i].name);
	snprintf(s, sizeof(s), "Unknown error %d", id);
	return (*env)->NewStringUTF(env, s);
}

JFN(jstring, EFSerrorName, jint id) { return errorText(env, id, 0); }
JFN(jstring, EFSerrorDescription, jint id) { return errorText(env, id, 1); }

/* request types; a response is its request's id + 128 */
static const struct {
	int id;
	const char *name;
} TYPES[] = {
	{0, "EFS_SESSION_HANDSHAKE"}, {1, "EFS_SESSION_AUTH"}, {2, "EFS_SESSION_CLOSE"}, {3, "EFS_STAT"},
	{4, "EFS_MOVE"}, {5, "EFS_COPY"}, {6, "EFS_DELETE"}, {7, "EFS_MKDIR"}, {8, "EFS_FIND_FILES"},
	{9, "EFS_ACTIVATE"}, {10, "EFS_EMAIL"}, {11, "EFS_FILE_READ"}, {12, "EFS_FILE_WRITE"},
	{13, "EFS_FILE_CLOSE"}, {16, "EFS_FIND_USERS"}, {17, "EFS_FILE_WOPEN"}, {18, "EFS_FILE_ROPEN"},
	{20, "EFS_MGNT"}, {21, "EFS_USER_LOCK"}, {50, "EFS_SESSION_OPEN"}, {51, "EFS_SCHED_SYNC"},
	{52, "EFS_SESSION_UPDATE"}, {64, "EFS_SYNC_LOGIN"}, {65, "EFS_SYNC_CONTROL"},
};

JFN(jstring, EFStypeName, jint id)
{
	char s[48];
	int i;

	snprintf(s, sizeof(s), "Unknown type %d", id);
	for (i = 0; i < COUNT(TYPES); i++)
		if (TYPES[i].id == (id & ~128) && id >= 0 && id < 256)
			snprintf(s, sizeof(s), "%s%s", TYPES[i].name, id & 128 ? "_RESPONSE" : "");
	return (*env)->NewStringUTF(env, s);
}

static const char *const MGNT_TYPES[] = {
	"MGNT_U_USERNAME", "MGNT_U_PASSWORD", "MGNT_U_FIRSTNAME", "MGNT_U_LASTNAME", "MGNT_U_EMAIL",
	"MGNT_U_PHONE", "MGNT_U_FAX", "MGNT_U_MACHINE_TOKEN_CLEAR", "MGNT_U_MACHINE_TOKEN_ADD",
	"MGNT_U_HISTORY_SLOTS", "MGNT_A_USER_CREATE", "MGNT_A_USER_DELETE", "MGNT_A_ACC_BILLING_GET",
	"MGNT_A_ACC_BILLING_SET", "MGNT_A_ACC_IPLOCK_CREATE", "MGNT_A_ACC_IPLOCK_DELETE",
	"MGNT_A_ACC_IPLOCK_FIND", "MGNT_A_ACC_IPLOCK_RENAME", "MGNT_A_ACC_IPLOCK_GET",
	"MGNT_A_ACC_IPLOCK_SET", "MGNT_A_USER_IPLOCK_GET", "MGNT_A_USER_IPLOCK_SET", "MGNT_A_ACC_CREATE",
	"MGNT_A_ACC_DELETE", "MGNT_A_USER_ACCESSIBLE_LIST_SET",
};

JFN(jstring, EFSmgntTypeName, jint id)
{
	char s[40];

	if (id >= 0 && id < COUNT(MGNT_TYPES))
		return (*env)->NewStringUTF(env, MGNT_TYPES[id]);
	snprintf(s, sizeof(s), "Unknown mgnt type %d", id);
	return (*env)->NewStringUTF(env, s);
}
