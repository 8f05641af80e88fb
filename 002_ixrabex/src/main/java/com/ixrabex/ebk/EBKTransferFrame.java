/*
 * Shows a progress window for either a backup of local files into an EFSFile directory or a
 * restore of EFSFile entries to a new local folder, and runs that job itself when run is called.
 * The constructors pick the direction and the EFSFileTransfer object, and register this frame as
 * its handler. The transfer then calls back through began, transferMark, transferred, skipChunk,
 * skipEntry, finish and aborted, which update counters on the transfer thread and post label and
 * progress-bar changes to the Swing event thread with invokeLater. run sums directory statistics,
 * walks the file trees, briefly shows 100% and then calls runFinish. The finished flag is set
 * once, by cleanup, and the tree-walking loops test it so that a close stops the work between
 * files.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EBKDialog;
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
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Implements the transfer handler so that per-file and per-chunk events land here. run blocks for
 * the whole job and opens dialogs, while every UI change it or the callbacks make is posted with
 * invokeLater.
 */
public class EBKTransferFrame extends JFrame  implements EFSFileTransferHandler, Runnable{
    /**
     * Prefix of the title bar, followed by the total percentage, e.g. TITLE + "42%".
     */
    private static String TITLE = Brand.NAME+" Progress "; 
    /**
     * Set to true only inside cleanup. Every walking loop checks it, and run returns right after
     * the statistics pass if it is already set.
     */
    boolean finished;
    boolean isBackup;
    /**
     * Totals for the whole request: files fills Files Requested, and filesize is the denominator
     * for total progress and time remaining.
     */
    private DirStat dstat;
    private double lastTimeLeft; //smoothed estimate of the time left
    /**
     * Set by transferMark. transferred adds now minus this to elapTime, so elapTime counts only
     * time spent inside chunk transfers and drives the rate label.
     */
    private long markTime;
    /**
     * Wall-clock start, taken after the statistics pass, for the elapsed and remaining times.
     */
    private long startTime;
    private long elapTime;
    /**
     * Size of the file in progress: the local length on backup, the stored length on restore.
     * skipChunk credits all of it to the total.
     */
    private long currentFileSize;
    private int filesUp2Date;
    private int filesTransferred;
    /**
     * Logical bytes of the current file. began resets it for backups and restoreFile resets it for
     * restores.
     */
    private long fileBytesTransferred;
    /**
     * Logical bytes over the whole request, including skipped files, compared against
     * dstat.filesize.
     */
    private long totalBytesTransferred;
    /**
     * Physical byte count reported by the transfer. The backup rate uses this, while the restore
     * rate uses totalBytesTransferred.
     */
    private long physicalBytesTransferred;
    /**
     * Owner of backupDir. It is locked in doBackup and unlocked only by cleanup.
     */
    private EFSUser backupUser;
    private File [] backupFiles;
    EFSFile backupDir;
    private EFSFile [] restoreFiles;
    File restoreDir;
    private EFSFileTransfer efsTransfer;
    /**
     * Monitor that makes dispose run one call at a time.
     */
    private Object disposeLock;
    /**
     * Created by the one-second timer on the event thread. It is disposed by run after the
     * statistics pass, and by dispose.
     */
    private JDialog prepareDialog;
    private DirStatCallback dsCallback;
    /**
     * Restore entries whose isBroken is true are collected here instead of being written to disk.
     */
    ArrayList restoreBrokenList = new ArrayList();
    /**
     * Set around each top-level file restore in doRestore, so that aborted and cleanup can delete
     * that partial file.
     */
    private File curLocalFile = null; //current file getting restored    

    /**
     * Restore using a freshly built EFSFileRestore, delegating to the three-argument constructor.
     */
    public EBKTransferFrame(EFSFile[] restoreFiles, File restoreDir){
        this(restoreFiles, restoreDir, new EFSFileRestore(65495));
    }

