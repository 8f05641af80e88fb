/*
 * Lets the user pick the single minute past the hour at which a schedule runs, offered as 0 to 55
 * in steps of 5. Radio buttons in one ButtonGroup allow only one choice at a time. A shared item
 * listener writes the chosen minute to the schedule and fires a page-valid event. An existing
 * schedule starts with its stored minute selected, a new one with 0, and the page is always valid.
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

/**
 * A page used to define the minute of the hour a schedule should be run.
 * 
 * 
 */
public class MinutePage extends SchedulePage
{

	/* ---------------------------------- Static Members ----------------------------------- */

	// ********************************** Private Constants **********************************
	private final static String TITLE = "Minute of the Hour";

	private final static String DESCRIPTION = "Select the minute of the hour to run this schedule.";

	private final static String HELPTIP = "Each schedule can only run once per hour.  This means "
		+ "the minute of the hour choosen will be applied to all hour selections.\n\n"
		+ "If you have choosen 12AM and 6PM for this schedule's hours and select "
		+ "30 as the minute, your schedule will run at 12:30AM and 6:30PM";

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Public Constructors **********************************

	public MinutePage( Schedule schedule )
	{
		// The left-aligned flow layout keeps the minute panel at its preferred size in the page's
		// top-left corner.
		super( schedule, new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	protected void pageOnScreen()
	{

	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	public String getTitle()
	{
		return TITLE;
	}

	public String getHelpTopicID()
	{
		return null;
	}

	public String getHelpTip( JComponent source )
	{
		return HELPTIP;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	public boolean isPageValid()
	{
		return true;
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	@Override
	protected void initComponents()
	{
		ItemListener handler = new ItemListener()
		{
			public void itemStateChanged( ItemEvent e )
			{
				// This handler reacts to both selection and deselection. When the choice switches,
				// the group deselects the old button first, so the final write is the newly
				// selected minute.
				JToggleButton box = ( JToggleButton )e.getSource();
				schedule.setMinute( Integer.parseInt( box.getActionCommand() ) );
				firePageEvent( createPageValidEvent( e ) );
			}
		};
		boolean exists = schedule.exists();
		// For a new schedule only the "0" button is shown selected. Nothing is written to the
		// schedule until the user changes the selection.
		int minute = 0;
		if( exists )
			minute = schedule.getMinute();

		ButtonGroup group = new ButtonGroup();
		// Stepping by 5 from 0 yields 12 buttons (0 to 55), which exactly fill the 3 by 4 grid.
		JPanel panel = new JPanel( new GridLayout( 3, 4, 25, 0 ) );
		for( int i = 0; i < 60; i += 5 )
		{
			String tmp = String.valueOf( i );
			JRadioButton box = new JRadioButton( tmp );
			group.add( box );

			// A stored minute that is not a multiple of 5, such as 7, matches no button and leaves
			// the group with nothing selected.
			if( minute == i )
				box.setSelected( true );

			box.setActionCommand( tmp );
			// The listener is attached after the preselection, so showing the stored minute does
			// not call `setMinute` or fire an event.
			box.addItemListener( handler );
			panel.add( box );
		}

		TitledBorder tb = SwingUtility.getTitledBorder( "Minute of the Hour" );
		panel.setBorder( new CompoundBorder( tb, new EmptyBorder( 0, 5, 0, 25 ) ) );

		this.add( panel );
	}
}
