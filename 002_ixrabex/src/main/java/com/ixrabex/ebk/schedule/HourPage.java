/*
 * Wizard page for picking the hours a schedule starts, using 24 check boxes split into a morning
 * panel (hours 0–11) and an afternoon/evening panel (hours 12–23), stacked in one column. Each box
 * carries its 24-hour value as its action command and reports changes through one
 * SchedulePage.ItemHandler bound to entry type 0. The page is valid when schedule.hasEntry(0) is
 * true.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class HourPage extends SchedulePage
{
	private static final String HELPTIP = "Select the hours of the day you would like this schedule to run.  Schedules can only run once per hour.";
	
	public HourPage( Schedule schedule )
	{
		super( schedule );
	}
	
	protected void pageOnScreen()
	{
		
	}
	
	public String getTitle()
	{ return "Hours"; }
	
	public String getHelpTopicID()
	{ return null; }

	public String getHelpTip( JComponent component )
	{ return HELPTIP; }
	
	public String getDescription()
	{ return "Select the hours to start. Each check will start another backup."; }

	public boolean isPageValid()
	{ return schedule.hasEntry( 0 ); }
	
	protected void initComponents()
	{
		SchedulePage.ItemHandler handler = new SchedulePage.ItemHandler( 0 );
		
		// Boxes are preset from stored entries only for an existing schedule; a new schedule
		// starts with every box unchecked.
		boolean newSchedule = !schedule.exists();
		
		// Each 3-by-4 grid holds exactly the 12 hours of its half of the day.
		JPanel morningPanel = new JPanel( new GridLayout( 3, 4, 15, 0 ) );
		JPanel afternoonPanel = new JPanel( new GridLayout( 3, 4, 15, 0 ) );
				
		for( int hour = 0; hour < 24; hour++ )
		{
			String hourLabel;
			
			// Hour 0 is Midnight, 1–11 take AMPM[0], 12 is Noon, and 13–23 subtract 12, so hour 18
			// becomes 6 followed by AMPM[1].
			if( hour == 0 )
				hourLabel = "Midnight";
			else if( hour < 12 )
				hourLabel = hour + Schedule.AMPM[0];
			else if( hour == 12 )
				hourLabel = "Noon";
			else 
				hourLabel = (hour-12) + Schedule.AMPM[1];
			
			JCheckBox check = new JCheckBox( hourLabel );
			
			// set the checkbox state
			if( !newSchedule )
				check.setSelected( schedule.containsEntry( 0, hour ) );
			
			// the action command is the hour of the day (24hr)
			check.setActionCommand( String.valueOf( hour ) );
			check.addItemListener( handler );
			
			// add to the appropriate panel based on hour of day (am/pm)
			if( hour < 12 )
				morningPanel.add( check );
			else 
				afternoonPanel.add( check );
		}
		
		TitledBorder morning_title = SwingUtility.getTitledBorder( "Morning" );
		morningPanel.setBorder( new CompoundBorder( morning_title, new EmptyBorder( 0, 5, 0, 0 ) ) );
				
		TitledBorder afternoon_title = SwingUtility.getTitledBorder( "Afternoon/Evening" );
		afternoonPanel.setBorder( new CompoundBorder( afternoon_title, new EmptyBorder( 0, 5, 0, 0 ) ) );
		
		// The width comes from the morning panel and the height from the afternoon panel, so the
		// afternoon panel gets the morning panel's preferred width.
		Dimension size = morningPanel.getPreferredSize();
		size.height = afternoonPanel.getPreferredSize().height;
		
		// force the panels to be the same size
		afternoonPanel.setPreferredSize( size );
		
		TableBuilder builder = new TableBuilder( 2, 1, this );
		builder.setRowSpacing( 10 );
		builder.add( morningPanel );
		builder.add( afternoonPanel );
		builder.build();
	}
}
