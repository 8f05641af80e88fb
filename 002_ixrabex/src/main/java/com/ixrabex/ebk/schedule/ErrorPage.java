package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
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
 * Displays and allows the editing of files
 * which have missing file errors.
 */
public class ErrorPage extends SchedulePage 
{
	private JList errorList;
	
	/**
	 * Creats a new error page for the given schedule
	 * 
	 * @param s the schedule to load errors for
	 */
	public ErrorPage(Schedule s)
	{
		super(s);
	} // constructor
	
	/**
	 * @see com.ixrabex.ebk.schedule.SchedulePage#pageOnScreen()
	 */
	protected void pageOnScreen()
	{
	} // pageOnScreen
	
	protected void initComponents()
	{
		DefaultListModel dlm;
		int count;
		
		// get the file objects from our errors
		dlm = new DefaultListModel();
		// The list is a copy of the schedule's missing files taken when the page is built.
		// Removals must update both the list and the schedule.
		count = schedule.getMissingFileCount();
		
		// add missing files to error display list
		for (int i = 0; i < count; i++)
		{
			dlm.add(i, schedule.getMissingFile(i));
		} // for i
		
		// create jlist holding the missing files
		errorList = new JList(dlm);
		errorList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// create Select All link
		IxrabexHyperlink selectAllLink = new IxrabexHyperlink("Select All");
		SwingUtility.setFontSize(selectAllLink, IxrabexLookAndFeel.FONT.getSize());
		
		selectAllLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When the list is empty, size is 0 and the selected count is also 0, so this
				// returns early instead of calling setSelectionInterval(0, -1). If everything is
				// already selected, nothing happens.
				int size = getModel().getSize();

				if (errorList.getSelectedIndices().length == size) return;
				errorList.getSelectionModel().setSelectionInterval(0, size-1);
			} // actionPerformed
		});		
		
		// create remove link
		IxrabexHyperlink removeLink = new IxrabexHyperlink("Remove");
		removeLink.setEnabled(false);
		SwingUtility.setFontSize(removeLink, IxrabexLookAndFeel.FONT.getSize());
		
		removeLink.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The selected values are taken as an array first, so removing elements from the
				// model does not disturb the loop. Each file is dropped from both the schedule and
				// the list, with one page event per file.
				Object[] objs = errorList.getSelectedValues();
				File f;
				
				for (int i = 0; i < objs.length; i++) {
					f = (File) objs[i];
					schedule.removeMissingFile(f);
					getModel().removeElement(f);
					firePageEvent(createPageValidEvent(e));
				} // for i
			} // actionPerformed
		});
		
		errorList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Remove is enabled only while at least one row is selected.
				removeLink.setEnabled(errorList.getSelectedIndex() != -1);
			}
		});
		
		// create list of links
		JPanel linkPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		linkPane.add(selectAllLink);
		linkPane.add(Box.createHorizontalStrut(3));
		linkPane.add(new JLabel("|"));
		linkPane.add(Box.createHorizontalStrut(3));
		
		linkPane.add(removeLink);
			
		// setup table row
		TableBuilder tb = new TableBuilder(2, new int[] {0}, this);
		tb.setRowSpacing(0);
		JScrollPane sp = ComponentFactory.createScrollPane(errorList);
		// A width of 1 leaves the horizontal fill to set the real width, while the height stays
		// fixed at 125.
		sp.setPreferredSize(new Dimension(1, 125));
		
		// add list
		tb.constraints.fill = GridBagConstraints.HORIZONTAL;
		tb.add(sp);
		
		// add links
		tb.constraints.fill = GridBagConstraints.NONE;
		tb.constraints.anchor = GridBagConstraints.EAST;
		tb.add(linkPane);
		tb.build();
	} // initComponents
	
	public String getTitle()
	{
		return "Schedule Errors";
	} // getTitle
	
	public String getHelpTopicID()
	{
		return null;
	} // getHelpTopicID
	
	public String getDescription()
	{
		return "The below files have either been deleted or moved" +
			   " to a different location on your computer.  To remove these" +
			   " files from your schedule, select them within the list below and click Remove." +
			   " To Auto-Remove files from your schedule, select the \"Auto-Remove\" option within the \"Notification\" configuration.";
	} // getDescription
	
	/**
	 * Removing files is optional, so the page is always valid.
	 */
	public boolean isPageValid()
	{
		return true;
	} // isPageValid
	
	/**
	 * Retrieves the default list model cast to
	 * appropriate type
	 * 
	 * @return the default list model object
	 */
	private DefaultListModel getModel()
	{
		return (DefaultListModel) errorList.getModel();
	} // getModel

} // ErrorPage
