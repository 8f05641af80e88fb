/*
 * Shows the configured backup schedules as a sorted list on the left and, for the selected one,
 * its name, a row of Calculate, Backup, Edit and Delete buttons and a summary page on the right.
 * setListData reloads the list from ScheduleManager. Every settled selection change then runs
 * showSelectedSchedule, which updates the summary, the name label and the buttons' enabled state.
 * The button and link handlers call ScheduleManager or open a dialog, then reload through
 * setListData and reselect an entry. Both panes must be built before the first setListData call,
 * and the constructor keeps that order.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EditScheduleDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.ebk.schedule.ScheduleManager;
import com.ixrabex.ebk.schedule.SummaryPage;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.IxrabexStripedPanel;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.Wizard;
import com.ixrabex.swing.border.IxrabexEtchedBorder;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScheduleManagerTab extends JPanel
{
	/**
	 * Every button handler acts on this list's selected value and does nothing when that value is
	 * null.
	 */
	JList scheduleList;
	/**
	 * Holds the Schedule objects in sorted order; each setListData call clears and refills it.
	 */
	private DefaultListModel model = new DefaultListModel();
	private SummaryPage summaryPage;
	private JLabel scheduleNameLabel;
	JButton editButton;
	private JButton deleteButton;
	private JButton calculateButton;
	private JButton backupButton;

	public ScheduleManagerTab()
	{
		super( new BorderLayout() );

		add( createWestPane(), BorderLayout.WEST );
		add( createCenterPane(), BorderLayout.CENTER );

		setSize( 550, 350 );
		// This must come after both panes are built, because selecting an entry fires the
		// selection listener, and its showSelectedSchedule touches the buttons, label and summary
		// page made in createCenterPane.
		setListData( 0 );
	}

	/**
	 * Fetches the schedules, sorts them by their natural ordering, refills the model and returns
	 * how many there are. An index past the end falls back to 0, so with three schedules a request
	 * for 5 selects the first. A negative index is passed through unchanged; the edit and create
	 * handlers pass -1 and then select the entry themselves.
	 */
	public int setListData( int selectedIndex )
	{
		Schedule[] s = ScheduleManager.getSchedules();
		Arrays.sort( s );

		model.removeAllElements();

		for( int c = 0; c < s.length; c++ )
		{
			model.add( c, s[c] );
		}

		if( model.size() > 0 )
		{
			scheduleList.setSelectedIndex(
					selectedIndex < model.size() ? selectedIndex : 0 );
		}
		else
		{
			// With an empty model no selection event fires, so the empty state is shown directly.
			showSelectedSchedule();
		}
		return model.size();
	}

	/**
	 * When nothing is selected, this leaves the summary and name label as they were but still
	 * enables the buttons, so each button handler checks for a null selection itself.
	 */
	private void showSelectedSchedule()
	{
		// If the model size is 0, there are no schedules.  This will happen if the
		// initial load of schedules is 0 or if the user has deleted all the schedules.
		if( model.size() == 0 )
		{
			calculateButton.setEnabled( false );
			editButton.setEnabled( false );
			deleteButton.setEnabled( false );
			backupButton.setEnabled( false );

			summaryPage.setSchedule( null );
			scheduleNameLabel.setText( "You have no schedules configured" );
			return;
		}

		Schedule s;
		if( ( s = ( Schedule )scheduleList.getSelectedValue() ) != null )
		{
			summaryPage.setSchedule( s );
			String name = s.getDisplayName();
			// A blank display name gets a visible warning instead of an empty header.
			if( Str.isEmpty( name ) )
			{
				name = "Warning: this schedule has no name!";
			}
			scheduleNameLabel.setText( name );
		}

		calculateButton.setEnabled( true );
		editButton.setEnabled( true );
		deleteButton.setEnabled( true );
		backupButton.setEnabled( true );
	}

	private JPanel createCenterPane()
	{
		scheduleNameLabel = new JLabel();
		SwingUtility.setFontBold( scheduleNameLabel );
		scheduleNameLabel.setBorder( new Wizard.TitleBorder() );

		// The tooltip is built on each hover from the current selection, and no tooltip appears
		// when nothing is selected.
		calculateButton = new ToolBarButton( EBKIcons.get( "calculator.png" ) )
		{
			public String getToolTipText()
			{
				Schedule selectedSchedule = ( Schedule )scheduleList.getSelectedValue();
				if( selectedSchedule != null )
				{
					return "<html>&nbsp;Calculate <b>" + selectedSchedule +
							"'s</b> Storage Size&nbsp;</html>";
				}

				return null;
			}
		};
		calculateButton.setIconTextGap( 2 );
		calculateButton.setText( "Calculate" );
		// Setting a text registers the button with the tooltip manager so that the overridden
		// getToolTipText is consulted; the override then replaces this text.
		calculateButton.setToolTipText( "Calculate Schedule Storage Size" );
		calculateButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Schedule selectedSchedule = ( Schedule )scheduleList.getSelectedValue();
				if( selectedSchedule != null )
				{
					// The calculator gets both the schedule's source files and its exclude list,
					// so the size is computed over the same file set the schedule names.
					StorageCalculatorDialog dialog = new StorageCalculatorDialog(
							EBK.frame, selectedSchedule.getSourceFiles() );
					dialog.setExcludeList( selectedSchedule.getExcludeFiles() );
					dialog.setTitle( "'" + selectedSchedule.getName() + "' Schedule Storage Size" );
					dialog.setVisible( true );
				}
			}
		} );

		editButton = new ToolBarButton( EBKIcons.get( "schedule_edit.png" ) );
		editButton.setIconTextGap( 2 );
		editButton.setText( "Edit" );
		editButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Schedule s = ( Schedule )scheduleList.getSelectedValue();
				if( s == null )
				{
					return;
				}

				EditScheduleDialog dialog = new EditScheduleDialog( EBK.frame, s );
				dialog.setVisible( true );
				// The result is read after setVisible returns; a null result ends the handler and
				// leaves the list as it was.
				s = dialog.getSchedule();

				if( s == null )
				{
					return;
				}


				// After the reload the schedule is found again by name rather than by reference,
				// and the first match is selected; if no name matches, nothing is selected.
				setListData( -1 );
				int size = model.size();
				for( int c = 0; c < size; c++ )
				{
					Schedule schedule = ( Schedule )model.getElementAt( c );
					if( schedule.getName().equals( s.getName() ) )
					{
						scheduleList.setSelectedIndex( c );
						break;
					}
				}
			}
		} );

		deleteButton = new ToolBarButton( EBKIcons.get( "schedule_delete.png" ) );
		deleteButton.setIconTextGap( 2 );
		deleteButton.setText( "Delete" );
		deleteButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Schedule s = ( Schedule )scheduleList.getSelectedValue();
				if( s == null )
				{
					return;
				}

				if( ScheduleManager.deleteSchedule( EBK.frame, s ) )
				{
					// The index is read before the reload, so this selects the entry just before
					// the one deleted: deleting index 3 selects index 2 of the new list, and
					// deleting index 0 gives max(0, -1) = 0. When the last schedule is gone,
					// setListData shows the empty state.
					setListData( Math.max( 0, scheduleList.getSelectedIndex() - 1 ) );
				}

			}
		} );

		backupButton = new ToolBarButton( EBKIcons.get( "backup_now.gif" ) );
		backupButton.setIconTextGap( 2 );
		backupButton.setText( "Backup" );
		backupButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Schedule s = ( Schedule )scheduleList.getSelectedValue();
				if( s == null )
				{
					return;
				}

				ScheduleManager.backupSchedule( EBK.frame, s );
			}
		} );

		// The buttons are right-aligned, with 2-pixel struts between them and a 10-point font.
		JPanel buttonPane = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 0 ) );
		buttonPane.setBorder( new EmptyBorder( 0, 0, 1, 0 ) );

		buttonPane.add( SwingUtility.setFontSize( calculateButton, 10 ) );
		buttonPane.add( Box.createHorizontalStrut( 2 ) );
		buttonPane.add( SwingUtility.setFontSize( backupButton, 10 ) );
		buttonPane.add( Box.createHorizontalStrut( 2 ) );
		buttonPane.add( SwingUtility.setFontSize( editButton, 10 ) );
		buttonPane.add( Box.createHorizontalStrut( 2 ) );
		buttonPane.add( SwingUtility.setFontSize( deleteButton, 10 ) );

		JPanel pane = new JPanel( new BorderLayout( 0, 0 ) );
		pane.add( buttonPane, BorderLayout.NORTH );

		// Starts with no schedule; the constructor's setListData call fills it once both panes
		// exist.
		summaryPage = new SummaryPage( null );
		pane.add( summaryPage, BorderLayout.CENTER );

		pane.setBorder( new EmptyBorder( 5, 0, 0, 0 ) );

		JPanel centerPane = new JPanel( new BorderLayout( 0, 0 ) );
		centerPane.add( scheduleNameLabel, BorderLayout.NORTH );
		centerPane.add( pane, BorderLayout.CENTER );
		centerPane.setBorder( new EmptyBorder( 5, 5, 0, 5 ) );
		return centerPane;
	}

	private JPanel createWestPane()
	{
		scheduleList = new JList( model );
		scheduleList.setOpaque( false );
		scheduleList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		scheduleList.addListSelectionListener( new ListSelectionListener()
		{
			public void valueChanged( ListSelectionEvent e )
			{
				// Skips intermediate events while the selection is still being adjusted, so the
				// view updates once per settled change.
				if( !e.getValueIsAdjusting() )
				{
					showSelectedSchedule();
				}
			}
		} );
		scheduleList.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked( MouseEvent e )
			{
				if( SwingUtilities.isLeftMouseButton( e ) )
				{
					if( e.getClickCount() == 2 )
					{
						// A left double-click behaves like pressing Edit.
						editButton.doClick();
					}
				}
			}
		} );


		ImageIcon icon = EBKIcons.get( "schedule.png" );
		ListCellRenderer renderer = scheduleList.getCellRenderer();
		// The icon is set only when the list's renderer is a label or a button; any other renderer
		// is left alone.
		if( renderer instanceof JLabel )
		{
			( ( JLabel )renderer ).setIcon( icon );
		}
		else if( renderer instanceof AbstractButton )
		{
			( ( AbstractButton )renderer ).setIcon( icon );
		}


		JScrollPane scrollPane = ComponentFactory.createScrollPane( scheduleList );
		scrollPane.setOpaque( false );
		scrollPane.setBorder( new EmptyBorder( 3, 0, 0, 0 ) );
		scrollPane.getViewport().setOpaque( false );
		// The width of 140 fixes the list column in the WEST slot, and the height of 1 leaves the
		// height to BorderLayout, which stretches the west component to fill.
		scrollPane.setPreferredSize( new Dimension( 140, 1 ) );

		JLabel titleLabel = new JLabel( "My Schedules" );
		SwingUtility.setFontBold( titleLabel );
		titleLabel.setBorder( new Wizard.TitleBorder() );

		JPanel listPane = new IxrabexStripedPanel( new BorderLayout( 0, 0 ) );
		listPane.setBorder( new IxrabexEtchedBorder( false, false, true, true ) );
		listPane.add( titleLabel, BorderLayout.NORTH );
		listPane.add( scrollPane, BorderLayout.CENTER );

		JPanel addPane = new JPanel( new FlowLayout( FlowLayout.CENTER, 0, 0 ) );
		IxrabexHyperlink addLink = new IxrabexHyperlink( "Create a New Schedule" );
		addLink.setIcon( EBKIcons.get( "schedule_wizard.png" ) );
		addLink.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				Schedule s = ScheduleManager.createSchedule( EBK.frame );
				// Only a schedule that exists once the creation step returns is added: the reload
				// passes -1, then the new schedule is selected by equality and scrolled into view.
				if( s.exists() )
				{
					setListData( -1 );
					scheduleList.setSelectedValue( s, true );
				}
			}
		} );
		addPane.add( SwingUtility.setFontSize( addLink, 11 ) );
		addPane.setBorder( new EmptyBorder( 5, 0, 0, 0 ) );

		// configure the left-side panel
		JPanel pane = new JPanel( new BorderLayout( 0, 0 ) );
		pane.add( listPane, BorderLayout.CENTER );
		pane.add( addPane, BorderLayout.SOUTH );
		return pane;
	}

	private JPanel createSouthPane()
	{
		JButton closeButton = new JButton( "Close" );
		closeButton.addActionListener( SwingUtility.getDisposeWindowListener() );

		JPanel buttonPane = new JPanel( new FlowLayout( FlowLayout.RIGHT, 0, 5 ) );
		buttonPane.add( closeButton );
		buttonPane.add( Box.createHorizontalStrut( 5 ) );

		JPanel pane = new JPanel( new BorderLayout( 0, 0 ) );
		pane.setBorder( new EmptyBorder( 5, 0, 0, 0 ) );
		pane.add( new JSeparator(), BorderLayout.NORTH );
		pane.add( buttonPane, BorderLayout.CENTER );
		return pane;
	}
}
