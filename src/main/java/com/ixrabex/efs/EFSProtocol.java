/*
 * Holds the wire constants shared by request and response packets: command codes, error codes,
 * management sub-command numbers, bit flags, authentication modes, size limits and account values.
 * Every member is an implicitly public static final int, so other classes read them as
 * EFSProtocol.X. A request code goes into the packet header's type field when an EFSRequest is
 * built, and the header's error field holds one of the ERR_ values, which EFSResponse.getErrorID
 * returns. Each _RESPONSE code is its request code plus 128.
 */
package com.ixrabex.efs;

public interface EFSProtocol 
{
	/**
	 * Request type codes, set as header.type by the EFSRequest constructor. They are not listed in
	 * numeric order, since the session codes 50 to 52 come after the sync codes 64 and 65, and 14,
	 * 15, 19, 22 to 49 and 53 to 63 are unassigned.
	 */
	public static final int EFS_SESSION_HANDSHAKE 	= 0;
	/**
	 * EFSSessionAuth sends this code, and its body starts with one of the AUTH_MODE_ bytes.
	 */
	public static final int EFS_SESSION_AUTH 		= 1;	
	public static final int EFS_SESSION_CLOSE 		= 2;
	public static final int EFS_STAT 				= 3;
	public static final int EFS_MOVE 				= 4;
	public static final int EFS_COPY 				= 5;
	public static final int EFS_DELETE 				= 6;
	public static final int EFS_MKDIR 				= 7;
	public static final int EFS_FIND_FILES 			= 8;
	public static final int EFS_ACTIVATE 			= 9;
	public static final int EFS_EMAIL 				= 10;
	public static final int EFS_FILE_READ 			= 11;
	public static final int EFS_FILE_WRITE 			= 12;
	public static final int EFS_FILE_CLOSE 			= 13;
	public static final int EFS_FIND_USERS		    = 16;
	public static final int EFS_FILE_WOPEN			= 17;
	public static final int EFS_FILE_ROPEN			= 18;
	public static final int EFS_MGNT				= 20; /* Account management commands */
	public static final int EFS_USER_LOCK			= 21;
	public static final int EFS_SYNC_LOGIN			= 64;
	public static final int EFS_SYNC_CONTROL		= 65;
	public static final int EFS_SESSION_OPEN		= 50;
	public static final int EFS_SCHED_SYNC			= 51;
	public static final int EFS_SESSION_UPDATE		= 52;
	
	/**
	 * Every request code is below 128, so adding 128 gives reply codes from 128 to 193 that never
	 * collide with a request code. For example, EFS_STAT 3 answers as 131 and EFS_SYNC_LOGIN 64
	 * answers as 192.
	 */
	public static final int EFS_SYNC_LOGIN_RESPONSE	= 64+128;
	public static final int EFS_SYNC_CONTROL_RESPONSE= 65+128;
	/**
	 * Reply codes are defined for every request code except EFS_SESSION_CLOSE, EFS_SESSION_OPEN,
	 * EFS_SCHED_SYNC and EFS_SESSION_UPDATE.
	 */
	public static final int EFS_SESSION_HANDSHAKE_RESPONSE	= 0+128;
	public static final int EFS_SESSION_AUTH_RESPONSE	= 1+128;
	public static final int EFS_STAT_RESPONSE		= 3+128;
	public static final int EFS_MOVE_RESPONSE 		= 4+128;
	public static final int EFS_COPY_RESPONSE 		= 5+128;
	public static final int EFS_DELETE_RESPONSE 	= 6+128;
	public static final int EFS_MKDIR_RESPONSE 		= 7+128;
	public static final int EFS_FIND_FILES_RESPONSE = 8+128;
	public static final int EFS_ACTIVATE_RESPONSE   = 9+128;
	public static final int EFS_EMAIL_RESPONSE   	= 10+128;
	public static final int EFS_FILE_READ_RESPONSE 	= 11+128;
	public static final int EFS_FILE_WRITE_RESPONSE = 12+128;
	public static final int EFS_FILE_CLOSE_RESPONSE = 13+128;
	public static final int EFS_FILE_WOPEN_RESPONSE = 17+128;
	public static final int EFS_FILE_ROPEN_RESPONSE = 18+128;
	public static final int EFS_FIND_USERS_RESPONSE = 16+128;
	public static final int EFS_MGNT_RESPONSE		= 20+128;
	public static final int EFS_USER_LOCK_RESPONSE	= 21+128;

