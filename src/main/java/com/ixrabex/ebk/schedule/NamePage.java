/*
 * Collects the schedule's name and checks it against existing schedules. Unlike the pages that
 * build lazily, the constructor builds the components at once and sets `initialized`.
 * `isPageValid` runs the whole check each time it is called. An empty name is invalid. A name
 * taken by another schedule shows the red "name exists!" label and clears the schedule's name to
 * null. Any other name is written into the schedule.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.util.Str;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A schedule wizard page designed to setup the schedule's name.
 * 
 * 
 */
public class NamePage extends SchedulePage
{

	/* ---------------------------------- Static Members ----------------------------------- */

	// ********************************** Private Constants **********************************
	private final static String TITLE = "Schedule Name";

	private final static String DESCRIPTION = "Enter a name for this schedule, which "
		+ " can contain any combination of letters, numbers and control characters.";

	private final static String HELPTIP = "The schedule name is designed to help you "
		+ "identify your schedules.  For instance, the name could describe the "
		+ "schedule's contents or when it occurs.\n\nExamples:\n" + "\tAccounting\n"
		+ "\tMon - Fri\n" + "\tContracts\n" + "\tCustomer Database";

	private final static String HELPTOPICID = "swiz_name.html";

	/* ---------------------------------- Instance Members ----------------------------------- */

	// ********************************** Private Variables **********************************
	private JLabel existsLabel;
	private JTextField nameField;
	/**
	 * Set only when editing an existing schedule, so that schedule may keep its own name without
	 * being reported as a duplicate.
	 */
	private String currentScheduleName;

	/* ---------------------------------- Constructors ----------------------------------- */

	// ********************************** Public Constructors **********************************
	public NamePage( Schedule schedule )
	{
		super( schedule );
		// Building here ensures `nameField` and `existsLabel` exist before `isPageValid` can be
		// called.
		this.initComponents();
		initialized = true;
	}

	/* ---------------------------------- Public Methods ----------------------------------- */

	public boolean isPageValid()
	{
		String text = nameField.getText();
		// Empty text hides the warning and fails validation without touching the schedule's stored
		// name.
		if( Str.isEmpty( text ) )
		{
			existsLabel.setVisible( false );
			return false;
		}

		// If "Accounting" is being edited, typing "Accounting" again is accepted as its own name.
		// Typing "Contracts" while another schedule uses that name shows the label and sets the
		// schedule's name to null.
		if( !isCurrentScheduleName( text ) && ScheduleManager.getSchedule( text ) != null )
		{
			existsLabel.setVisible( true );
			schedule.setName( null );
		}
		else
		{
			schedule.setName( text );
			existsLabel.setVisible( false );
		}

		// Validity is read back from the label, so the label's visibility and the result always
		// agree.
		return !existsLabel.isVisible();
	}

	private boolean isCurrentScheduleName( String name )
	{
		// The comparison is case sensitive, and a new schedule, whose current name is empty, never
		// matches.
		return Str.isEmpty( currentScheduleName ) ? false : name.equals( currentScheduleName );
	}

	/* ---------------------------------- Protected Methods ----------------------------------- */

	protected void pageOnScreen()
	{
		// Focus goes to the name field so the user can type as soon as the page appears.
		nameField.requestFocus();
	}

	public String getTitle()
	{
		return TITLE;
	}

	public String getHelpTip( JComponent source )
	{
		return HELPTIP;
	}

	public String getHelpTopicID()
	{
		return HELPTOPICID;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	// ********************************** Protected Methods **********************************

	protected void initComponents()
	{
		existsLabel = new JLabel( "name exists!" );
		existsLabel.setVisible( false );
		existsLabel.setForeground( Color.red );
		SwingUtility.setFontSize( existsLabel, 10 );

		// Only an existing schedule records its starting name; a new schedule leaves
		// `currentScheduleName` null.
		if( schedule.exists() )
			currentScheduleName = schedule.getName();

		// The field starts with the schedule's current name, so editing shows the existing name
		// ready to change.
		nameField = ComponentFactory.createTextField( schedule.getName(), 175, true );
		addDocumentListenerTo( nameField );

		TableBuilder tb = new TableBuilder( 3, new int[] {
			85,
			0,
			0
		}, this );
		tb.add( new JLabel( "Schedule Name:" ) );
		tb.add( nameField );
		tb.add( existsLabel );

		tb.build();
	}
}