    //for backup transfers
    public EBKTransferFrame(File[] backupFiles, EFSFile backupDir){
        this(backupFiles, backupDir, new EFSFileBackup());
    }
    
    //for restore transfers
    public EBKTransferFrame(EFSFile[] restoreFiles, final File restoreDir, EFSFileRestore efsFileRestore) {
        isBackup = false;
        this.restoreFiles = restoreFiles;
    	this.restoreDir = restoreDir;
    	// init runs before the folder is made, so the UI exists even if mkdir fails.
    	init(efsFileRestore, EBKIcons.get("restore.gif"));

        //create the destination directory
        DecimalFormat format = new DecimalFormat("00");
        // The restore goes into a new subfolder named Brand.UPRNAME + "-RESTORE_" +
        // MM-DD-YY_HH.MM.SS, each part two digits. MONTH is zero-based, so 0 becomes "01", and
        // YEAR % 100 keeps only the last two digits.
        Calendar calendar = Calendar.getInstance();
        StringBuffer sb = new StringBuffer(32);
        sb.append(Brand.UPRNAME+"-RESTORE_");
        sb.append(format.format(calendar.get(Calendar.MONTH) + 1));
        sb.append('-').append(format.format(calendar.get(Calendar.DAY_OF_MONTH)));
        sb.append('-').append(format.format(calendar.get(Calendar.YEAR) % 100));
        sb.append('_').append(format.format(calendar.get(Calendar.HOUR_OF_DAY)));
        sb.append('.').append(format.format(calendar.get(Calendar.MINUTE)));
        sb.append('.').append(format.format(calendar.get(Calendar.SECOND)));
        // From here on the field is the new subfolder, which every restore path and the Restore To
        // label use. The parameter is only its parent.
        this.restoreDir = new File(restoreDir, sb.toString());
        this.restoreDir.mkdir();
        
        getRootPane().setDefaultButton(null); //removes the default button
    }
    
    //for backup transfers
    public EBKTransferFrame(File[] backupFiles, EFSFile backupDir, EFSFileBackup efsFileBackup) {
        // Must be set before init, because initComponents enables the Files Up-To-Date labels only
        // when this is true.
        isBackup = true;
        this.backupFiles = backupFiles;
    	this.backupDir = backupDir;
        init(efsFileBackup, EBKIcons.get("backup.gif"));
    }
    
    /**
     * Shared setup for both directions. It routes the transfer's callbacks to this frame and turns
     * off session error notification, which close and the error path in run turn back on. It then
     * builds the UI and attaches the closure listeners.
     */
    private void init(EFSFileTransfer efsTransfer, ImageIcon icon){
               
	    this.setTitle(TITLE+"0%");
	    finished = false;
	    this.efsTransfer = efsTransfer;
	    this.efsTransfer.setTransferHandler(this);
	    EBK.getSession().setErrorNotifyEnabled(false);
	    initComponents();
	    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	    // Must exist before any dispose call, since dispose synchronizes on it.
	    disposeLock = new Object();            
	    this.setResizable(false);
	    this.setIconImage(icon.getImage());
	    
	    this.addComponentListener(new EBKTransferFrameClosure(this));
	    
	    this.addWindowListener(new EBKTransferFrameClosure2(this));
    }
    
    public void dispose() {
    	// Because the body is serialized, only the first of two racing calls acts: it makes the
    	// main frame visible, so a second call skips the whole block.
    	synchronized(disposeLock) {
    		//only dispose while the main frame is hidden, then bring the main frame back
    		if(!EBK.frame.isVisible()) {
	    		if(prepareDialog != null) prepareDialog.dispose();
	    		super.dispose();
	            EBK.frame.setState(Frame.ICONIFIED);
	            EBK.frame.setVisible(true);
	            EBK.frame.setState(Frame.NORMAL);
    		}
    	}
    }
    
    
    /**
     * Passes the size to the transfer object. It affects only chunks sent after the call.
     */
    public void setBufferSize(int size){
        efsTransfer.setBufferSize(size);
    }
    
