/*
 * Offers one checkbox per hour of the day, split into a Morning panel for hours 0 to 11 and an
 * Afternoon/Evening panel for 12 to 23. Every box carries its hour as its action command and
 * shares one ItemHandler for entry type 0. For an existing schedule, each box starts checked
 * according to `containsEntry`. The page is valid only while `schedule.hasEntry(0)` is true.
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

/**
 * A page used to select the hours of the day a schedule should run.
 * 
 * 
 */
public class HourPage extends SchedulePage
{

	/* ---------------------------------- Static Members ----------------------------------- */

	private final static String HELPTIP = "Select the hours of the day you would like this "
		+ "schedule to run.  Schedules can only run once per hour.";

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Public Constructors **********************************

	public HourPage( Schedule schedule )
	{
		super( schedule );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	protected void pageOnScreen()
	{

	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	public String getTitle()
	{
		return "Hours";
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
		return "Select the hours to start. Each check will start another backup.";
	}

	public boolean isPageValid()
	{
		// A new schedule starts with no hour checked, so the page stays invalid until at least one
		// hour is selected.
		return schedule.hasEntry( 0 );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	@Override
	protected void initComponents()
	{
		// entry type 0 holds the selected hours
		ItemHandler handler = new ItemHandler( 0 );
		// Only existing schedules have stored hours to reflect; for a new schedule every box
		// starts unchecked.
		boolean exists = schedule.exists();

		// A 3 by 4 grid holds exactly the 12 boxes each half of the day receives.
		JPanel am = new JPanel( new GridLayout( 3, 4, 15, 0 ) );
		JPanel pm = new JPanel( new GridLayout( 3, 4, 15, 0 ) );

		for( int i = 0; i < 24; i++ )
		{
			String label = null;
			// Hours 0 and 12 get the words "Midnight" and "Noon". Other hours use the 12-hour
			// number plus the AM or PM suffix, so hour 15 becomes 3 followed by
			// `Schedule.AMPM[1]`.
			if( i == 0 )
			{
				label = "Midnight";
			}
			else if( i < 12 )
			{
				// AM
				label = i + Schedule.AMPM[0];
			}
			else
			{
				if( i == 12 )
				{
					label = "Noon";
				}
				else
				{
					// PM
					label = i - 12 + Schedule.AMPM[1];
				}
			}

			JCheckBox box = new JCheckBox( label );
			if( exists )
				box.setSelected( schedule.containsEntry( 0, i ) );

			// The action command carries the 24-hour index rather than the label, so the handler
			// receives 15 for the "3 PM" box.
			box.setActionCommand( String.valueOf( i ) );
			box.addItemListener( handler );

			if( i < 12 )
			{
				am.add( box );
			}
			else
			{
				pm.add( box );
			}
		}

		TitledBorder tmp = SwingUtility.getTitledBorder( "Morning" );
		am.setBorder( new CompoundBorder( tmp, new EmptyBorder( 0, 5, 0, 0 ) ) );
		tmp = SwingUtility.getTitledBorder( "Afternoon/Evening" );
		pm.setBorder( new CompoundBorder( tmp, new EmptyBorder( 0, 5, 0, 0 ) ) );

		Dimension amSize = am.getPreferredSize();
		Dimension pmSize = pm.getPreferredSize();
		// The afternoon panel takes the morning panel's preferred width while keeping its own
		// height, so both titled panels line up at the same width.
		amSize.height = pmSize.height;
		pm.setPreferredSize( amSize );

		// Build panel
		TableBuilder tb = new TableBuilder( 2, 1, this );
		tb.setRowSpacing( 10 );
		tb.add( am );
		tb.add( pm );
		tb.build();
	}
}
