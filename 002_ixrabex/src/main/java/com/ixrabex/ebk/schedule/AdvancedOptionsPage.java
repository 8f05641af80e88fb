package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.Brand;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.TableBuilder;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Advanced Options page for the schedule wizard
 */
public class AdvancedOptionsPage extends SchedulePage implements ActionListener
{
	// field variables
	private static String DESCRIPTION = "The below options should only be set by an IT administrator or an " +
										"advanced user.  Please contact " + Brand.NAME + " support if you have " +
										"any questions.";
	private static final String TITLE = "Advanced Options";
	private static final String HELPTIP = "The Mirror complete paths checkbox will " +
										  "force this schedule to store complete paths for all backup files." +
										  "  For example: \"C:\\Data\\file.txt\" will be stored as \"Today\\C " +
										  "Drive\\Data\\file.txt\" rather than \"Today\\file.txt\"." +
										  "\n\nThe Pre-Backup Command will execute before the backup begins.  " + 
										  "This allows one to possibly prepare the files the need to be backed " +
										  "up, like performing an SQL Backup." +
										  "\n\nThe Post-Backup Command will execute after the backup completes.  " +
										  "This allows one to perform any needed cleanup and/ or reporting.";
										  
	JCheckBox mirrorCheck;
	JCheckBox abortOnPreCmdFail;
	
	JTextField precmd;
	JTextField postcmd;
	
	/**
	 * Creates a new AdvancedOptionsPage for the given schedule
	 * 
	 * @param s the schedule to create advanced options for
	 */
	public AdvancedOptionsPage(Schedule s)
	{
		// initComponents runs while initialized is still unset, so the flag must stay after it
		// rather than before.
		super(s);		
		initComponents();
		
		// we're ready to start tracking events
		initialized = true;
	} // constructor
	
	/**
	 * Only the command text fields are copied into the schedule here; the checkboxes write through
	 * their listeners as they change. Empty commands are accepted, so the page is always valid.
	 */
	public boolean isPageValid()
	{
		schedule.setPreCommand(precmd.getText());
		schedule.setPostCommand(postcmd.getText());
		
		return true;
	} // isPageValid
	
	protected void pageOnScreen()
	{
		mirrorCheck.requestFocus();
	} // pageOnScreen
	
	/**
	 * Gets the title of the page
	 * 
	 * @return the page title
	 */
	public String getTitle()
	{
		return TITLE;
	} // getTitle
	
	/**
	 * Gets the help tip text
	 * 
	 * @param c the component right clicked
	 * 
	 * @return the current help string
	 */
	public String getHelpTip(JComponent c)
	{
		return HELPTIP;
	} // getHelpTip
	
	/**
	 * Gets the help topic id to go to when the 
	 * help button is clicked
	 * 
	 * @return the help topic id
	 */
	public String getHelpTopicID()
	{
		return "swiz_advopts.html";
	} // getHelpTopicID
	
	/**
	 * Gets the page description
	 * 
	 * @return the page description
	 */
	public String getDescription()
	{
		return DESCRIPTION;
	} // getDescription
	