    //copy and restore 
    public void run(){

        // Runs the whole job on the calling thread: statistics, then the transfer, then the
        // finish. Each step that touches Swing components goes through invokeLater.
        final String dstPath;
        Timer timer;

        //create prepareDialog delay timer
        timer = new Timer(1000, new ActionListener(){
            public void actionPerformed(ActionEvent evt){
            	prepareDialog = new PrepareDialog(EBKTransferFrame.this);
    	        prepareDialog.setVisible(true);
            }
        });
        // One-shot timer: the prepare dialog appears only if the statistics pass takes longer than
        // one second, and stopping the timer afterwards cancels it otherwise.
        timer.setRepeats(false);
        timer.start();

        //get directory statistics
        dstat = new DirStat();
        dsCallback = new DirStatCallback();
        // For backups, Shell.performDirStat feeds dsCallback and the loop stops at the first false
        // return. For restores, each entry's stored DirStat is added, and an entry whose stats
        // throw simply adds nothing to the totals.
        if(isBackup){
            for(int i=0; i<backupFiles.length; i++){
                if(!Shell.performDirStat(backupFiles[i], dsCallback)) break;
            }
            dstPath = "Backup To: "+backupDir.getDisplayPath();
            // The callback's accumulated result replaces the empty DirStat created above, which
            // only restores use.
            dstat = dsCallback.getDirStat();
        } else {
            for(int i=0; !finished && i<restoreFiles.length; i++){
                try {
                    dstat.add(restoreFiles[i].getDirStat());
                } catch(EFSException ex){
                }
            }
            dstPath = "Restore To: "+restoreDir.getAbsolutePath();
        }
        
        //kill the prepareDialog
        timer.stop();
        if(prepareDialog != null) prepareDialog.dispose();
        // If cleanup ran during the statistics pass, nothing is transferred.
        if(finished) return;

        //set values in the main transfer screen
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                filesReqLabel.setText(Str.toCommaFormat(dstat.files));
                dstPathLabel.setText(dstPath);
            }
        });

        //now perform the transfer
        startTime = System.currentTimeMillis();
        // If an exception arrives after cleanup has already run, only its trace is printed.
        // Otherwise the job is shut down with the partial file deleted, an error is shown, and the
        // frame is disposed.
        try {
            if(isBackup) doBackup(); else doRestore();        
        } catch(Exception ex){
            ex.printStackTrace();
            if(!finished){
                cleanup(true);
                EBK.getSession().setErrorNotifyEnabled(true);
                ex.printStackTrace();
                if(isBackup){
                    EBKDialog.showError(this,
                        "An Error Occurred during this backup.  You can start the backup \nagain and it will start from where it left off.",
                        "Backup Error");
                } else {
                    EBKDialog.showError(this, "An Error Occurred during this restore.", "Restore Error");
                }
                dispose();
                EBK.reloadTree(!isBackup);
            }
            return;
        }
            
        //set the progressBars to 100% using the awt thread
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                // setTotalProgress caps at 99, so 100% appears only here, after the walk returned
                // without an exception.
                fileProgress.setValue(100);
                totalProgress.setValue(100);           
                setTitle(TITLE+"100%");
            }
        });

        //leave the transfer meter around for awhile before finishing
        Utility.sleep(325);
        // Called after a 325 ms pause so the full meters stay visible.
        runFinish();

    }
    
    /**
     * Closes without deleting a partial file, then starts EBKTransferFrameClosure6 whether or not
     * the frame was already finished.
     */
    final void runFinish(){        
        if(!finished) close(false);
        
        new EBKTransferFrameClosure6(this).start();
    }

    /**
     * Hands the transfer the key bytes of the session's encryption key each time it asks.
     */
    public byte [] getKey(){
        return EBK.getEncryptionKey().getKey();
    }

    /**
     * The posted Runnable reads the fields when it runs, not when it is posted. On restore, a
     * failing dst.length() leaves currentFileSize at the previous file's value.
     */
    public void began(final File src, final EFSFile dst){
        final String pathname = (isBackup ? src.getAbsolutePath() : dst.getDisplayPath());
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
            	pathLabel.setText(pathname);
            	if(isBackup)
            		fileProgress.setValue(0);
            	else
            		setFileProgress(fileBytesTransferred, currentFileSize);
            }
        });
        
        if(isBackup){
            currentFileSize = src.length();
            fileBytesTransferred = 0;
        } else {
            try {
                currentFileSize = dst.length();
            } catch(Exception ex){
            }
        }
    }

    public void transferMark(){
        markTime = System.currentTimeMillis();
    }

    /**
     * Example: with a mark at 1000 ms and this call at 1250 ms, 250 ms is added to elapTime, so
     * waits between chunks are excluded from the rate.
     */
    public void transferred(int logicalBytes, int physicalBytes){
        elapTime += (System.currentTimeMillis() - markTime);
        fileBytesTransferred += logicalBytes;
        totalBytesTransferred += logicalBytes;
        physicalBytesTransferred += physicalBytes;
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
            	setTimes();
                setTransferRate(isBackup ? physicalBytesTransferred : totalBytesTransferred, elapTime);
                setFileProgress(fileBytesTransferred, currentFileSize);
                setTotalProgress(totalBytesTransferred, dstat.filesize);
            }
        });
    }

    /**
     * Counts the current file as up to date and credits its whole size to the total bar, without
     * touching the per-file counter.
     */
    public void skipChunk(){
        filesUp2Date++;
        totalBytesTransferred += currentFileSize;
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
            	setTimes();
                filesUp2DateLabel.setText(Str.toCommaFormat(filesUp2Date));
                filesUp2DateLabel.setText(Str.toCommaFormat(filesUp2Date));
                setTotalProgress(totalBytesTransferred, dstat.filesize);
            }
        });        
    }

    /**
     * Credits len bytes to both bars without moving data. For example, skipping 4096 bytes
     * advances the file and total counts equally.
     */
    public void skipEntry(long len){
        fileBytesTransferred += len;
        totalBytesTransferred += len;
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
            	setFileProgress(fileBytesTransferred, currentFileSize);
            	setTotalProgress(totalBytesTransferred, dstat.filesize);
            }
        });
    }
    
    /**
     * On restore, the total is topped up by whatever the file fell short. For size 1000 with 800
     * counted, 200 is added. Math.max keeps overshoot from subtracting anything.
     */
    public void finish(){
        filesTransferred++;
        if(!isBackup)
            totalBytesTransferred += Math.max(0, currentFileSize - fileBytesTransferred);
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                filesTransLabel.setText(Str.toCommaFormat(filesTransferred));
                fileProgress.setValue(100);
                if(!isBackup)
                	setTotalProgress(totalBytesTransferred, dstat.filesize);
            }
        });
    }
    
    /**
     * Only restores leave a local file to remove. Backups have nothing to delete here.
     */
    public void aborted(){
        //delete any partial downloads
    	if(!isBackup){
        	if(curLocalFile != null){
	    		try {
	                curLocalFile.delete();                    
	            } catch(Exception ex) {
	            }
        	    curLocalFile = null;
        	}
    	}
    }

    private void doBackup() throws IOException{
        // The shared user that owns backupDir is looked up by its user id. If there is none, the
        // method returns with nothing copied and run still shows 100%.
        int userID = EFSFile.getUserID(backupDir);
        backupUser = EBK.getSession().getUser().getSharedUser(userID);
        if(backupUser == null) return;
        backupUser.lock();
        for(int i=0; !finished && i<backupFiles.length; i++){
            File src = backupFiles[i];
            // Creates the mirrored parent path in the store. Directories then get their own name
            // added by backupDir, and files get their name added in the transfer call.
            EFSFile dst = mkdirs(src);
            if(src.isDirectory()){
                backupDir(src, dst);
            } else {
            	efsTransfer.transfer(src, new EFSFile(dst, src.getName()));
            }
        }
        
    }
    
    /**
     * Mirrors the local parent path under backupDir, splitting on backslashes. For
     * C:\Users\a\doc.txt it creates "C Drive", then Users, then a, and returns a. The drive part
     * and the final name are both skipped.
     */
    private EFSFile mkdirs(File f) throws IOException{
        String path = f.getAbsolutePath();
        String driveName = Character.toUpperCase(path.charAt(0))+" Drive";
        EFSFile efsDir = new EFSFile(backupDir, driveName);
        efsDir.mkdir();
        String [] parts = path.split("\\\\");
        for(int i=1, last=parts.length-1; i<last; i++){
            efsDir = new EFSFile(efsDir, parts[i]);
            efsDir.mkdir();
        }
        return efsDir;
    }
    
    /**
     * Creates the matching store directory, then recurses into children allowed by EBK.fileFilter.
     * If listFiles returns null, the directory is still created but stays empty.
     */
    private void backupDir(File src, EFSFile dst) throws IOException{
    	EFSFile efsDir = new EFSFile(dst, src.getName());
    	efsDir.mkdir();
        File [] files = src.listFiles(EBK.fileFilter);
        if(files == null) return;
        for(int i=0; !finished && i<files.length; i++){
            File f = files[i];
            if(f.isDirectory()){
                backupDir(f, efsDir);
            } else {
            	efsTransfer.transfer(f, new EFSFile(efsDir, f.getName()));
            }
        }
    }

    /**
     * Top-level files are restored directly into restoreDir and directories recursively. Broken
     * entries are recorded, not written.
     */
    private void doRestore() throws IOException{
        for(int i=0; !finished && i<restoreFiles.length; i++){
            EFSFile efsFile = restoreFiles[i];
            if(efsFile.isDirectory()){
                restoreDir(efsFile, restoreDir);
            } else {
                if(efsFile.isBroken()){
                    restoreBrokenList.add(efsFile);
                } else {
                    curLocalFile = new File(restoreDir, efsFile.getName());
                	restoreFile(curLocalFile, efsFile);
                    curLocalFile = null;
                }
            }
        }
    }

    /**
     * Retries one file until it succeeds or the user cancels. Cancel leaves the file as it is and
     * returns, so the walk moves on. Otherwise the counters roll back to the entry offset the
     * restore will resume from. For example, with 5000 bytes counted and offset 4096, 904 is
     * removed from file, total and physical.
     */
    private void restoreFile(File file, EFSFile efsFile){
    	 fileBytesTransferred = 0;
         while(true){
             try {
                 efsTransfer.transfer(file, efsFile);
                 break;
             } catch(Exception ex){
                 ex.printStackTrace();
                 ((EFSFileRestore)efsTransfer).reset();
                 ResumeDialog dialog = new ResumeDialog(this);
                 dialog.setVisible(true);
                 if(dialog.canceled) break;
                 long offset = ((EFSFileRestore)efsTransfer).getCurrentEntryOffset();
                 long undo = fileBytesTransferred - offset;
                 totalBytesTransferred -= undo;
                 physicalBytesTransferred -= undo;
                 fileBytesTransferred = offset;
                 SwingUtilities.invokeLater(new Runnable(){
                     public void run(){
                     	setFileProgress(fileBytesTransferred, currentFileSize);
                     	setTotalProgress(totalBytesTransferred, dstat.filesize);
                     }
                 });
             }
         }
    }

    /**
     * Recreates src under dst and restores its children into it, recording broken files instead.
     */
    private void restoreDir(EFSFile src, File dst) throws IOException{
        File newDir = new File(dst, src.getName());
        newDir.mkdir();
        EFSFile [] files = src.listFiles();
        if(files == null) return;
        for(int i=0; !finished && i<files.length; i++){
            EFSFile f = files[i];
            if(f.isDirectory()){
                restoreDir(f, newDir);
            } else {
                if(f.isBroken()){
                    restoreBrokenList.add(f);
                } else {
                    restoreFile(new File(newDir, f.getName()), f);
                }
            }
        }
    }

    /**
     * Synchronized and guarded by finished, so only the first call aborts the transfer. Cancel
     * followed by runFinish's close therefore aborts once. Backups also unlock the shared user and
     * terminate dsCallback.
     */
    private synchronized void cleanup(boolean doDeletePartial){
        if(!finished){
            finished = true;
            efsTransfer.abort();
            if(isBackup){
                if(backupUser != null) backupUser.unlock();
                dsCallback.terminate();
            } else {
            	if(doDeletePartial){
	            	if(curLocalFile != null){
	            		try {
	                        curLocalFile.delete();                    
	                    } catch(Exception ex) {
	                    }
                    	curLocalFile = null;
	            	}
            	}
	        }
	    }
    }

    /**
     * Full shutdown: abort once, dispose the frame, then restore session error notification.
     */
    final void close(boolean doDeletePartial){
        cleanup(doDeletePartial);        
        dispose();
        EBK.getSession().setErrorNotifyEnabled(true);
    }

    /**
     * Str.toTransferRate formats the byte count over the milliseconds.
     */
    private void setTransferRate(long bytes, long millis){
        kbsecLabel.setText(Str.toTransferRate(bytes, millis));
    }

    private void setTotalProgress(long done, long total){
        // Capped at 99 so an almost-done job never reads 100. For example, 999 of 1000 rounds to
        // 100 but is shown as 99.
        int percent = Math.min(99, (int)Math.round(Utility.toPercent(done, total)));
        totalProgress.setValue(percent);
        setTitle(TITLE+percent+'%');
        totalLabel.setText(Str.toBytes(done)+" / "+Str.toBytes(total));
    }

    private void setFileProgress(long done, long total){
        // Not capped, unlike the total bar.
        double percent = Utility.toPercent(done, total);
        fileProgress.setValue((int)Math.round(percent));
    }

    private void setTimes(){
        // With a zero total size the fraction stays 0, so no estimate is made and no division by
        // zero occurs.
        double fraction = 0.0;
        if(dstat.filesize > 0)
            fraction = (double)totalBytesTransferred / dstat.filesize;
        setTimes(System.currentTimeMillis() - startTime, fraction);
    }

    //the remaining time is smoothed against the previous estimate
    private void setTimes(long elapsed, double fraction){
        // The projected remaining time is elapsed/fraction − elapsed, blended 9:1 with the
        // previous estimate. For 60000 ms at 0.25 the projection is 180000. A previous 200000
        // gives 0.9·200000 + 0.1·180000 = 198000 ms. The first estimate starts from 0, so it is
        // only a tenth of the projection.
        double timeLeft = 0.0;
        elapTimeLabel.setText(Str.toElapsedTime(elapsed));
        if(fraction > 0.0){
            timeLeft = lastTimeLeft*0.9 + (elapsed/fraction - elapsed)*0.1;
            lastTimeLeft = timeLeft;
        }
        timeLeftLabel.setText(Str.toElapsedTime((long)timeLeft));
    }

    //start ui
    /** this is the prepareDialog that comes up if we're trying to call dirStat **/
    static class PrepareDialog extends EBKDialog{
    	final EBKTransferFrame transferFrame;
    	/**
    	 * Message dialog centred over the transfer frame, whose only button is Cancel.
    	 */
    	private PrepareDialog(EBKTransferFrame transferFrame){
    		super(transferFrame, Brand.NAME+" is preparing for your request.", "Preparing to Transfer.", JOptionPane.INFORMATION_MESSAGE, true);                
    		this.transferFrame = transferFrame;
    		pack();
    		SwingUtility.centerComponent(getOwner(), this);        
    	}
        
        protected JButton [] getButtons(){
	        JButton [] butts = { new JButton("Cancel") };
	        // The Cancel button's behaviour lives in EBKTransferFrameClosure13.
	        butts[0].addActionListener(new EBKTransferFrameClosure13(this));
	        return butts;
        }
    }
    
    /**
     * Counts down from SECS once a second. restoreFile reads canceled after setVisible returns.
     */
    static class ResumeDialog extends EBKDialog implements ActionListener{

        final static int SECS = 30;
        int secs;
        /**
         * Self reference the timer callback uses to update or dispose the dialog.
         */
        ResumeDialog me;
        Timer timer;
        boolean canceled;
        final EBKTransferFrame transferFrame;
        
        private ResumeDialog(EBKTransferFrame transferFrame){
            super(transferFrame, "Resuming in "+SECS+" seconds", "Connection Lost.", JOptionPane.INFORMATION_MESSAGE, true);                
            this.transferFrame = transferFrame;
            secs = SECS;
            canceled = false;
            pack();
            SwingUtility.centerComponent(getOwner(), this);
            this.me = this;
            timer = new Timer(1000, this);
        }
        
        public void setVisible(boolean val){
            // The countdown runs only while the dialog is shown.
            if(val) timer.start(); else timer.stop();
            super.setVisible(val);
        }

        /** @return the buttons shown to the user. */
        protected JButton [] getButtons(){
            JButton [] butts = {
                new JButton("Resume Now"), new JButton("Cancel")            
            };
            
            // Resume Now and Cancel are handled by EBKTransferFrameClosure14 and
            // EBKTransferFrameClosure15.
            butts[0].addActionListener(new EBKTransferFrameClosure14(this));
            
            butts[1].addActionListener(new EBKTransferFrameClosure15(this));

            return butts;
        }
        
        public void actionPerformed(ActionEvent evt){
            // At zero the dialog disposes itself with canceled still false, so restoreFile retries
            // automatically after SECS ticks.
            secs--;
            if(secs == 0){
                me.dispose();
            } else {
                me.setMessage("Resuming in "+secs+" seconds");
            }
        }

    }
    
    //ui components---------------------------------------------------------------------
    
    private JLabel dstPathLabel;
    /**
     * Labels and bars below are updated only through the invokeLater posts above, after
     * initComponents creates them.
     */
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
     * Builds a Cancel row along the bottom and the meters in the centre. The meters are clock and
     * file counters, the destination line, and the per-file and total bars.
     */
    private void initComponents(){

    	class ExitButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent evt) {
    			// Cancel from the frame deletes the partial restored file, unlike the normal
    			// finish.
    			close(true);
			}
    	};

		JPanel panel0;

        // Create the cancel button
        JPanel container = (JPanel)getContentPane();
		JButton exitButt = new JButton("Cancel");
        ActionListener action = new ExitButtonAction();
        exitButt.addActionListener(action);
        
        //panel to hold the Cancel button
        panel0 = new JPanel(new BorderLayout());
        panel0.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        panel0.add(new JSeparator(), BorderLayout.NORTH);
        JPanel jp = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        jp.add(exitButt);
        panel0.add(jp, BorderLayout.EAST);
        
        // Add panel to container
        container.add(panel0, BorderLayout.SOUTH);
        

    	//top panel with meter information
        JPanel panel1 = new JPanel(new BorderLayout());
        
        //begin left panel components (transfer rate clock)
        JPanel topLeft = new JPanel(new GridLayout(1,2));
        topLeft.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
        JPanel tlClockPanel = new JPanel(new GridBagLayout());
        JPanel tlFilesPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        Insets topClockLabelInsets = new Insets(8,0,0,0);
        Insets topClockInsets = new Insets(8,15,0,0);
        
        //kb per sec
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = topClockLabelInsets;
        tlClockPanel.add(new JLabel("Transfer Rate: "), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topClockInsets;
        kbsecLabel = new JLabel("0.00 KB/Sec");
        tlClockPanel.add(kbsecLabel, gbc);
        
        //time left
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = topClockLabelInsets;
        tlClockPanel.add(new JLabel("Time Remaining: "), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topClockInsets;
        timeLeftLabel = new JLabel("00:00:00");
        tlClockPanel.add(timeLeftLabel, gbc);
        
        //elapsed time
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = topClockLabelInsets;
        tlClockPanel.add(new JLabel("Elapsed Time: "), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topClockInsets;
        elapTimeLabel = new JLabel("00:00:00");
        tlClockPanel.add(elapTimeLabel, gbc);
        
        Insets topFilesLabelInsets = new Insets(8,30,0,0);
        Insets topFilesInsets = new Insets(8,15,0,0);
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = topFilesLabelInsets;
        tlFilesPanel.add(new JLabel("Files Requested: "), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topFilesInsets;
        filesReqLabel = new JLabel("0");
        tlFilesPanel.add(filesReqLabel, gbc);

        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = topFilesLabelInsets;
        JLabel jl = new JLabel("Files Up-To-Date: ");
        // Greyed for restores, since only backups report up-to-date files through skipChunk.
        jl.setEnabled(isBackup);
        tlFilesPanel.add(jl, gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topFilesInsets;
        filesUp2DateLabel = new JLabel("0");
        filesUp2DateLabel.setEnabled(isBackup);
        tlFilesPanel.add(filesUp2DateLabel, gbc);
        
        gbc.gridy++;
        gbc.gridx = 0;
        gbc.insets = topFilesLabelInsets;
        tlFilesPanel.add(new JLabel("Files Transferred: "), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.insets = topFilesInsets;
        filesTransLabel = new JLabel("0");
        tlFilesPanel.add(filesTransLabel, gbc);

        //fixed size for the top panel
        topLeft.setPreferredSize(new Dimension(385, 75));
        topLeft.add(tlClockPanel);
        topLeft.add(tlFilesPanel);
        panel1.add(topLeft, BorderLayout.CENTER);
        //end left panel components
        
        dstPathLabel = new JLabel("Destination: "); 
        dstPathLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,10));
        dstPathLabel.setHorizontalTextPosition(JLabel.LEFT);
        panel1.add(dstPathLabel, BorderLayout.SOUTH);
        
        //begin bottom panel components
        JPanel jp2 = new JPanel(new GridLayout(2,1,10,5));
        jp2.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));

        //begin bottom panel file progress components
        pathLabel = new JLabel("");
        fileProgress = new JProgressBar();        
        fileProgress.setStringPainted(true);
        JPanel jp3 = new JPanel(new GridLayout(2,1,0,0));
        jp3.add(pathLabel);
        jp3.add(fileProgress);
        jp2.add(jp3);
        //end bottom panel file progress components
        
        //begin bottom panel meter components
        totalProgress = new JProgressBar();        
        JPanel jp4 = new JPanel(new GridLayout(2,1,0,0));
        JPanel jp5 = new JPanel(new BorderLayout(0,0));
        jp5.setBorder(null);
        jp5.add(new JLabel("Total Progress"), BorderLayout.WEST);
        totalLabel = new JLabel("0 / 0");
        totalLabel.setHorizontalTextPosition(JLabel.RIGHT);
        jp5.add(totalLabel, BorderLayout.EAST);
        jp4.add(jp5);
        // The total bar shows its percentage text, as the file bar does.
        totalProgress.setStringPainted(true);
        jp4.add(totalProgress);
        jp2.add(jp4);
        //end bottom panel meter components
        

        JPanel jp6 = new JPanel(new BorderLayout());
        jp6.add(panel1, BorderLayout.CENTER);
        jp6.add(jp2, BorderLayout.SOUTH);
        
        // Add panel to container
        container.add(jp6, BorderLayout.CENTER);

        //size the frame
        pack();    
    }
}