	/**
	 * ERR_NONE (0) means success and any other value names the failure; 8 and 22 are unassigned.
	 */
	public static final int ERR_NONE				= 0;
	public static final int ERR_BADPATH				= 1;
	public static final int ERR_NOTDIR				= 2;
	public static final int ERR_NOTFILE				= 3;
	public static final int ERR_ACCESS				= 4;
	public static final int ERR_IO					= 5;
	public static final int ERR_EXISTS				= 6;
	public static final int ERR_FDMAX				= 7;
	public static final int ERR_SEQUENCE			= 9;
	public static final int ERR_DATAMAX				= 10;
	public static final int ERR_TIMEOUT				= 11;
	public static final int ERR_FSACCESS			= 12; /* File system is read only */
	public static final int ERR_BADKEY				= 13;
	public static final int ERR_NOTEMPTY			= 14;
	public static final int ERR_BUSY				= 15;
	public static final int ERR_EOF					= 16;
	public static final int ERR_UP2DATE				= 17;
	public static final int ERR_INVARG				= 18;
	public static final int ERR_FINDMAX				= 19;
	public static final int ERR_NOCSUM				= 20;

	/* Auth errors. */
	public static final int ERR_AUTH_FAILURE		= 21;
	/**
	 * The authentication errors run from 21 to 25. They are separate numbers from the ACC_
	 * statuses below; for example, ACC_PENDING is 7 while ERR_ACCOUNT_STATUS_PENDING is 25.
	 */
	public static final int ERR_ACCOUNT_STATUS_INACTIVE= 23;	
	public static final int ERR_USER_LOCKED			= 24;
	public static final int ERR_ACCOUNT_STATUS_PENDING= 25;
	
	public static final int ERR_SERVER				= 30;
	public static final int ERR_BAD_PROTOCOL_VERSION = 235;

	/* Client specific errors. */
	public static final int ERR_SCKREAD				= 254;
	/**
	 * The two socket errors sit at 254 and 255, above every other code here, which stop at 235.
	 */
	public static final int ERR_SCKWRITE			= 255;

	/**
	 * Management sub-command numbers run from 0 to 24 with no gaps; the MGNT_U_ group takes 0 to 9
	 * and the MGNT_A_ group takes 10 to 24.
	 */
	public static final int MGNT_U_USERNAME			= 0;
	public static final int MGNT_U_PASSWORD			= 1;
	public static final int MGNT_U_FIRSTNAME		= 2;
	public static final int MGNT_U_LASTNAME			= 3;
	public static final int MGNT_U_EMAIL			= 4;
	public static final int MGNT_U_PHONE			= 5;
	public static final int MGNT_U_FAX				= 6;
	public static final int MGNT_U_MACHINE_TOKEN_CLEAR= 7;
	public static final int MGNT_U_MACHINE_TOKEN_ADD = 8;
	public static final int MGNT_U_HISTORY_SLOTS		= 9;
	public static final int MGNT_A_USER_CREATE		= 10;
	public static final int MGNT_A_USER_DELETE		= 11;
	public static final int MGNT_A_ACC_BILLING_GET	= 12;
	public static final int MGNT_A_ACC_BILLING_SET	= 13;
	public static final int MGNT_A_ACC_IPLOCK_CREATE	= 14;
	public static final int MGNT_A_ACC_IPLOCK_DELETE	= 15;
	public static final int MGNT_A_ACC_IPLOCK_FIND	= 16;
	public static final int MGNT_A_ACC_IPLOCK_RENAME	= 17;
	public static final int MGNT_A_ACC_IPLOCK_GET	= 18;
	public static final int MGNT_A_ACC_IPLOCK_SET	= 19;
	public static final int MGNT_A_USER_IPLOCK_GET	= 20;
	public static final int MGNT_A_USER_IPLOCK_SET	= 21;
	public static final int MGNT_A_ACC_CREATE		= 22;
	public static final int MGNT_A_ACC_DELETE		= 23;	
	public static final int MGNT_A_USER_ACCESSIBLE_LIST_SET = 24;	
	
	/**
	 * Each flag is a distinct power of two, so flags combine with OR and are tested with AND. For
	 * example, FF_RECURSIVE | FF_DIRONLY is 0x0005, and (flags & FF_DIRONLY) != 0 checks the third
	 * flag.
	 */
	public static final int FF_RECURSIVE			= 0x0001;
	public static final int FF_CASEFOLD				= 0x0002;
	public static final int FF_DIRONLY				= 0x0004;
	public static final int	FF_BROKEN				= 0x0008;
	public static final int	FF_GETFSA				= 0x0010;
	public static final int FF_ORIGSIZE				= 0x0020;

