/*
 * Shows a progress window while it drives a backup of local files into an EFS store, or a restore
 * of EFS entries into a new timestamped local folder. Showing the frame hides the main window and
 * starts run() on a new thread. That thread totals the sizes to transfer, showing a cancelable
 * preparing dialog if this takes over a second, then walks the sources recursively and hands each
 * file to the EFSFileTransfer. The transfer calls back through the handler methods, which update
 * counters on the worker thread and post label and bar updates to the Swing event thread. The
 * finished flag, set once in cleanup, stops every walk loop, and runFinish then rebuilds the
 * matching tree and selects the destination.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSFileBackup;
import com.ixrabex.efs.EFSFileRestore;
import com.ixrabex.efs.EFSFileTransfer;
import com.ixrabex.efs.EFSFileTransferHandler;
import com.ixrabex.efs.EFSUser;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 
 * This class displays progress during restore and backup operations.
 * 
 */
public class EBKTransferFrame extends JFrame implements EFSFileTransferHandler, Runnable {
	/**
	 * Title prefix; setTotalProgress appends the current percent, so the title reads like the
	 * prefix followed by "42%".
	 */
	private static String TITLE = Brand.NAME + " Progress ";

	/**
	 * Set to true only inside cleanup. Every walk loop tests it, so cancelling stops the walk at
	 * the next entry, and error handling uses it to tell a cancel from a real failure.
	 */
	private boolean finished;
	/**
	 * Fixed by the constructor before init runs; it selects which source and destination fields
	 * are used and which branch each callback takes.
	 */
	private boolean isBackup;

	// DirStat
	private DirStat dstat;
	/**
	 * Previous smoothed remaining-time estimate in milliseconds, fed back into the next estimate
	 * by setTimes.
	 */
	private double lastTimeLeft;
	/**
	 * Set by transferMark; transferred adds the time since this mark to elapTime, so the rate
	 * counts only time spent moving blocks.
	 */
	private long markTime;
	private long startTime;
	private long elapTime;
	/**
	 * Size of the file now in progress, set in began: from the local file for a backup, from the
	 * EFS entry for a restore.
	 */
	private long currentFileSize;
	private int filesUp2Date;
	private int filesTransferred;
	private long fileBytesTransferred;
	/**
	 * Compared with dstat.filesize for total progress and time left; it includes bytes of skipped
	 * and up-to-date files as well as bytes actually moved.
	 */
	private long totalBytesTransferred;
	/**
	 * On-disk byte count; a backup reports its rate from this, a restore from
	 * totalBytesTransferred.
	 */
	private long physicalBytesTransferred;
	/**
	 * Locked in doBackup and unlocked in cleanup.
	 */
	private EFSUser backupUser;
	private File[] backupFiles;
	private EFSFile backupDir;
	private EFSFile[] restoreFiles;
	private File restoreDir;
	private EFSFileTransfer efsTransfer;
	/**
	 * Guards dispose so its hide-and-restore sequence cannot interleave between threads.
	 */
	private Object disposeLock;
	private JDialog prepareDialog;
	private DirStatCallback dsCallback;
	/**
	 * Broken EFS entries that were skipped during a restore; runFinish lists them in a warning
	 * dialog.
	 */
	private ArrayList restoreBrokenList = new ArrayList();
	/**
	 * Set only around files restored at the top level of doRestore; files inside restored
	 * directories leave it null, so cancel and aborted delete nothing for them.
	 */
	private File curLocalFile = null;

	// Components
	private JLabel dstPathLabel;
	private JLabel totalLabel;
	private JLabel filesTransLabel;
	private JLabel filesReqLabel;
	private JLabel filesUp2DateLabel;
	private JLabel timeLeftLabel;
	private JLabel elapTimeLabel;
	private JLabel kbsecLabel;
	private JLabel pathLabel;
	private JProgressBar fileProgress;
	private JProgressBar totalProgress;

	/**
	 * Restore with a default EFSFileRestore.
	 */
	public EBKTransferFrame(EFSFile[] entries, File dest) {
		this(entries, dest, new EFSFileRestore(65495));
	}