	protected void initComponents()
	{
		TableBuilder tb;
		JPanel mirrorPane;
		JPanel cmdPane;
		JPanel preRow;
		JPanel abortRow;
		JPanel postRow;
		JButton browseButton;
		
		// mirror - whether or not to save full paths for files
		mirrorCheck = new JCheckBox("Mirror complete paths");
		abortOnPreCmdFail = new JCheckBox("Abort backup if Pre-Backup command fails");
		
		// check to see if we should auto-select
		if (!schedule.exists()) 
		{
			mirrorCheck.setSelected(true);
			schedule.setMirror(true);
			
			abortOnPreCmdFail.setSelected(false);
			schedule.setPreCmdFatal(false);
		} else
		{
			// An existing schedule shows its stored flags. No listener is attached yet, so this
			// fires no page events.
			mirrorCheck.setSelected(schedule.isMirror());
			abortOnPreCmdFail.setSelected(schedule.isPreCmdFatal());
		} // else
		
		// The listeners are added after the initial selection so that only user changes reach the
		// schedule and raise a page-valid event.
		mirrorCheck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e){
				schedule.setMirror(e.getStateChange() == ItemEvent.SELECTED);
				firePageEvent(createPageValidEvent(e));
			}
		});
		
		abortOnPreCmdFail.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e){
				schedule.setPreCmdFatal(e.getStateChange() == ItemEvent.SELECTED);
				firePageEvent(createPageValidEvent(e));
			}
		});
		
		mirrorPane = new JPanel(new BorderLayout());
		mirrorPane.add(ComponentFactory.createDisplayTextArea("Store complete paths from your computer.  " +
														"NOTE: should only be deselected in very rare " +
														"cases."), BorderLayout.NORTH);
		mirrorPane.add(mirrorCheck, BorderLayout.CENTER);
		
		////////////////////////////////////////////////
		// display text field for pre and post cmd
		cmdPane = new JPanel(new BorderLayout());
		cmdPane.add(ComponentFactory.createDisplayTextArea("Pre-Backup and Post-Backup commands.  " +
		                							    "If you need to run a program before and/or after " +
		                							    "the backup runs, you may do that here."), BorderLayout.NORTH);
		                							    
		// text field for pre-backup
        precmd = ComponentFactory.createTextField(schedule.getPreCommand(), 175, true);
        // The document listener lets edits raise page events. The schedule itself only receives
        // the text when isPageValid runs.
        addDocumentListenerTo(precmd);
        
		// instructions for pre
		preRow = new JPanel(new BorderLayout());
        preRow.add(ComponentFactory.createDisplayTextArea("Pre-Backup Command - ran" +
        											   " before backup starts."), BorderLayout.NORTH);
        											   
        // add new panel containing text field and browse button
        preRow.add(precmd, BorderLayout.CENTER);
        // The browse button variable is reused for both rows. The two buttons share this page as
        // listener and are told apart only by their action command strings, which must match those
        // tested in actionPerformed.
        browseButton = new JButton("...");
        browseButton.setActionCommand("precmdbrowse");
        browseButton.addActionListener(this);
        preRow.add(browseButton, BorderLayout.EAST);
        
        // abort on command failure checkbox
        abortRow = new JPanel(new BorderLayout());
        
        abortRow.add(abortOnPreCmdFail, BorderLayout.CENTER);
        
        postcmd = ComponentFactory.createTextField(schedule.getPostCommand(), 175, true);
        addDocumentListenerTo(postcmd);
        
		// instructions for post
		postRow = new JPanel(new BorderLayout());
        postRow.add(ComponentFactory.createDisplayTextArea("Post-Backup Command - ran" +
        											   " after backup completes."), BorderLayout.NORTH);
        											   
        // add new panel containing text field and browse button
        postRow.add(postcmd, BorderLayout.CENTER);
        browseButton = new JButton("...");
        browseButton.setActionCommand("postcmdbrowse");
        browseButton.addActionListener(this);
        postRow.add(browseButton, BorderLayout.EAST);
              
        ////////////////////////////////////////////////
		// create table for layout
		tb = new TableBuilder(1, 1, this);
		
		// create layout
		tb.constraints.fill = GridBagConstraints.HORIZONTAL;
		tb.setColumnSpacing(0);
		// This leaves 15 units of vertical space between the five sections.
		tb.setRowSpacing(15);
		tb.add(mirrorPane);
		tb.add(cmdPane);
		tb.add(preRow);
		tb.add(abortRow);
		tb.add(postRow);
		tb.build();
	} // initComponents
	
	/**
	 * Invoked when a command has been fired
	 */
	public void actionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();
		JFileChooser fc;
		
		// Commands other than the two browse strings are ignored.
		if (action.equals("precmdbrowse"))
		{
			// create and show open
			fc = new JFileChooser();
			fc.setDialogTitle("Choose a Pre-Backup Command Executable");
			fc.setFileFilter(new MyFileNameExtensionFilter(new String[] {"exe", "com", "cmd", "bat"}, "Executables"));
			
			// set text only when a file was chosen
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				// The chosen absolute path replaces anything typed, and the document listener sees
				// the change. Cancelling leaves the field untouched.
				precmd.setText(fc.getSelectedFile().getAbsolutePath());
			} // if
		} else if (action.equals("postcmdbrowse"))
		{
			// create and show open
			fc = new JFileChooser();
			fc.setDialogTitle("Choose a Post-Backup Command Executable");
			fc.setFileFilter(new MyFileNameExtensionFilter(new String[] {"exe", "com", "cmd", "bat"}, "Executables"));
			
			// set text only when a file was chosen
			if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				postcmd.setText(fc.getSelectedFile().getAbsolutePath());
			} // if
		} // else if
		
	} // actionPerformed
	
} // AdvancedOptionsPage
