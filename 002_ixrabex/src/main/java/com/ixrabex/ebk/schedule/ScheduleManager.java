/*
 * Keeps a static registry of the current user's schedules keyed by name, in a shared map that
 * ScheduleMenuListener also iterates; most access locks on that map. Loading clears the map, then
 * reads each ".ebs" file in the application directory through a cipher stream and keeps the
 * schedules whose userid matches the logged-in user. It also builds the seven wizard pages used
 * for creating and editing a schedule. Delete and run-now actions ask for confirmation when given
 * a parent window.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.IxrabexCipherInputStream;
import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.Page;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.WinUtil;
import com.ixrabex.swing.Wizard;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public final class ScheduleManager{
    
    static final HashMap scheduleMap = new HashMap();

    private ScheduleManager(){}
    
    public static boolean noSchedules(){
        return scheduleMap.isEmpty();
    }
    
    public static Schedule getSchedule(final String name){
        synchronized(scheduleMap){
            return(Schedule)scheduleMap.get(name);
        }
    }
    
    /**
     * Entries are keyed by schedule name, so removal uses the name the schedule has at the time of
     * the call.
     */
    public static void removeSchedule(final Schedule sched){
        synchronized(scheduleMap){
            scheduleMap.remove(sched.getName());
        }
    }
    
    public static boolean deleteSchedule(final Schedule sched){
        if(sched != null)
            return deleteSchedule(null, sched);
        return false;
    }
    
    public static void addSchedule(final Schedule sched){
        synchronized(scheduleMap){
            put(sched);
        }
    }
    
    /**
     * Schedules whose exists() is false are dropped from the map before the array is taken, so
     * callers get only existing schedules and the map loses stale entries.
     */
    public static Schedule[] getSchedules(){
        synchronized(scheduleMap){
            Iterator iter = scheduleMap.values().iterator();
            while(iter.hasNext()){
                Schedule sched = (Schedule)iter.next();
                if(!sched.exists())
                    iter.remove();
            }
            return (Schedule[])scheduleMap.values().toArray(new Schedule[]{});
        }
    }
    
    /**
     * The first six pages are shared; the seventh is a summary page when creating and an advanced
     * options page when editing.
     */
    public static Page[] createSchedulePages(final Schedule sched, final boolean createNew){
        Page pages[] = new Page[7];
        int i = 0;
        pages[i++] = new NamePage(sched);
        pages[i++] = new FilePage(sched);
        pages[i++] = new DayPage(sched);
        pages[i++] = new HourPage(sched);
        pages[i++] = new MinutePage(sched);
        pages[i++] = new NotificationPage(sched);
        if(createNew)
           pages[i] = new SummaryPage(sched);
        else
            pages[i] = new AdvancedOptionsPage(sched);
        return pages;
    }
    
    /**
     * The schedule gets the session's account and user values and twelve entries before any wizard
     * opens; it is returned whether or not the machine check let the wizard show.
     */
    public static Schedule createSchedule(final Window parent){
        final Schedule sched = new Schedule();
        setScheduleAuthValues(sched);
        for(int i = 0; i < 12; i++)
            sched.addEntry(3, i);
        if(EBK.isMachineAllowed(parent)){
            final Wizard wizard = new Wizard(createSchedulePages(sched, true));
            wizard.setFinishActionListener(new ScheduleWizardFinishListener(sched));
            final JDialog dialog = ComponentFactory.createDialog(parent, "Create a New Backup Schedule", true);
            dialog.setResizable(false);
            dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dialog.getContentPane().add(wizard, BorderLayout.NORTH);
            dialog.pack();
            SwingUtility.centerComponent(parent, dialog);
            dialog.setVisible(true);
        }
        return sched;
    }
    
    /**
     * With a null parent there is no prompt and the schedule is deleted at once; the schedule is
     * deleted, then removed from the map, then disposed.
     */
    public static boolean deleteSchedule(final Window parent, final Schedule sched){
        boolean b = true;
        if(parent != null){
            b = (EBKDialog.showQuestion(parent, new StringBuffer().append("Delete Schedule \"")
                    .append(sched.getName()).append("\"?").toString(), "Delete Schedule", EBKIcons.get("schedule_delete_32.png"), 
                    new String[]{"OK", "Cancel"}) == JOptionPane.OK_OPTION);
        }
        if(b){
            sched.delete();
            removeSchedule(sched);
            sched.dispose();
        }
        return b;
    }
    
    /**
     * Refuses to start while a window with the agent title exists. With a null parent there is no
     * prompt, nothing is started and the result is false.
     */
    public static boolean backupSchedule(final Window parent, final Schedule sched){
        boolean b = false;
        if(WinUtil.windowExists(Brand.AGENT_WINDOW_TITLE)){
            EBKDialog.showInfo(parent, "A backup is already running, aborting.", "Backup running");
            return false;
        }
        
        if(parent != null)
            b = (EBKDialog.showQuestion(parent, new StringBuffer().append("Backup Schedule \"")
                    .append(sched.getName()).append("\" Now?").toString(), "Backup Schedule", EBKIcons.get("schedule_manager_32.png"), 
                    new String[]{"OK", "Cancel"}) == JOptionPane.OK_OPTION);
        if(b){
            // The copy is saved to the original path plus ".now", for example "daily.ebs" becomes
            // "daily.ebs.now", so the original schedule's file is left untouched; a failure is
            // shown in an error dialog, but the method still returns true.
            Schedule copy = sched.copy();
            try{
                String name = copy.getName();
                copy.setScheduleFile(new File(new StringBuffer().append(copy.getScheduleFile().getAbsolutePath()).append(".now").toString()));
                copy.save();
                EBKDialog.showInfo(parent, new StringBuffer().append("The \"").append(name)
                        .append("\" schedule will start momentarily.").toString(), "Backup Starting");
            }catch(Exception e){
                e.printStackTrace();
                EBKDialog.showError(parent, new StringBuffer().append("Could not start Schedule\n\n")
                        .append(e.getMessage()).toString(), "Error starting Schedule");
            }
        }
        return b;
    }
    
    public static void setScheduleAuthValues(final Schedule sched){
        sched.setAccountID(EBK.getSession().getAccountID());
        sched.setUserID(EBK.getSession().getUser().getID());
        // The destination is built from the user ID, so user 42 gets "/42/Today".
        sched.setDestinationPath(new StringBuffer().append("/").append(sched.getUserID()).append("/Today").toString());
    }
    
    public static void loadSchedules(){
        runnableLoad();
    }
    
    /**
     * With async true the load runs on a new thread; the map lock in runnableLoad orders it with
     * other map access.
     */
    public static void loadSchedules(final boolean async){
        Runnable r = new Runnable(){
            public void run(){
               runnableLoad();
            }
        };
        if(async == true)
            new Thread(r).start();
        else
            r.run();
    }
    
    /** Loads the schedules of the current user, if a user is logged in. */
    private static void runnableLoad(){
        EFSSession session = EBK.getSession();
        if(session == null || session.getUser() == null)
            return;

        // The lock is held for the whole load, so readers never see the map half filled; an
        // exception is printed and the map keeps whatever was loaded before the failure.
        synchronized(scheduleMap){
            try{
                load();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private static void put(final Schedule sched){
        if(sched != null)
            scheduleMap.put(sched.getName(), sched);
    }
    
    /**
     * A missing application directory is created, and nothing is loaded in that case.
     */
    private static void load() throws IOException{
        scheduleMap.clear();
        File appDir = new File(EBK.appdir);
        if(!appDir.exists()){
            appDir.mkdir();
            return;
        }
        File files[] = appDir.listFiles(new FileFilter(){
            public boolean accept(final File f){
                return f.getName().endsWith(".ebs");
            }
        });
        if(files != null){
            int id = EBK.getSession().getUser().getID();
            IxrabexCipher cipher = EBK.createCipher(0);
            for(int i = 0; i < files.length; i++){
                FileInputStream fin = new FileInputStream(files[i]);
                IxrabexCipherInputStream cin = new IxrabexCipherInputStream(fin, cipher);
                BufferedReader in = new BufferedReader(new InputStreamReader(cin));
                // Files whose header check fails are skipped.
                if(!ScheduleParser.hasValidHeader(in))
                    continue;
                String temp = null;
                // Only the first line starting with "userid" decides: a match loads the whole file
                // again through Schedule.load, a failed parse is printed, and the loop stops after
                // that line either way.
                while((temp = in.readLine()) != null){
                    if(temp.startsWith("userid")){
                        try{
                            int uid = Integer.parseInt(ScheduleParser.getTokenValue("userid", temp));
                            if(uid == id){
                                Schedule s = new Schedule(files[i]);
                                if(s.load())
                                    put(s);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                try{in.close();}catch(IOException e){}
            }
        }
    }
}