	/**
	 * Backup with a default EFSFileBackup.
	 */
	public EBKTransferFrame(File[] files, EFSFile dest) {
		this(files, dest, new EFSFileBackup());
	}

	public EBKTransferFrame(EFSFile[] entries, File dest, EFSFileRestore efsRestore) {
		isBackup = false;

		this.restoreFiles = entries;
		this.restoreDir = dest;

		// init runs before restoreDir is replaced below, but run reads restoreDir later, so the
		// destination label shows the new subfolder.
		init(efsRestore, EBKIcons.get("restore.gif"));

		// Each field is padded to two digits by the "00" pattern, giving a name of the form
		// prefix-RESTORE_MM-DD-YY_HH.MM.SS; minute 5, for example, becomes "05".
		DecimalFormat df = new DecimalFormat("00");
		Calendar cal = Calendar.getInstance();
		StringBuffer sb = new StringBuffer(32);
		sb.append(Brand.UPRNAME + "-RESTORE_");
		sb.append(df.format((cal.get(Calendar.MONTH) + 1)));
		sb.append('-').append(df.format(cal.get(Calendar.DAY_OF_MONTH)));
		// Year modulo 100 keeps only the last two digits.
		sb.append('-').append(df.format(cal.get(Calendar.YEAR) % 100));
		sb.append('_').append(df.format(cal.get(Calendar.HOUR_OF_DAY)));
		sb.append('.').append(df.format(cal.get(Calendar.MINUTE)));
		sb.append('.').append(df.format(cal.get(Calendar.SECOND)));

		// Restored items go into this fresh subfolder of dest rather than into dest itself; the
		// result of mkdir is not checked.
		this.restoreDir = new File(dest, sb.toString());
		this.restoreDir.mkdir();

		getRootPane().setDefaultButton(null);
	}

	public EBKTransferFrame(File[] files, EFSFile dest, EFSFileBackup efsBackup) {
		isBackup = true;

		this.backupFiles = files;
		this.backupDir = dest;

		init(efsBackup, EBKIcons.get("backup.gif"));
	}

