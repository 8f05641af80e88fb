package com.ixrabex.ebk;

import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.dialogs.ConnectDialog;
import com.ixrabex.ebk.dialogs.ConnectErrorDialog;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSSession;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * This is the application's implementation of EFSSession.  The EFS layer provides
 * notifications to the application about the status of the session while
 * this class directs those notifications to the different components of the
 * EBK application.
 *
 * Notifications are passed on through AWT's EventQueue so that they
 * arrive in the correct order, ie, connectComplete after connectBegan.
 */
public final class EBKSession extends EFSSession {
	public static final String HOSTS_PATHNAME = EBK.appdir + "hosts";

	private static ConnectErrorDialog errorDialog;

	private boolean isConnecting;
	private ConnectDialog connectDialog;

	public EBKSession() {
		connectDialog = new ConnectDialog();
		setErrorNotifyEnabled(true);
		setConnectNotifyEnabled(true);
		setSessionNotifyEnabled(true);
		// 1000 * 60 * 60 * 24 * 14 = 1,209,600,000 ms, which is 14 days; the long operands keep
		// the arithmetic in long.
		EFSFile.setAttrExpirationPeriod(1000L * 60L * 60L * 24L * 14L); // expire in 2 weeks
	}

	/**
	 * Run when a connection to the server is about to be
	 * made.
	 */
	private Runnable connectBegan = new Runnable() {
		public void run() {
			isConnecting = true;
			connectDialog.connectBegan();
		}
	};

	/**
	 * Run when a connection to the server has been
	 * made.
	 */
	private Runnable connectComplete = new Runnable() {
		public void run() {
			// The assignment evaluates to false, so this clears isConnecting and turns off connect
			// notifications in one step; handleConnectError or handleAuthError turns them back on
			// when a retry follows.
			setConnectNotifyEnabled(isConnecting = false);
			connectDialog.connectComplete();
		}
	};

	/**
	 * Run when an authenticated session with the
	 * server has been established.
	 */
	private Runnable sessionOpened = new Runnable() {
		public void run() {
			ActionManager.getAccountManagerAction().setEnabled(getUser().isAdmin());
			ActionManager.getExportEncryptionKeyAction().setEnabled(getUser().isAdmin());
			EBK.updateUserDisplay();
			EBK.setConnectionStatus(1);

			// Save the accountID so that we can verify a key later.

			EBKEncryptionKey key = EBK.getEncryptionKey();
			// Only an unset ID (zero or below) is filled in and saved; a key that already has an
			// account keeps it.
			if(key.getAccountID() <= 0) {
				key.setAccountID(getAccountID());
				key.setAccountName(getAccountName());
				key.save();
			}
		}
	};

	/**
	 * Run when the session has been closed.  The
	 * application may not have closed.
	 */
	private Runnable sessionClosed = new Runnable() {
		public void run() {
			EBK.setConnectionStatus(2);
		}
	};

	/**
	 * Provides authentication credentials to the EFS layer.
	 *
	 * @see EBK#login
	 * @see EBKLogin
	 */
	public EFSAuthInfo getAuthInfo() {
		return EBK.login;
	}

	/**
	 * Locates the hosts file.
	 */
	public File getHostsFile() {
		return new File(HOSTS_PATHNAME);
	}

	/**
	 * Error handler invoked by the EFS layer.  If an error handler
	 * returns <code>true</code> then the EFS layer will retry the operation,
	 * if any.
	 */
	public boolean errorOccurred(int code) {
		// Determine if we were connecting.  If so, we change the state of the
		// connect dialog.

		if(isConnecting) {
			connectDialog.connectCanceled();
			isConnecting = false;
		}

		// This call will prompt for retries and such.

		if(code == 21) {
			// Code 21 goes to the login prompt instead of the connect error dialog; either result
			// tells the EFS layer whether to retry.
			return handleAuthError();
		} else {
			return handleConnectError(code);
		}
	}

	/**
	 * Called by the EFS layer when a connection to the server is about to be
	 * made.  The notifications below are handed to the Swing event thread.
	 */
	public void connectBegan() {
		// Queuing onto the Swing event thread keeps these callbacks in the order the EFS layer
		// made them and runs the UI updates on that thread.
		SwingUtilities.invokeLater(connectBegan);
	}

	public void connectComplete() {
		SwingUtilities.invokeLater(connectComplete);
	}

	public void sessionOpened() {
		SwingUtilities.invokeLater(sessionOpened);
	}

	public void sessionClosed() {
		SwingUtilities.invokeLater(sessionClosed);
	}

	/**
	 * Internal error handler, called from errorOccurred(int)
	 * above.
	 *
	 * @see ConnectErrorDialog
	 */
	private boolean handleConnectError(int code) {
		// Static and created lazily, so one dialog is shared by every session.
		if(errorDialog == null) {
			errorDialog = new ConnectErrorDialog();
		}

		// The error dialog hasn't been invoked yet.

		EBK.setConnectionStatus(3);
		boolean shouldRetry = errorDialog.shouldRetry(code);

		// on a retry, we want to reenable connect-state notification

		setConnectNotifyEnabled(shouldRetry);

		return shouldRetry;
	}

	private boolean handleAuthError() {
		// The error flag stays raised if authentication fails and is cleared only on success,
		// which is also the only case that retries.
		EBK.login.raiseError(true);
		if(!EBK.login.authenticate()) {
			setConnectNotifyEnabled(false);
			return false;
		} else {
			EBK.login.raiseError(false);
			setConnectNotifyEnabled(true);
			return true;
		}
	}
}
