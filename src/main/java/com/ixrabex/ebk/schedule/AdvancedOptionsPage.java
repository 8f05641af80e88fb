/*
 * A schedule wizard page for advanced backup options: mirroring complete paths, pre- and
 * post-backup commands, and whether a failing pre-backup command aborts the backup. The two
 * checkboxes write to the schedule as soon as they change and fire a page event. The command text
 * fields are only copied into the schedule when isPageValid runs. The two "..." buttons share
 * actionPerformed, which tells them apart by action command and puts the chosen file's absolute
 * path into the matching text field.
 */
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

public class AdvancedOptionsPage extends SchedulePage implements ActionListener {

	/**
	 * The support name comes from Brand.NAME when the class loads.
	 */
	private static String DESCRIPTION = "The below options should only be set by an IT administrator "+
		"or an advanced user.  Please contact " + Brand.NAME + " support if you have any questions.";
	
	private static final String TITLE = "Advanced Options";
		
	private static final String HELPTIP = 
		"The Mirror complete paths checkbox will force this schedule to store complete paths for " +
		"all backup files.  For example: \"C:\\Data\\file.txt\" will be stored as " +
		"\"Today\\C Drive\\Data\\file.txt\" rather than \"Today\\file.txt\"." +
		"\n\n"+
		"The Pre-Backup Command will execute before the backup begins.  " +
		"This allows one to possibly prepare the files the need to be backed up, like performing" +
		" an SQL Backup."+
		"\n\n"+
		"The Post-Backup Command will execute after the backup completes.  " +
		"This allows one to perform any needed cleanup and/ or reporting.";
	
	JCheckBox mirrorCheck;
	JCheckBox abortOnPreCmdFail;
	JTextField precmd;
	JTextField postcmd;