	/**
	 * Shared setup: registers this frame as the transfer's handler and turns off session error
	 * notices until close or the error path in run turns them back on.
	 */
	private void init(EFSFileTransfer efsTransfer, ImageIcon icon) {
		setTitle(TITLE + "0%");

		this.finished = false;
		this.efsTransfer = efsTransfer;
		this.efsTransfer.setTransferHandler(this);
		EBK.getSession().setErrorNotifyEnabled(false);

		initComponents();
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.disposeLock = new Object();
		setResizable(false);
		setIconImage(icon.getImage());

		// The transfer starts only once the frame is shown, and hiding the main window here is the
		// state dispose tests for.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				EBK.frame.setVisible(false);
				new Thread(EBKTransferFrame.this).start();
			}
		});

		addWindowListener(new WindowAdapter() {
			// Closing the window mid-transfer goes through runFinish, which closes with
			// deletePartial false, so a partially restored file is kept.
			public void windowClosing(WindowEvent e) {
				if (!EBKTransferFrame.this.finished)
					runFinish();
			}
		});
	}

	public void dispose() {
		// The body runs only while the main window is hidden; the first call shows it again, so
		// any later call does nothing, not even super.dispose.
		synchronized (disposeLock) {
			if (!EBK.frame.isVisible()) {
				if (prepareDialog != null)
					prepareDialog.dispose();

				super.dispose();
				// Iconifying and then restoring around setVisible leaves the main window shown in
				// its normal state.
				EBK.frame.setState(Frame.ICONIFIED);
				EBK.frame.setVisible(true);
				EBK.frame.setState(Frame.NORMAL);
			}
		}
	}

	public void setBufferSize(int size) {
		// Passes straight through to the transfer object.
		this.efsTransfer.setBufferSize(size);
	}

	public void run() {
		// Fires once, on the event thread, a second after start; if scanning finishes sooner,
		// t.stop below prevents the dialog from appearing.
		final Timer t = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				EBKTransferFrame.this.prepareDialog = new PrepareDialog();
				EBKTransferFrame.this.prepareDialog.setVisible(true);
			}
		});

		t.setRepeats(false);
		t.start();

		dstat = new DirStat();
		dsCallback = new DirStatCallback();
		String dstPath;

		if (isBackup) {
			// Scanning stops at the first file for which performDirStat returns false; the totals
			// are then read from the callback.
			for (int i = 0; i < backupFiles.length; i++) {
				if (!Shell.performDirStat(backupFiles[i], dsCallback))
					break;
			}
			dstPath = "Backup To: " + backupDir.getDisplayPath();
			dstat = dsCallback.getDirStat();
		} else {
			for (int i = 0; !finished && i < restoreFiles.length; i++) {
				try {
					// An entry that throws EFSException adds nothing, so the total can undercount
					// and the bars can reach their caps early.
					dstat.add(restoreFiles[i].getDirStat());
				} catch (EFSException ex) { }
			}
			dstPath = "Restore To: " + restoreDir.getAbsolutePath();
		}

		t.stop();
		// prepareDialog stays null when the timer never fired.
		if (prepareDialog != null) { //hack in case neither dialog was shown.
			prepareDialog.dispose();
		}
		
		// A cancel during scanning has already run close, so the transfer is skipped.
		if (finished)
			return;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				filesReqLabel.setText(Str.toCommaFormat(dstat.files));
				dstPathLabel.setText(dstPath);
			}
		});

		// Wall-clock start for the elapsed and remaining time labels, separate from elapTime,
		// which counts transfer time only.
		startTime = System.currentTimeMillis();

		try {
			if (isBackup)
				doBackup();
			else
				doRestore();

		}	catch (Exception ex) {
			ex.printStackTrace();

			// When finished is already set, the exception followed a user cancel whose abort
			// interrupted the transfer, so no error is shown.
			if (!finished) {
				// Aborts the transfer, unlocks the backup user and deletes a partial restored file
				// before the dialog appears.
				cleanup(true);
				EBK.getSession().setErrorNotifyEnabled(true);
				ex.printStackTrace();

				if (isBackup) {
					EBKDialog.showError(this, "An Error Occurred during this backup.  You can start the backup \n" +
													 "again and it will start from where it left off.",
															 "Backup Error");
				} else {
					EBKDialog.showError(this, "An Error Occurred during this restore.",
																"Restore Error");
				}

				dispose();
				EBK.reloadTree(!isBackup);
			} //else cancelled by user

			return;
		}

		SwingUtilities.invokeLater( new Runnable() {
			public void run() {
				// Forced to 100 here because setTotalProgress never goes above 99.
				EBKTransferFrame.this.fileProgress.setValue(100);
				EBKTransferFrame.this.totalProgress.setValue(100);
				EBKTransferFrame.this.setTitle(TITLE + "100%");
			}
		});

		// Brief pause so the 100% state is visible before the frame closes.
		Utility.sleep(325);
		runFinish();
	}

	/**
	 * Closes the frame if still open, then rebuilds the tree for the destination side on a
	 * SwingWorker and selects the destination node.
	 */
	private void runFinish() {
		if (!finished)
			close(false);

		new SwingWorker() {
			JTree tree;
			EBKTreeModel model;

			public Object construct() {
				CheckBoxTreeNode root;

				if (isBackup)
					root = new EFSFileTreeNode(EBK.efsRoot);
				else
					root = new FileTreeNode(Shell.getRoot());

				tree = EBK.getTree(!isBackup);
				tree.getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				model = (EBKTreeModel)tree.getModel();
				// Threaded loading is off while the new root is set and back on afterwards, so
				// setting the root is not handed to a loader thread.
				model.setLoadInThread(false);
				model.setRoot(root);
				model.setLoadInThread(true);
				// The node for the destination, passed to finished through get().
				return TreeUtility.findNode(isBackup ? backupDir : restoreDir);
			}

			public void finished() {
				tree.getParent().getParent().setCursor(Cursor.getDefaultCursor());
				IxrabexTreeNode node = (IxrabexTreeNode)get();

				// With no node found there is no expansion and no broken-file dialog, even if the
				// broken list has entries.
				if (node != null) {
					try {
						EBK.expandSelectNode(tree, node);

						if (!isBackup && EBKTransferFrame.this.restoreBrokenList.size() > 0) {
							EBKDialog dialog = new EBKDialog(EBK.frame, null, "Unrestorable Files", JOptionPane.WARNING_MESSAGE, true);
							String[] names = new String[EBKTransferFrame.this.restoreBrokenList.size()];

							for (int i = 0; i < names.length; i++) {
								names[i] = ((EFSFile)EBKTransferFrame.this.restoreBrokenList.get(i)).getDisplayPath();
							}

							JPanel msgPanel = new JPanel(new BorderLayout());
							JLabel label = new JLabel("The below files are broken and could not be restored!");
							label.setHorizontalAlignment(SwingConstants.LEFT);
							JList list = new JList(names);
							msgPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
							msgPanel.add(label, BorderLayout.NORTH);
							msgPanel.add(ComponentFactory.createScrollPane(list), BorderLayout.CENTER);
							dialog.setMessage(msgPanel);
							dialog.setSize(300, 200);
							SwingUtility.centerComponent(dialog.getOwner(), dialog);
							dialog.setVisible(true);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}.start();
	}

	// EFSFileTransferHandler Methods
	/**
	 * Supplies the encryption key used for the transfer.
	 */
	public byte[] getKey() {
		// The transfer asks this handler for the key of the current session.
		return EBK.getEncryptionKey().getKey();
	}

	/**
	 * Called to signify that a file is being transferred. It also provides
	 * the current file and entry being worked on.
	 */
	public void began(File f, EFSFile e) {
		// A backup labels the local path, a restore the EFS display path.
		final String path = isBackup ? f.getAbsolutePath() : e.getDisplayPath();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				pathLabel.setText(path);

				if (isBackup)
					fileProgress.setValue(0);
				else
					setFileProgress(fileBytesTransferred, currentFileSize);
			}
		});

		if (isBackup) {
			// A backup resets the per-file counter here; a restore resets it in restoreFile
			// instead, so the offset set there for a resume is not wiped.
			this.currentFileSize = f.length();
			this.fileBytesTransferred = 0;
		} else {
			// A failure leaves the previous file's size in place.
			try { this.currentFileSize = e.length(); } catch (Exception ex) {} //should not fail
		}
	}

	/**
	 * Called to mark the start time of the next transferred block.
	 */
	public void transferMark() {
		markTime = System.currentTimeMillis();
	}

	/**
	 * Called to signify bytes are being transferred. It also provides the
	 * raw (uncompressed) and physical (on disk) size of the bytes.
	 */
	public void transferred(int size, int physicalSize) {
		// Adds only the time since the last transferMark, so idle time between blocks is excluded
		// from the rate.
		elapTime += (System.currentTimeMillis() - markTime);
		fileBytesTransferred += size;
		totalBytesTransferred += size;

		physicalBytesTransferred += physicalSize;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTimes();
				// Rate is bytes over elapTime in milliseconds; a backup uses on-disk bytes, a
				// restore uses raw bytes.
				setTransferRate(isBackup ? physicalBytesTransferred : totalBytesTransferred,
												elapTime);
				setFileProgress(fileBytesTransferred, currentFileSize);
				setTotalProgress(totalBytesTransferred, dstat.filesize);
			}
		});
	}

	/**
	 * Called to signify that a transfer entry was skipped due to being up to date.
	 */
	public void skipChunk() {
		// An up-to-date file counts its whole size towards the total at once and gets no per-file
		// progress.
		filesUp2Date++;
		totalBytesTransferred += currentFileSize;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setTimes();
				filesUp2DateLabel.setText(Str.toCommaFormat(filesUp2Date));
				filesUp2DateLabel.setText(Str.toCommaFormat(filesUp2Date));
				setTotalProgress(totalBytesTransferred, dstat.filesize);
			}
		});
	}

	/**
	 * Called to signify that a number of bytes were skipped.
	 */
	public void skipEntry(long skipBytes) {
		// Skipped bytes advance both bars as if they had been transferred.
		fileBytesTransferred += skipBytes;
		totalBytesTransferred += skipBytes;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setFileProgress(fileBytesTransferred, currentFileSize);
				setTotalProgress(totalBytesTransferred, dstat.filesize);
			}
		});
	}

	/**
	 * Called to signify that a file has finished transferring.
	 */
	public void finish() {
		filesTransferred++;

		if (!isBackup)
			totalBytesTransferred += Math.max(0, currentFileSize - fileBytesTransferred);

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				filesTransLabel.setText(Str.toCommaFormat(filesTransferred));
				fileProgress.setValue(100);

				if (!isBackup) //update totals on the restore progress indicator bar
					setTotalProgress(totalBytesTransferred, dstat.filesize);
			}
		});
	}

	/**
	 * Called to signify that the current file was aborted without finishing.
	 * A partially restored local file is deleted.
	 */
	public void aborted() {
		// Only a restore has a local file to remove, and only when curLocalFile is set.
		if (!isBackup && curLocalFile != null) {
			try { curLocalFile.delete(); } catch (Exception ex) {}
			curLocalFile = null;
		}
	}

	/* The following routines work like this:

	   if (!directory)
	     restore/backup file
	   else
	     restore/backup directory
	     for each child
	       if (child is directory)
	         restore/backup directory
	       else
	         restore/backup file
	*/

  private void doBackup() throws IOException {
  	// The owning user comes from the destination folder; without a shared user nothing is
  	// transferred and run still follows the success path.
  	int userID = EFSFile.getUserID(backupDir);
  	backupUser = EBK.getSession().getUser().getSharedUser(userID);

  	if (backupUser == null)
  		return;

		// Held for the whole walk and released only by cleanup, which also runs on success through
		// runFinish and close.
		backupUser.lock();

  	for (int i = 0; !finished && i < backupFiles.length; i++) {
  		File f = backupFiles[i];
  		// Mirrors the local parent path of the selected item under the backup folder.
  		EFSFile dest = mkdirs(backupDir, f);

  		if (f.isDirectory()) {
  			backupDir(f, dest);
  	  } else {
  	  	efsTransfer.transfer(f, new EFSFile(dest, f.getName()));
  	  }
  	}
  }

  /**
   * Example: for C:\data\docs\a.txt it creates "C Drive", then data, then docs, and returns docs;
   * index 0 (the drive) and the last element (the item's own name) are skipped, and a selected
   * directory's own folder is made by backupDir.
   */
  public static EFSFile mkdirs(EFSFile backupDir, File f) throws IOException {
  	String fullPath = f.getAbsolutePath();
		StringBuffer sb = new StringBuffer(16);
		sb.append(Character.toUpperCase(fullPath.charAt(0)));
		sb.append(' ');
		sb.append("Drive");

		EFSFile dir = new EFSFile(backupDir, sb.toString());
		dir.mkdir();
		// Splits on both backslash and slash.
		String[] paths = fullPath.split("[\\\\/]");

		for (int i = 1, len = paths.length - 1; i < len; i++) {
			dir = new EFSFile(dir, paths[i]);
			dir.mkdir();
		}

		return dir;
  }

  private void backupDir(File dir, EFSFile root) throws IOException {
  	EFSFile dest = new EFSFile(root, dir.getName());
  	dest.mkdir();
		// Entries are limited by EBK.fileFilter; a null listing, such as for an unreadable
		// directory, skips its contents.
		File[] files = dir.listFiles(EBK.fileFilter);

		if (files != null) {
			for (int i = 0; !finished && i < files.length; i++) {
				File f = files[i];

				if (f.isDirectory())
					backupDir(f, dest);
				else
					efsTransfer.transfer(f, new EFSFile(dest, f.getName()));
			}
		}
  }

  private void doRestore() throws IOException {
  	// Broken entries are collected instead of transferred; each other file is restored with
  	// curLocalFile set so a cancel can delete it.
  	for (int i = 0; !finished && i < restoreFiles.length; i++) {
  		EFSFile e = restoreFiles[i];

  		if (e.isDirectory()) {
  			restoreDir(e, restoreDir);
  		} else {
  			if (e.isBroken()) {
  				restoreBrokenList.add(e);
  			} else {
	  			curLocalFile = new File(restoreDir, e.getName());
	  			restoreFile(curLocalFile, e);
	  			curLocalFile = null;
  			}
  		}
  	}
  }

  /**
   * A resume enabled method for restoring the file from EFS to Local
   */
  private void restoreFile(File local, EFSFile e) {
  	// Reset once before the loop so that a retry continues from the offset set below instead of
  	// from zero.
  	this.fileBytesTransferred = 0;
		for (;;) {
			try {
				efsTransfer.transfer(local, e);
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				((EFSFileRestore)efsTransfer).reset();
				ResumeDialog d = new ResumeDialog();
				d.setVisible(true);
				
				// canceled is read as soon as setVisible returns; Resume Now and the countdown
				// leave it false and the loop retries.
				if (d.canceled)
					break;
				
				long offset = ((EFSFileRestore)efsTransfer).getCurrentEntryOffset();
				// Rewinds the counters to the resume point: with 5000 bytes counted and an offset
				// of 3000, 2000 is taken off both totals and the file counter becomes 3000.
				long lostBytes = fileBytesTransferred - offset;
				
				totalBytesTransferred -= lostBytes;
				// Raw lost bytes are also taken off the on-disk total.
				physicalBytesTransferred -= lostBytes;
				fileBytesTransferred = offset;

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						EBKTransferFrame.this.setFileProgress(fileBytesTransferred, currentFileSize);
						EBKTransferFrame.this.setTotalProgress(totalBytesTransferred, dstat.filesize);
					}
				});
			}
		}
  }

  private void restoreDir(EFSFile e, File root) throws IOException {
  	// Recreates the entry as a local folder and recurses; unlike doRestore, files here restore
  	// without setting curLocalFile.
  	File dest = new File(root, e.getName());
  	dest.mkdir();
		EFSFile[] efiles = e.listFiles();

		if (efiles != null) {
			for (int i = 0; !finished && i < efiles.length; i++) {
				EFSFile efile = efiles[i];

				if (efile.isDirectory()) {
					restoreDir(efile, dest);
				}else{
					if (efile.isBroken()) {
						restoreBrokenList.add(efile);
					} else {
						restoreFile(new File(dest, efile.getName()), efile);
					}
				}
			}
		}
  }

	/**
	 * Synchronized, and its body runs once, however many of cancel, close and the error path reach
	 * it.
	 */
	private synchronized void cleanup(boolean deletePartial) {
		if (!finished) {
			finished = true;
			// Aborting the transfer makes it fail on the worker thread, which run catches with
			// finished already true.
			efsTransfer.abort();
			
			if (isBackup) {
				if (backupUser != null)
					backupUser.unlock();

				// Stops the directory scan if it is still running.
				dsCallback.terminate();
			} else {
				if (deletePartial && curLocalFile != null) {
					try { curLocalFile.delete(); } catch (Exception ex) {}
					curLocalFile = null;
				}
			}
		}
	}

	private void close(boolean deletePartial) {
		// Cleanup, then dispose, then error notices are turned back on, in that order.
		this.cleanup(deletePartial);
		this.dispose();
		EBK.getSession().setErrorNotifyEnabled(true);
	}

	private void setTransferRate(long bytes, long time) {
		kbsecLabel.setText(Str.toTransferRate(bytes, time));
	}

	private void setTotalProgress(long val, long max) {
		// Capped at 99 so the bar reaches 100 only in run's success path; for example 1.5 GB of 2
		// GB gives 75.
		int percent = Math.min(99, (int)Math.round(Utility.toPercent(val, max)));
		totalProgress.setValue(percent);
		this.setTitle(TITLE + percent + '%');
		totalLabel.setText(Str.toBytes(val) + " / " + Str.toBytes(max));
	}

	private void setFileProgress(long val, long max) {
		// The per-file bar is not capped.
		double percent = Utility.toPercent(val, max);
		fileProgress.setValue((int)Math.round(percent));
	}

	private void setTimes() {
		double percent = 0d;

		// A fraction from 0 to 1; it stays 0 when the total size is 0, which leaves the estimate
		// at zero.
		if (dstat.filesize > 0)
			percent = (double)totalBytesTransferred / (double)dstat.filesize;

		setTimes(System.currentTimeMillis() - startTime, percent);
	}

	private void setTimes(long elapsed, double percent) {
		double est_time_left = 0;

		elapTimeLabel.setText(Str.toElapsedTime(elapsed));

		if (percent > 0) {
			// smoothed estimate of the remaining time
			est_time_left = lastTimeLeft * .9 + ((((double)elapsed / percent) - elapsed) * .1);
			lastTimeLeft = est_time_left;
		}

		timeLeftLabel.setText(Str.toElapsedTime((long)est_time_left));
	}

	/**
	 * Dialog used to allow user to abort before the transfer begins, while
	 * the files to transfer are being scanned.
	 */
	private class PrepareDialog extends EBKDialog {
		private PrepareDialog() {
			// Its Cancel runs close(true), which sets finished, so run returns after scanning
			// instead of transferring.
			super(EBKTransferFrame.this, Brand.NAME + " is preparing for your request.", "Preparing to Transfer.", JOptionPane.INFORMATION_MESSAGE, true);

			this.pack();
			SwingUtility.centerComponent(getOwner(), this);
		}

	  protected JButton[] getButtons() {
	  	JButton[] buttons = { new JButton("Cancel") };
	  	buttons[0].addActionListener(new ActionListener() {
	  		public void actionPerformed(ActionEvent ae) {
	  			PrepareDialog.this.dispose();
	  			EBKTransferFrame.this.close(true);
	  		}
	  	});

	  	return buttons;
	  }
	}

	/**
	 * Dialog used to allow the user to wait before resuming the restore
	 * or to resume the restore immediately.  The default is to wait 30 seconds
	 * before automatically resuming.
	 */
	private class ResumeDialog extends EBKDialog implements ActionListener {
		/**
		 * Countdown length in seconds before the restore resumes on its own.
		 */
		static final int SECS = 30;
		int secs = SECS;
		ResumeDialog me;
		Timer timer;
		boolean canceled = false;

		private ResumeDialog() {
			super(EBKTransferFrame.this, "Resuming in " + SECS + " seconds", "Connection Lost.", JOptionPane.INFORMATION_MESSAGE, true);

			this.pack();
			SwingUtility.centerComponent(getOwner(), this);
			// Kept for the button listeners, which dispose the dialog through it.
			me = this;
			timer = new Timer(1000, this);
		}

		public void setVisible(boolean vis) {
			// The countdown runs only while the dialog is visible.
			if (vis)
				timer.start();
			else
				timer.stop();

			super.setVisible(vis);
		}

	  protected JButton[] getButtons() {
	  	JButton[] buttons = { new JButton("Resume Now"), new JButton("Cancel") };

	  	buttons[0].addActionListener(new ActionListener() {
	  		public void actionPerformed(ActionEvent ae) {
	  			// Closes without setting canceled, so restoreFile retries at once.
	  			me.dispose();
	  		}
	  	});

	  	buttons[1].addActionListener(new ActionListener() {
	  		public void actionPerformed(ActionEvent ae) {
	  			// Marks the dialog cancelled and closes the whole transfer, deleting a partial
	  			// top-level file.
	  			canceled = true;
	  			me.dispose();
	  			EBKTransferFrame.this.close(true);
	  		}
	  	});

	  	return buttons;
	  }

		public void actionPerformed(ActionEvent ae) {
			// Ticks once per second; after 30 ticks the dialog closes and the restore resumes.
			if (--secs == 0)
				me.dispose();
			else
				me.setMessage("Resuming in " + secs + " seconds");
		}
	}

	private void initComponents() {
		JPanel p = (JPanel)this.getContentPane();

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		});

		// Button Bar
		JPanel temp = new JPanel(new BorderLayout());
		temp.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		temp.add(new JSeparator(), BorderLayout.NORTH);
		JPanel temp2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		temp2.add(cancel);
		temp.add(temp2, BorderLayout.EAST);
		p.add(temp, BorderLayout.SOUTH);

		// Center
		JPanel center = new JPanel(new BorderLayout());

		JPanel topPanel = new JPanel(new GridLayout(1, 2));
		topPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		JPanel dataPanel = new JPanel(new GridBagLayout());
		JPanel countPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		Insets i = new Insets(8, 0, 0, 0);
		Insets i2 = new Insets(8, 15, 0, 0);
		c.anchor = GridBagConstraints.WEST;

		c.gridx = 0;
		c.gridy = 0;
		c.insets = i;
		dataPanel.add(new JLabel("Transfer Rate: "), c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets = i2;
		kbsecLabel = new JLabel("0.00 KB/Sec");
		dataPanel.add(kbsecLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.insets = i;
		dataPanel.add(new JLabel("Time Remaining: "), c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets = i2;
		timeLeftLabel = new JLabel("00:00:00");
		dataPanel.add(timeLeftLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.insets = i;
		dataPanel.add(new JLabel("Elapsed Time: "), c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets = i2;
		elapTimeLabel = new JLabel("00:00:00");
		dataPanel.add(elapTimeLabel, c);

		i = new Insets(8, 30, 0, 0);
		c.gridx = 0;
		c.gridy = 0;
		c.insets = i;
		countPanel.add(new JLabel("Files Requested: "), c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets  = i2;
		filesReqLabel = new JLabel("0");
		countPanel.add(filesReqLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.insets = i;
		JLabel fu2d =  new JLabel("Files Up-To-Date: ");
		// Up-to-date counts appear only for backups; the constructors set isBackup before init so
		// this reads the right value.
		fu2d.setEnabled(isBackup);
		countPanel.add(fu2d, c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets = i2;
		filesUp2DateLabel = new JLabel("0");
		filesUp2DateLabel.setEnabled(isBackup);
		countPanel.add(filesUp2DateLabel, c);

		c.gridy++;
		c.gridx = 0;
		c.insets = i;
		countPanel.add(new JLabel("Files Transferred: "), c);

		c.gridx = 1;
		c.weightx = 1d;
		c.insets = i2;
		filesTransLabel = new JLabel("0");
		countPanel.add(filesTransLabel, c);

		// Fixed size for the rate, time and count grid.
		topPanel.setPreferredSize(new Dimension(385, 75));
		topPanel.add(dataPanel);
		topPanel.add(countPanel);
		center.add(topPanel, BorderLayout.CENTER);

		// Destination path
		dstPathLabel = new JLabel("Destination: ");
		dstPathLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
		dstPathLabel.setHorizontalTextPosition(SwingConstants.LEFT);
		center.add(dstPathLabel, BorderLayout.SOUTH);

		// Progress indicators
		JPanel progPanel = new JPanel(new GridLayout(2, 1, 10, 5));
		progPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		pathLabel = new JLabel("");
		fileProgress = new JProgressBar();
		fileProgress.setStringPainted(true);

		JPanel progFilePanel = new JPanel(new GridLayout(2, 1, 0, 0));
		progFilePanel.add(pathLabel);
		progFilePanel.add(fileProgress);
		progPanel.add(progFilePanel);

		totalProgress = new JProgressBar();
		totalProgress.setStringPainted(true);
		JPanel progTotalPanel = new JPanel(new GridLayout(2, 1, 0, 0));
		JPanel ttlHeaderPanel = new JPanel(new BorderLayout(0, 0));

		ttlHeaderPanel.setBorder(null);
		ttlHeaderPanel.add(new JLabel("Total Progress"), BorderLayout.WEST);

		totalLabel = new JLabel("0 / 0");
		totalLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		ttlHeaderPanel.add(totalLabel, BorderLayout.EAST);
		progTotalPanel.add(ttlHeaderPanel);
		progTotalPanel.add(totalProgress);
		progPanel.add(progTotalPanel);

		temp = new JPanel(new BorderLayout());
		temp.add(center, BorderLayout.CENTER);
		temp.add(progPanel, BorderLayout.SOUTH);
		p.add(temp, BorderLayout.CENTER);

		// Sizes the frame to its components, which stays fixed since the frame is not resizable.
		this.pack();
	}
}