	/* Chunk flags. */
	public static final int CHUNK_ENTRY_DATA		= 0x00;
	/**
	 * CHUNK_ENTRY_DATA is 0 and sets no bit, so a plain data chunk has none of the other bits set.
	 * START | END (0x03) marks a chunk that carries both the start and the end bit.
	 */
	public static final int CHUNK_ENTRY_START		= 0x01;
	public static final int CHUNK_ENTRY_END			= 0x02;
	public static final int CHUNK_EOF				= 0x04;
	public static final int CHUNK_ENTRY_NORESPONSE  = 0x08;

	/* File attributes. */
	public static final int ATTR_FILE				= 0x01;
	/**
	 * Attribute bits combine with OR; for example, a hidden read-only file is ATTR_FILE |
	 * ATTR_RDONLY | ATTR_HIDDEN = 0x07.
	 */
	public static final int ATTR_RDONLY				= 0x02;
	public static final int	ATTR_HIDDEN				= 0x04;
	public static final int ATTR_BROKEN				= 0x08;

	/**
	 * EFSSessionAuth.writeData writes this mode byte first. It then adds credentials only for
	 * USER, ENCRYPTION_TOKEN and ACTIVATION_PASSWORD, and sends nothing more for AGENT or for
	 * modes 4 to 7. EFSSessionAuthResponse likewise picks the reply layout from the mode.
	 */
	public static final int AUTH_MODE_USER				= 0;
	public static final int AUTH_MODE_AGENT				= 1;
	public static final int AUTH_MODE_ACTIVATION_PASSWORD	= 2;
	public static final int AUTH_MODE_ENCRYPTION_TOKEN  = 3;
	public static final int AUTH_MODE_WEB				= 4;
	public static final int AUTH_MODE_EXCH_AGENT		= 5;
	public static final int AUTH_MODE_EXCH_USER			= 6;
	public static final int AUTH_MODE_EXCH_UPDATESTATUS	= 7;
	
	/**
	 * EFSRequest.writePacket reserves these 6 header bytes, writes the body, and then goes back to
	 * fill in the header with the body length. EFSResponse.readPacket reads the same 6 bytes
	 * before the body.
	 */
	public static final int EFS_HEADER_LENGTH		= 6;
	public static final int EFS_FILE_WRITE_HEADER_LENGTH = 4;
	public static final int EFS_FILE_READ_HEADER_LENGTH = 3;
	public static final int EFS_MAX_PACKET_SIZE		= 65504;
	/**
	 * 65504 - 6 = 65498 bytes of body per packet.
	 */
	public static final int EFS_MAX_DATA_SIZE		= EFS_MAX_PACKET_SIZE - EFS_HEADER_LENGTH;
	/**
	 * A file write body also carries its own 4-byte header, leaving 65504 - 4 - 6 = 65494 bytes of
	 * file data.
	 */
	public static final int EFS_MAX_WRITE_SIZE		= EFS_MAX_PACKET_SIZE - EFS_FILE_WRITE_HEADER_LENGTH - EFS_HEADER_LENGTH;
	/**
	 * Likewise for reads, 65504 - 3 - 6 = 65495 bytes of file data per packet.
	 */
	public static final int EFS_MAX_READ_SIZE	    = EFS_MAX_PACKET_SIZE - EFS_FILE_READ_HEADER_LENGTH - EFS_HEADER_LENGTH;

	public static final int EFS_MAX_FINDS			= 32;

	/**
	 * These are bit flags in the same style as FF_; for example, FU_USERNAME | FU_EMAIL is 0x0C.
	 */
	public static final int FU_MULTI				= 0x01;
	public static final int FU_STATUS				= 0x02;
	public static final int FU_USERNAME				= 0x04;
	public static final int FU_EMAIL				= 0x08;
	public static final int FU_FIRSTNAME			= 0x10;
	public static final int FU_LASTNAME				= 0x20;

	/**
	 * These are lower bounds, matched one-for-one by the MAX_ values below; for the account state
	 * both bounds are 2.
	 */
	public static final int MIN_USERNAME_LENGTH 		= 4;
	public static final int MIN_PASSWORD_LENGTH 		= 6;
	public static final int MIN_FIRSTNAME_LENGTH		= 1;
	public static final int MIN_LASTNAME_LENGTH 		= 1;
	public static final int MIN_EMAIL_LENGTH 			= 6;
	public static final int MIN_ACC_NAME_LENGTH			= 1;
	public static final int MIN_ACC_ADDRESS_LENGTH		= 1;
	public static final int MIN_ACC_CITY_LENGTH			= 1;
	public static final int MIN_ACC_STATE_LENGTH		= 2;
	
