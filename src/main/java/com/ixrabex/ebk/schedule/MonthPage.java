/*
 * Shows one checkbox per name in `Schedule.MONTHS` and records checked months as entries of type 3
 * through a shared ItemHandler. For a new schedule, building the page adds every month as an entry
 * and checks every box. For an existing schedule, each box mirrors `containsEntry`. A check-link
 * pane fills the end of the grid, and the page is valid while `schedule.hasEntry(3)` is true.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A page used to define the months of the year to produce a schedule.
 * 
 * 
 */
public class MonthPage extends SchedulePage
{

	/* ---------------------------------- Static Members ----------------------------------- */

	private final static String HELPTIP = "This defines the months your "
		+ "schedule will run.  By default, all months are selected.";

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Public Constructors **********************************

	public MonthPage( Schedule schedule )
	{
		super( schedule, new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	protected void pageOnScreen()
	{

	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	public String getTitle()
	{
		return "Months";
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
		return "Select the months to run this schedule.";
	}

	public boolean isPageValid()
	{
		// Unchecking every month makes the page invalid, since no type 3 entry remains.
		return schedule.hasEntry( 3 );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	@Override
	protected void initComponents()
	{
		// entry type 3 holds the selected months
		ItemHandler handler = new ItemHandler( 3 );
		boolean exists = schedule.exists();

		// Create panel with months
		JPanel panel = new JPanel();
		TableBuilder tb = new TableBuilder( 4, 4, panel );
		tb.setColumnSpacing( 8 );
		tb.setRowSpacing( 0 );
		for( int i = 0; i < Schedule.MONTHS.length; i++ )
		{
			JCheckBox box = new JCheckBox( Schedule.MONTHS[i] );

			if( !exists )
			{
				// Entries are written while the page is built, so a new schedule defaults to all
				// months and passes `isPageValid` before any user action.
				schedule.addEntry( 3, i );
				// The box is checked before the handler is attached below, so this preselection
				// does not trigger the handler.
				box.setSelected( true );
			}
			else
			{
				boolean s = schedule.containsEntry( 3, i );
				box.setSelected( s );
			}

			box.setActionCommand( String.valueOf( i ) );
			box.addItemListener( handler );

			tb.add( box );
		}

		// Add check link pane
		tb.constraints.gridwidth = tb.getColumnCount() - ( tb.constraints.gridx + 1 );
		// The width set just above spans the columns after the current grid position, and the east
		// anchor pushes the link pane to the right edge of that span.
		tb.constraints.anchor = tb.constraints.EAST;
		tb.add( createCheckLinkPane( panel ) );

		tb.build();

		TitledBorder tmp = SwingUtility.getTitledBorder( "Months" );
		panel.setBorder( new CompoundBorder( tmp, new EmptyBorder( 0, 5, 0, 0 ) ) );

		// The bordered month grid is added to the page, whose left-aligned flow layout from the
		// constructor keeps it at preferred size.
		this.add( panel );
	}
}
