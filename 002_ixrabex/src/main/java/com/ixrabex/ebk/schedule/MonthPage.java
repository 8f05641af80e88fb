/*
 * Wizard page for choosing the months a schedule runs, with one check box per Schedule.MONTHS
 * entry in a four-column table, each tied to a SchedulePage.ItemHandler for entry type 3. A new
 * schedule has every month added and checked as it is built. The page is valid when
 * schedule.hasEntry(3) is true.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class MonthPage extends SchedulePage
{	
	private static final String HELPTIP = "This defines the months your schedule will run.  By default, all months are selected.";
	
	public MonthPage( Schedule schedule )
	{
		super( schedule, new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
	}
	
	protected void pageOnScreen()
	{}
	
	public String getTitle()
	{ return "Months"; }
	
	public String getHelpTopicID()
	{ return null; }

	public String getHelpTip( JComponent component )
	{ return HELPTIP; }
	
	public String getDescription()
	{ return "Select the months to run this schedule."; }

	public boolean isPageValid()
	{ return schedule.hasEntry( 3 ); }
	
	protected void initComponents()
	{
		SchedulePage.ItemHandler handler = new SchedulePage.ItemHandler( 3 );		
		boolean newSchedule = !schedule.exists();
		
		JPanel panel = new JPanel();
		
		TableBuilder table = new TableBuilder( 4, 4, panel );
		table.setColumnSpacing( 8 );
		table.setRowSpacing( 0 );
		
		for( int i = 0; i < Schedule.MONTHS.length; i++ )
		{
			JCheckBox check = new JCheckBox( Schedule.MONTHS[i] );
		
			if( newSchedule )
			{
				// The entry is added here, before the handler is attached, so a new schedule holds
				// every month without relying on item events.
				schedule.addEntry( 3, i );
				check.setSelected( true );
			}
			else
				check.setSelected( schedule.containsEntry( 3, i ) );
			
			check.setActionCommand( String.valueOf( i ) );
			check.addItemListener( handler );
			
			table.add( check );
		}

		// Spans the check-link pane from the cell after gridx to the last column and anchors it
		// right. For example, with gridx 0 in a 4-column table the span is 3.
		table.constraints.gridwidth = table.getColumnCount()-(table.constraints.gridx+1);
		table.constraints.anchor = GridBagConstraints.EAST;
		table.add( createCheckLinkPane( panel ) );
		table.build();
		
		TitledBorder title = SwingUtility.getTitledBorder( "Months" );
		panel.setBorder( new CompoundBorder( title, new EmptyBorder( 0, 5, 0, 0 ) ) );
		
		add( panel );
	}	
}
