/*
 * Runs the server exchanges behind setup on top of EFSSession, taking credentials and mode from
 * the EFSAuthInfo it is given. getActivationInfo authenticates, records the account name and keeps
 * the public key from the response. createEncryptionKey needs that key, so getActivationInfo must
 * succeed first. isValidEncryptionKey authenticates only and records the account name. Failures
 * reach the caller as null or false, and errorOccurred turns each reported error ID into an error
 * dialog.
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

class SetupSession extends EFSSession {

	private EFSAuthInfo authInfo;
	private String accountName;
	
	/**
	 * Set only by getActivationInfo; createEncryptionKey dereferences it, so it stays null until
	 * an activation lookup has succeeded.
	 */
	private RSAPublicKey carlosPubkey;

	SetupSession(EFSAuthInfo authInfo) {
		super();
		this.authInfo = authInfo;
		setErrorNotifyEnabled(true);
	}

	ActivationInfo getActivationInfo() {
		try {
			EFSSessionAuthResponse response = new EFSSessionAuthResponse(this, authInfo.getMode());
			sendRequest(new EFSSessionAuth(authInfo), response);
			accountName = response.getAccountName();
			// The response is already filled in, so its activation info can still be read after
			// disconnecting.
			disconnect();
			ActivationInfo info = response.getActivationInfo();
			carlosPubkey = info.getCarlosPubkey();
			return info;
		} catch (Exception e) {
			// Any failure, including a response without activation info, yields null, and the
			// wizard then stays on its current page.
			return null;
		}
	}

	EBKEncryptionKey createEncryptionKey() {
		try {
			open();
		} catch (Exception e) {
			disconnect();
			return null;
		}

		EBKEncryptionKey carlosKey;

		// Receives the public-key-encrypted copy of each generated key and is reused on every
		// retry.
		byte[] carlosEncKey = new byte[256];
		EFSDataEmptyResponse response = new EFSDataEmptyResponse();
		EFSActivate activate =
			new EFSActivate(authInfo.getActivationPassword(), authInfo.getUsername(), authInfo.getPassword(), null);

		// Generate a fresh key and retry as long as the server rejects it with error 6
		do {
			carlosKey = EBKEncryptionKey.getInstance();
			carlosPubkey.encrypt(carlosEncKey, carlosKey.getKey(), 32);
			activate.setEncryptionValues(carlosKey.toToken(), carlosEncKey);
			try {
				sendRequest(activate, response);
			} catch (EFSException e) {
				// An EFSException with ID 6 is swallowed so the loop condition decides whether to
				// retry; any other ID disconnects and returns null.
				if (e.getErrorID() != 6) {
					disconnect();
					return null;
				}
			}
		} while (response.getErrorID() == 6);

		// Reached once the response no longer reports 6, so the key from the last pass is the one
		// the server took.
		disconnect();
		return carlosKey;
	}

	boolean isValidEncryptionKey() {
		boolean result = false;
		try {
			EFSSessionAuthResponse response = new EFSSessionAuthResponse(this, authInfo.getMode());
			sendRequest(new EFSSessionAuth(authInfo), response);
			accountName = response.getAccountName();
			result = true;
		} catch (Exception e) {}
		disconnect();
		return result;
	}
	
    public File getHostsFile() {
        return new File(EBKSession.HOSTS_PATHNAME);
    }


	/**
	 * Always returns false after showing the dialog; error 21 is worded according to the auth
	 * mode, where mode 2 means the activation-password path.
	 */
	public boolean errorOccurred(int errorID) {

		String errorMessage;
		switch (errorID) {
			case 21:
				if (authInfo.getMode() == 2) {
					errorMessage = "Invalid Activation Password.";
				} else {
					errorMessage = "Invalid Encryption Key.";
				}
				break;
			case 23:
				errorMessage = EFS.toErrorDescription(errorID);
				break;
			case 100 :
				errorMessage = "Please check your Internet connection and try again.";
				break;
			case 101 :
				errorMessage = "Backvault is down for routine maintenance.\nPlease try again later";
				break;
			default :
				errorMessage = "An unknown error has occurred.  Please \ncontact customer service at (800) 555-0199";
				break;
		}

		String title = "Setup Error";
		Window parent = null;
		// The wizard passes itself as authInfo and is a JFrame, so this first branch finds the
		// dialog parent; an auth object that is neither a Window nor a Component leaves parent
		// null.
		if (authInfo instanceof Window)
			parent = (Window) authInfo;
		else if (authInfo instanceof Component)
			parent = SwingUtilities.windowForComponent((Component) authInfo);

		EBKDialog.showError(parent, errorMessage, title);
		return false;
	}
	
	public String getAccountName(){
		return accountName;
	}

	public EFSAuthInfo getAuthInfo(){
		return authInfo;
	}
}