	public static final int MAX_USERNAME_LENGTH 		= 20;
	public static final int MAX_PASSWORD_LENGTH 		= 20;
	public static final int MAX_FIRSTNAME_LENGTH		= 25;
	public static final int MAX_LASTNAME_LENGTH 		= 40;
	public static final int MAX_EMAIL_LENGTH 			= 255;
	public static final int MAX_ACC_NAME_LENGTH			= 125;
	public static final int MAX_ACC_ADDRESS_LENGTH		= 150;
	public static final int MAX_ACC_CITY_LENGTH			= 100;
	public static final int MAX_ACC_STATE_LENGTH		= 2;
	
	// Privileges states
	public static final int PL_OFF					= 0;
	/**
	 * Privilege state values run from 0 (PL_OFF) to 2.
	 */
	public static final int PL_ON					= 1;
	public static final int PL_GRANT				= 2;

	// Privileges bits
	public static final int P_MODIFYUSER			= 0;
	/**
	 * Privilege numbers run 0 to 8 as consecutive integers starting at P_MODIFYUSER. Because they
	 * are not powers of two like the PRIV_ masks, they cannot be ORed into one value.
	 */
	public static final int P_DELETEUSER			= 1;
	public static final int P_IPFILTER				= 2;
	public static final int P_EXPORTKEY				= 3;
	public static final int P_ACTIVITYLOG			= 4;
	public static final int P_SECURITYNOTIFY		= 5;
	public static final int P_NETWORKRESTORE		= 6;
	public static final int P_NETWORKBACKUP			= 7;
	public static final int P_CANSEEALL				= 8;
	
	public static final int PRIV_ACCOUNT_USER		= 0x00;
	/**
	 * These are masks tested with AND; EFSSession.refreshUser checks PRIV_ADMIN_USER to choose an
	 * admin user object. PRIV_ACCOUNT_USER is 0 and sets no bit, and 0x08 is unassigned.
	 */
	public static final int PRIV_ADMIN_USER			= 0x01;
	public static final int PRIV_ACCOUNT_CREATION	= 0x02;	
	public static final int PRIV_ACCOUNT_DELETION	= 0x04;	
	public static final int PRIV_EXCHANGE_USER		= 0x10;
	
	public static final int EFS_CIPHER_NONE 		= 0;
	/**
	 * Only cipher ids 0 and 3 are defined, and EFS_MAX_CIPHER_NUM equals the highest of them, 3.
	 * EFSSession.createCipher builds its cipher with EFS_CIPHER_AES256.
	 */
	public static final int EFS_CIPHER_AES256		= 3;
	public static final int EFS_MAX_CIPHER_NUM		= EFS_CIPHER_AES256;
	public static final int MACHINE_TOKEN_LENGTH	= 20;
	public static final int ENCRYPTION_TOKEN_LENGTH	= 20;
	/**
	 * A 32-byte key is 256 bits, the key size AES-256 needs; the two tokens are 20 long each.
	 */
	public static final int ENCRYPTION_KEY_LENGTH	= 32;
	public static final int ACTIVATION_PASSWORD_LENGTH	= 4;
	
	// Account statuses
	public static final int ACC_ACTIVE             		= 1;
	/**
	 * Account status numbers run from 1 to 7 with no 0; EFSSessionAuthResponse reads the status as
	 * a single byte into EFSSession.accountStatusID.
	 */
	public static final int ACC_LOCKED             		= 2;
	public static final int ACC_DELIQUENT          		= 3;
	public static final int ACC_CANCELED           		= 4;
	public static final int ACC_DISABLED 				= 5;
	public static final int ACC_EXPIRED  				= 6;
	public static final int ACC_PENDING         	    = 7;
	
	// Management commands account types
	public static final int ACC_TYPE_REGULAR			= 0;
	/**
	 * Account type numbers run from 0 to 2.
	 */
	public static final int ACC_TYPE_HOUSE				= 1;
	public static final int ACC_TYPE_DEVELOPMENT 		= 2;
	
	public static final int EFS_PROTOCOL_VER_PARTNER = 20002;
	public static final int EFS_PROTOCOL_VER_CLIENT = 19935746;
	
	public static final int USERID_SELF				= 0;
	public static final int USERID_ALL				= -1;
}
