/*
 * Presents the schedule's missing files in a multi-select list and lets the user drop them from
 * the schedule. `initComponents` copies each missing file from the schedule into a list model. It
 * then wires two links: Select All selects every row, and Remove deletes the selected files from
 * both the schedule and the list. A selection listener enables Remove only while something is
 * selected. The page always reports itself valid, so listed errors never block the wizard.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A page used to notify a user of files inside their schedule that are either missing from the file system or have been moved to a different
 * folder. Users may select files and remove them from their schedule.
 * 
 */
public class ErrorPage extends SchedulePage
{

	/* ---------------------------------- Instance Members ----------------------------------- */

	// ********************************** Private Variables **********************************

	private JList errorList;

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Public Constructors **********************************

	public ErrorPage( Schedule schedule )
	{
		super( schedule );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	protected void pageOnScreen()
	{

	}

	/**
	 * The list model is a snapshot taken when the components are built; after that, only the
	 * Remove link changes it.
	 */
	@Override
	protected void initComponents()
	{
		DefaultListModel model = new DefaultListModel();
		// Files are copied by index from 0 to `count - 1`, so the list order matches the
		// schedule's order.
		int count = schedule.getMissingFileCount();
		for( int i = 0; i < count; i++ )
			model.add( i, schedule.getMissingFile( i ) );
		errorList = new JList( model );
		errorList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

		IxrabexHyperlink selectAll = new IxrabexHyperlink( "Select All" );
		SwingUtility.setFontSize( selectAll, IxrabexLookAndFeel.FONT.getSize() );
		selectAll.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				int size = getModel().getSize();
				// When every row is already selected nothing changes. An empty list also stops
				// here, because 0 selected indices equals a size of 0.
				if( errorList.getSelectedIndices().length == size )
					return;
				// For 5 files this selects the interval 0 to 4 in one call, replacing any partial
				// selection.
				errorList.getSelectionModel().setSelectionInterval( 0, size - 1 );
			}
		} );

		final IxrabexHyperlink remove = new IxrabexHyperlink( "Remove" );
		remove.setEnabled( false );
		SwingUtility.setFontSize( remove, IxrabexLookAndFeel.FONT.getSize() );
		remove.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				// The selected values are captured before the loop, so removing elements from the
				// model does not disturb the array being iterated.
				Object[] files = errorList.getSelectedValues();
				for( int i = 0; i < files.length; i++ )
				{
					File f = ( File )files[i];
					// Removing from the schedule and from the list model together keeps what is
					// shown consistent with the schedule's remaining missing files.
					schedule.removeMissingFile( f );
					getModel().removeElement( f );

					// The event is fired inside the loop, so removing three files fires three
					// page-valid events.
					firePageEvent( createPageValidEvent( e ) );
				}
			}
		} );

		errorList.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				// `getSelectedIndex` is -1 only when no row is selected, so Remove is disabled
				// exactly while the selection is empty.
				remove.setEnabled( errorList.getSelectedIndex() != -1 );
			}
		} );

		JPanel links = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
		links.add( selectAll );
		links.add( Box.createHorizontalStrut( 3 ) );
		links.add( new JLabel( "|" ) );
		links.add( Box.createHorizontalStrut( 3 ) );
		links.add( remove );

		TableBuilder tb = new TableBuilder( 2, new int[] {
			0
		}, this );
		tb.setRowSpacing( 0 );
		JScrollPane lsp = ComponentFactory.createScrollPane( errorList );
		// Only the 125 pixel height matters here, because the horizontal fill set next stretches
		// the scroll pane across the available width.
		lsp.setPreferredSize( new Dimension( 1, 125 ) );
		tb.constraints.fill = tb.constraints.HORIZONTAL;
		tb.add( lsp );
		// Fill is reset before the links panel is added so it keeps its natural size, aligned to
		// the right edge under the list.
		tb.constraints.fill = tb.constraints.NONE;
		tb.constraints.anchor = tb.constraints.EAST;
		tb.add( links );
		tb.build();
	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	public String getTitle()
	{
		return "Schedule Errors";
	}

	public String getHelpTopicID()
	{
		return null;
	}

	public String getDescription()
	{
		return "The below files have either been deleted or moved to a "
				+ "different location on your computer.  To remove these files "
				+ "from your schedule, select them within the list below and "
				+ "click Remove. To Auto-Remove files from your schedule, "
				+ "select the \"Auto-Remove\" option within the "
				+ "\"Notification\" configuration.";
	}

	public boolean isPageValid()
	{
		// Missing files are informational only; the user may continue without removing any.
		return true;
	}

	/* ---------------------------------- Private Methods ----------------------------------- */

	private DefaultListModel getModel()
	{
		// The cast relies on `errorList` having been built with a `DefaultListModel` in
		// `initComponents`; this method must not be called before then.
		return ( DefaultListModel )errorList.getModel();
	}
}