	/**
	 * initComponents runs here, and initialized is set only after it has finished, once every
	 * component exists.
	 */
	public AdvancedOptionsPage(Schedule s) {
		super(s);
		initComponents();
		initialized = true;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#isPageValid()
	 */
	@Override
	public boolean isPageValid() {
		// The command fields have no listener that writes to the schedule, so their text reaches
		// it only here; the page itself always reports valid.
		schedule.setPreCommand(precmd.getText());
		schedule.setPostCommand(postcmd.getText());
		return true;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	@Override
	protected void pageOnScreen() {
		// Focus goes to the first control each time the page is shown.
		mirrorCheck.requestFocus();
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getTitle()
	 */
	@Override
	public String getTitle() {
		return TITLE;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTip(JComponent)
	 */
	@Override
	public String getHelpTip(JComponent comp) {
		return HELPTIP;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getHelpTopicID()
	 */
	@Override
	public String getHelpTopicID() {
		return "swiz_advopts.html";
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#getDescription()
	 */
	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#initComponents()
	 */
	@Override
	protected void initComponents() {
		mirrorCheck = new JCheckBox("Mirror complete paths");
		abortOnPreCmdFail = new JCheckBox("Abort backup if Pre-Backup command fails");
		// For a new schedule the defaults (mirror on, abort off) are written to the schedule here
		// as well. The item listeners are attached only after these setSelected calls, so the
		// listeners cannot do it.
		if ( !schedule.exists() ) {
			mirrorCheck.setSelected(true);
			schedule.setMirror(true);
			
			abortOnPreCmdFail.setSelected(false);
			schedule.setPreCmdFatal(false);
		} else {
			mirrorCheck.setSelected(schedule.isMirror());
			abortOnPreCmdFail.setSelected(schedule.isPreCmdFatal());
		}
		mirrorCheck.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// The checkbox state is mirrored straight into the schedule and the page then
				// re-announces its validity; the abort box below does the same for setPreCmdFatal.
				schedule.setMirror((e.getStateChange() == ItemEvent.SELECTED));
				firePageEvent(createPageValidEvent(e));
			}
		});
		abortOnPreCmdFail.addItemListener( new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				schedule.setPreCmdFatal((e.getStateChange() == ItemEvent.SELECTED));
				firePageEvent(createPageValidEvent(e));
			}
		});
		
		JPanel mirrorPane = new JPanel(new BorderLayout());
		mirrorPane.add(
			ComponentFactory.createDisplayTextArea(
				"Store complete paths from your computer.  NOTE: should only be deselected in " +
				"very rare cases."), 
				BorderLayout.NORTH);
		mirrorPane.add(mirrorCheck,BorderLayout.CENTER);
		
		JPanel precmdPane = new JPanel(new BorderLayout());
		precmdPane.add(ComponentFactory.createDisplayTextArea(
				"Pre-Backup and Post-Backup commands.  If you need to run a " +
				"program before and/or after the backup runs, you may do that " +
				"here."), BorderLayout.NORTH);
		
		// Each command field starts from the schedule's stored command.
		precmd = ComponentFactory.createTextField(schedule.getPreCommand(), 175, true);
		this.addDocumentListenerTo(precmd);
		
		JPanel precmdRow = new JPanel(new BorderLayout());
		precmdRow.add(ComponentFactory.createDisplayTextArea("Pre-Backup Command - ran before backup starts."), BorderLayout.NORTH);
		precmdRow.add(precmd,BorderLayout.CENTER);
		JButton browsePre = new JButton("...");
		// The action command is the only thing actionPerformed uses to tell the two browse buttons
		// apart, so it must match the strings checked there.
		browsePre.setActionCommand("precmdbrowse");
		browsePre.addActionListener(this);
		precmdRow.add(browsePre,BorderLayout.EAST);
		
		JPanel abortPane = new JPanel(new BorderLayout());
		abortPane.add(abortOnPreCmdFail,BorderLayout.CENTER);
		
		postcmd = ComponentFactory.createTextField(schedule.getPostCommand(), 175, true);
		this.addDocumentListenerTo(postcmd);
		
		
		JPanel postcmdRow = new JPanel(new BorderLayout());
		postcmdRow.add(ComponentFactory.createDisplayTextArea("Post-Backup Command - ran after backup completes."), BorderLayout.NORTH);
		postcmdRow.add(postcmd,BorderLayout.CENTER);
		JButton browsePost = new JButton("...");
		browsePost.setActionCommand("postcmdbrowse");
		browsePost.addActionListener(this);
		postcmdRow.add(browsePost,BorderLayout.EAST);
		
		// Rows are added top to bottom in call order, which places the abort checkbox between the
		// pre-backup row and the post-backup row.
		TableBuilder builder = new TableBuilder(1,1,this);
		builder.constraints.fill = GridBagConstraints.HORIZONTAL;
		builder.setColumnSpacing(0);
		builder.setRowSpacing(15);

		builder.add(mirrorPane);
		builder.add(precmdPane);
		builder.add(precmdRow);
		builder.add(abortPane);
		builder.add(postcmdRow);
		
		builder.build();
	}

	/**
     * Invoked when an action occurs.
     */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Action commands that match neither browse string are ignored.
		if ( cmd.equals("precmdbrowse") ) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Choose a Pre-Backup Command Executable");
			// Both choosers pass the same four extensions and the "Executables" label to
			// MyFileNameExtensionFilter.
			fc.setFileFilter( 
				new MyFileNameExtensionFilter(
					new String[]{"exe","com","cmd","bat"},
					"Executables"
				) 
			);
			// Cancelling the dialog leaves the field's current text unchanged; only an approved
			// choice overwrites it.
			if ( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION )
				precmd.setText(fc.getSelectedFile().getAbsolutePath());
		} else if ( cmd.equals("postcmdbrowse") ) {
			JFileChooser fc = new JFileChooser();
			fc.setDialogTitle("Choose a Post-Backup Command Executable");
			fc.setFileFilter( 
				new MyFileNameExtensionFilter(
					new String[]{"exe","com","cmd","bat"},
					"Executables"
				) 
			);
			if ( fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION )
				postcmd.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}
	
}
