package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.util.Str;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NamePage extends SchedulePage
{
	private static final String TITLE = "Schedule Name";
	private static final String DESCRIPTION = "Enter a name for this schedule, which  can contain any combination of letters, numbers and control characters.";
	private static final String HELPTIP = "The schedule name is designed to help you identify your schedules.  For instance, the name could describe the schedule's contents or when it occurs.\n\nExamples:\n\tAccounting\n\tMon - Fri\n\tContracts\n\tCustomer Database";
	
	// displays if a schedule with the choosen name exists
    private JLabel existsLabel;
	private JTextField nameField;
	
	// holds the original name of the current schedule, 
	// if the user selects this name for the choosen
	// schedule, it is accepted; the schedule cannot 
	// have the same name as an existing schedule
	private String currentScheduleName;
	
	public NamePage( Schedule schedule )
	{
		super( schedule );
		// This constructor builds the fields itself. isPageValid dereferences nameField and
		// existsLabel, so they must exist first.
		initComponents();
		
		this.initialized = true;
	}
	
	/**
	 * This has side effects: it writes the typed name into the schedule, or sets it to null when
	 * another schedule already uses that name.
	 */
	public boolean isPageValid()
	{	
		String name = nameField.getText();
		
		// An empty name is invalid, but it is not reported as an existing name.
		if( Str.isEmpty( name ) )
		{
			existsLabel.setVisible( false );
			return false;
		}
		
		// if the name is the schedule's own name or not used by another schedule
		if( isCurrentScheduleName( name ) || ScheduleManager.getSchedule( name ) == null )
		{
			// set the schedule name and hide the label
			schedule.setName( name );
			existsLabel.setVisible( false );
		}
		else
		{
			// do not allow name to be entered if it already exists
			existsLabel.setVisible( true );
			schedule.setName( null );
		}
		
		// The page is valid exactly when the "exists" label is hidden.
		return !existsLabel.isVisible();
	}
	
	// true if the current schedule has the same name as
	// the provided name
	private boolean isCurrentScheduleName( String otherName )
	{
		// New schedules have no current name, so any name already in use is rejected.
		if( Str.isEmpty( currentScheduleName ) )
			return false;
	
		return otherName.equals( currentScheduleName );
	}
	
	protected void pageOnScreen()
	{ nameField.requestFocus(); }
	
	public String getTitle()
	{ return TITLE; }
	
	public String getHelpTip( JComponent c )
	{ return HELPTIP; }
	
	public String getHelpTopicID()
	{ return "swiz_name.html"; }
	
	public String getDescription()
	{ return DESCRIPTION; }

	protected void initComponents()
	{				
		existsLabel = new JLabel( "name exists!" );
		existsLabel.setVisible( false );
		existsLabel.setForeground( Color.red );
		SwingUtility.setFontSize( existsLabel, 10 );
	
		// if the schedule exists, the user is viewing that schedule
		if( schedule.exists() )
			currentScheduleName = schedule.getName();
			
		nameField = ComponentFactory.createTextField( schedule.getName(), 175, true );
		addDocumentListenerTo( nameField );
		
		TableBuilder table = new TableBuilder( 3, new int[] { 85, 0, 0 }, this );
		
		table.add( new JLabel( "Schedule Name:" ) );
		table.add( nameField );
		table.add( existsLabel );
		
		table.build();
	}
}
