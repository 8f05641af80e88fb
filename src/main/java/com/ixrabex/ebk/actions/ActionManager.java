/*
 * Hands out the application's Swing actions from static getters. Actions that carry no per-use
 * data are built on the first request and cached in static fields, so every later call returns the
 * same instance, and any enabled state or listener set on it is shared by every menu item or
 * button that uses it. Actions tied to a schedule or a tree, and the exit action, are built fresh
 * on each call. The file-properties and refresh actions each keep two cached instances, one for
 * the local tree and one for the remote tree.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.schedule.Schedule;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTree;

public final class ActionManager
{
	/**
	 * Each field stays null until its getter first runs, and nothing here ever resets it.
	 */
	private static ScheduleManagerAction scheduleManager;
	private static ScheduleWizardAction scheduleWizard;
	private static RefreshAction localTreeRefresh;
	private static RefreshAction remoteTreeRefresh;
	private static BackupAction backup;
	private static RestoreAction restore;
	private static PropertiesAction localFileProps;
	private static PropertiesAction remoteFileProps;
	private static HelpAction help;
	private static EditMyProfileAction editMyProfileAction;
	private static UserManagementAction accountManager;
	private static ExportEncryptionKeyAction exportEncryptionKey;

	/**
	 * Reads the value stored under Action.SMALL_ICON and casts it to Icon, so anything else stored
	 * under that key would fail the cast.
	 */
	public static Icon getIcon(Action a)
	{
		return (Icon)a.getValue(Action.SMALL_ICON);
	}

	public static String getName(Action a)
	{
		return (String)a.getValue(Action.NAME);
	}
	
	public static Action getExportEncryptionKeyAction()
	{
		if(exportEncryptionKey == null) exportEncryptionKey = new ExportEncryptionKeyAction();
		return exportEncryptionKey;
	}

	public static Action getEditMyProfileAction()
	{
		if(editMyProfileAction == null)editMyProfileAction = new EditMyProfileAction();
		return editMyProfileAction;
	}

	public static Action getAccountManagerAction()
	{
		if(accountManager == null) accountManager = new UserManagementAction();
		return accountManager;
	}

	/**
	 * The flag picks which of two cached instances is built and returned: true gives the
	 * local-tree one and false the remote-tree one. Each is created only on its own first request.
	 */
	public static Action getFilePropertiesAction(boolean local)
	{
		if(local && localFileProps == null) localFileProps = new PropertiesAction(true);
		else if(!local && remoteFileProps == null) remoteFileProps = new PropertiesAction(false);
	
		return local ? (Action)localFileProps : (Action)remoteFileProps;
	}
	
	public static Action getRefreshAction(boolean local)
	{
		if(local && localTreeRefresh == null) localTreeRefresh = new RefreshAction(true);
		else if(!local && remoteTreeRefresh == null) remoteTreeRefresh = new RefreshAction(false);
	
		return local ? (Action)localTreeRefresh : (Action)remoteTreeRefresh;
	}

	public static Action getBackupAction()
	{
		if(backup == null) backup = new BackupAction();
		return backup;
	}

	public static Action getRestoreAction()
	{
		if(restore == null) restore = new RestoreAction();
		return restore;
	}

	public static Action getScheduleManagerAction()
	{
		if(scheduleManager == null) scheduleManager = new ScheduleManagerAction();
		return scheduleManager;
	}

	public static Action getScheduleWizardAction()
	{
		if(scheduleWizard == null) scheduleWizard = new ScheduleWizardAction();
		return scheduleWizard;
	}
	
	public static Action getHelpAction()
	{
		if(help == null) help = new HelpAction();
		return help;
	}

	/**
	 * Not cached: each call wraps the given schedule in a new action, so two schedules never share
	 * one instance.
	 */
	public static Action getEditScheduleAction(Schedule schedule)
	{
		return new EditScheduleAction(schedule);
	}

	public static Action getDeleteScheduleAction(Schedule schedule)
	{
		return new DeleteScheduleAction(schedule);
	}

	public static Action getBackupScheduleAction(Schedule schedule)
	{
		return new BackupScheduleAction(schedule);
	}

	public static Action getExitAction()
	{
		return new ExitAction();
	}

	public static Action getMKDIRAction(JTree tree)
	{
		return new MKDIRAction(tree);
	}
}
