/*
 * Runs the setup's server exchanges over an EFS session, reading credentials and mode from the
 * EFSAuthInfo it was given. getActivationInfo and isValidEncryptionKey each send one session-auth
 * request, record the account name and disconnect. getActivationInfo also keeps carlosPubkey,
 * which createEncryptionKey needs, so an activation must be checked before a key is created.
 * createEncryptionKey opens the session, sends an activate request carrying a new key, and
 * disconnects. errorOccurred turns an error ID into a message and shows it in a dialog parented to
 * the auth info's window.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.crypto.RSAPublicKey;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.ActivationInfo;
import com.ixrabex.efs.EFS;
import com.ixrabex.efs.EFSActivate;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.efs.EFSDataEmptyResponse;
import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.efs.EFSSessionAuth;
import com.ixrabex.efs.EFSSessionAuthResponse;

import java.awt.Component;
import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

class SetupSession extends EFSSession
{
	private EFSAuthInfo authInfo;
	private String accountName;
	/**
	 * Set only by getActivationInfo; createEncryptionKey dereferences it, so it must be non-null
	 * by then.
	 */
	private RSAPublicKey carlosPubkey;
	
	SetupSession( EFSAuthInfo authInfo )
	{
		super();
		this.authInfo = authInfo;
		setErrorNotifyEnabled( true );
	}
	
	ActivationInfo getActivationInfo()
	{
		// Any failure, including a failed request or a missing activation info, is swallowed and
		// reported as a null return.
		try
		{
			EFSSessionAuthResponse response = new EFSSessionAuthResponse( this, authInfo.getMode() );
			sendRequest( new EFSSessionAuth( authInfo ), response );
			accountName = response.getAccountName();
			disconnect();
			
			ActivationInfo info = ( ( EFSSessionAuthResponse )response ).getActivationInfo();
			carlosPubkey = info.getCarlosPubkey();
			return info;
		}
		catch ( Exception ex )
		{
		}
		return null;
	}
	
	EBKEncryptionKey createEncryptionKey()
	{
		try
		{
			// If the session cannot be opened, it is disconnected and no key is returned.
			open();
		}
		catch ( Exception ex )
		{
			disconnect();
			return null;
		}

		// Receives carlosPubkey's encryption of the raw key; the same buffer and response object
		// are reused on every attempt.
		byte [] encryptionKey = new byte[256];
		EFSDataEmptyResponse response = new EFSDataEmptyResponse();
		EBKEncryptionKey key;
		EFSActivate activate = new EFSActivate( authInfo.getActivationPassword(), authInfo.getUsername(), authInfo.getPassword(), null );
		// a fresh key is generated and sent again as long as the server answers with error 6
		do
		{
			key = EBKEncryptionKey.getInstance();
			carlosPubkey.encrypt( encryptionKey, key.getKey(), 32 );
			activate.setEncryptionValues( key.toToken(), encryptionKey );
			try
			{
				sendRequest( activate, response );
			}
			catch ( EFSException ex )
			{
				// An exception with error 6 is swallowed so the loop can retry, and the loop
				// condition then decides from the response's error ID; any other error ends with
				// null.
				if ( ex.getErrorID() != 6 )
				{
					disconnect();
					return null;
				}
			}
		} while ( response.getErrorID() == 6 );

		disconnect();
		return key;
	}
	
	boolean isValidEncryptionKey()
	{
		boolean success = true;
		try
		{
			EFSSessionAuthResponse response = new EFSSessionAuthResponse( this, authInfo.getMode() );
			sendRequest( new EFSSessionAuth( authInfo ), response );
			accountName = response.getAccountName();
		}
		catch ( Exception ex )
		{
			// Any exception counts as an invalid key; the session is disconnected on both paths.
			success = false;
		}
		disconnect();
		return success;
	}

	public boolean errorOccurred( int errorID )
	{
		String message;
		switch ( errorID )
		{
		case 21:
			// Mode 2 is what SetupWizard.getMode reports for every page except the encryption key
			// page, so error 21 is worded for the password path there.
			message = authInfo.getMode() == 2 ? "Invalid Activation Password." : "Invalid Encryption Key.";
			break;
		case 23:
			message = EFS.toErrorDescription( errorID );
			break;
		case 100:
			message = "Please check your Internet connection and try again.";
			break;
		case 101:
			message = "ixraBex is down for routine maintenance.\nPlease try again later";
			break;
		default:
			message = "An unknown error has occurred.  Please \ncontact customer service at (555) 555-0100";
			break;
		}

		String title = "Setup Error";
		// A SetupWizard passes itself as auth info and is a JFrame, so the Window branch applies
		// to it; other auth info falls back to its enclosing window or to no parent.
		if ( authInfo instanceof Window )
		{
			EBKDialog.showError( (Window)authInfo, message, title );
		}
		else if ( authInfo instanceof Component )
		{
			EBKDialog.showError( SwingUtilities.windowForComponent( (Component)authInfo ), message, title );
		}
		else
		{
			EBKDialog.showError( null, message, title );
		}
		return false;
	}

	//-------------------------------------
	// Overridden Virtual Methods
	//-------------------------------------
	//
	public String getAccountName()
	{
		return accountName;
	}

	public EFSAuthInfo getAuthInfo()
	{
		return authInfo;
	}

	public File getHostsFile()
	{
		return new File( EBKSession.HOSTS_PATHNAME );
	}
}
