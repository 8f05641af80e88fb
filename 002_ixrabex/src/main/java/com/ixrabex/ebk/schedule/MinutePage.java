/*
 * Wizard page for choosing the minute past the hour a schedule runs. The choices are radio buttons
 * for 0, 5, …, 55 in one ButtonGroup, so only one can be on at a time. A state change parses the
 * button's action command into schedule.setMinute and fires a page-valid event. The page always
 * reports itself valid.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class MinutePage extends SchedulePage
{
	private static final String TITLE = "Minute of the Hour";
	private static final String DESCRIPTION = "Select the minute of the hour to run this schedule.";
	private static final String HELPTIP = "Each schedule can only run once per hour.  This means the minute of the hour choosen will be applied to all hour selections.\n\nIf you have choosen 12AM and 6PM for this schedule's hours and select 30 as the minute, your schedule will run at 12:30AM and 6:30PM";
	
	public MinutePage( Schedule schedule )
	{
		super( schedule, new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
	}
	
	protected void pageOnScreen()
	{}
	
	public String getTitle()
	{ return TITLE; }
	
	public String getHelpTopicID()
	{ return null; }

	public String getHelpTip( JComponent component )
	{ return HELPTIP; }
	
	public String getDescription()
	{ return DESCRIPTION; }

	public boolean isPageValid()
	{ return true; }
	
	protected void initComponents()
	{
		ItemListener il = new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				JToggleButton button = (JToggleButton) e.getSource();
				// The action command equals the label, so "35" parses to 35. The listener does not
				// check the state change, so it runs for the deselected button as well as the
				// newly selected one.
				schedule.setMinute( Integer.parseInt( button.getActionCommand() ) );
				firePageEvent( createPageValidEvent( e ) );
			}
		};
		
		boolean newSchedule = !schedule.exists();
		
		// A new schedule starts at minute 0. A stored minute that is not a multiple of 5 matches
		// no button, so none starts selected.
		int selectedMinute = 0;
		
		// use the stored minute if this schedule already exists
		if( !newSchedule )
			selectedMinute = schedule.getMinute();
		
		ButtonGroup group = new ButtonGroup();
		
		// The 3-by-4 grid fits the 12 five-minute choices.
		JPanel buttonPanel = new JPanel( new GridLayout( 3, 4, 25, 0 ) );
		
		for( int minute = 0; minute < 60; minute += 5 )
		{
			String label = String.valueOf( minute );
			
			JRadioButton button = new JRadioButton( label );
			group.add( button );
			
			// The button is selected before the listener is added, so the initial choice neither
			// calls setMinute nor fires an event.
			if( selectedMinute == minute )
				button.setSelected( true );

			button.setActionCommand( label );
			button.addItemListener( il );
			
			buttonPanel.add( button );
		}
		
		TitledBorder title = SwingUtility.getTitledBorder( TITLE );
		buttonPanel.setBorder( new CompoundBorder( title, new EmptyBorder( 0, 5, 0, 25 ) ) );
		
		add( buttonPanel );
	}	
}
