/*
 * Swing wizard page base bound to a Schedule. pageShown builds the page's components only on its
 * first call, through the subclass's initComponents, and calls pageOnScreen on every call.
 * ItemHandler turns toggle-button clicks into added or removed schedule entries and then fires a
 * page-valid event. createCheckLinkPane builds a "Check All | Clear All" link row whose handler
 * sets every JCheckBox directly inside a given container.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.Page;
import com.ixrabex.swing.SwingUtility;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

public abstract class SchedulePage extends Page {
	// +--------------------+
	// | Schedule Interface |
	// +--------------------+
	protected static final int LINK_SEPARATOR_PADDING = 3;
	
	protected Schedule schedule;
	protected boolean initialized;

	public SchedulePage(Schedule schedule) {
		setSchedule(schedule);
	}
	
	/**
	 * Construct a new <code>SchedulePage</code> with
	 * the specified layout.
	 * 
	 * @param manager Layout Manager for the Page 
	 */
	public SchedulePage(Schedule schedule, LayoutManager manager) {
		super(manager);
		setSchedule(schedule);
	}

	public void setSchedule(Schedule schedule) {
		this.schedule = schedule;
	}
	
	public Schedule getSchedule() {
		return this.schedule;
	}
	
	public void pageShown() {
		if (!initialized) {
			initComponents();
			// This is set only after initComponents returns, so if it throws, the next pageShown
			// builds the components again.
			initialized = true;
		}
		pageOnScreen();
	}

	protected abstract void pageOnScreen();
	protected abstract void initComponents();
	
	public String toString() {
		return getTitle();
	}
	
	protected JPanel createCheckLinkPane(Container parent) {
		HyperlinkHandler linkHandler = new HyperlinkHandler(parent);
		IxrabexHyperlink checkAllLink = new IxrabexHyperlink("Check All");
		IxrabexHyperlink clearAllLink = new IxrabexHyperlink("Clear All");
		
		checkAllLink.addActionListener(linkHandler);
		clearAllLink.addActionListener(linkHandler);
		
		JPanel linkPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		linkPane.setBorder(new EmptyBorder(0,4,0,0));
		
		linkPane.add(checkAllLink);
		linkPane.add(Box.createHorizontalStrut(LINK_SEPARATOR_PADDING));
		JLabel linkSeparator = new JLabel("|");
		SwingUtility.setFontSize(linkSeparator,checkAllLink.getFont().getSize());
		linkPane.add(linkSeparator);
		linkPane.add(Box.createHorizontalStrut(LINK_SEPARATOR_PADDING));
		linkPane.add(clearAllLink);
		
		checkAllLink.addActionListener(linkHandler);
		clearAllLink.addActionListener(linkHandler);
		checkAllLink.setActionCommand("checkAll");
		
		return linkPane;
	}
	
	/**
	 * Each instance handles one entry type, and the buttons it listens to must carry a decimal
	 * integer as their action command. For example, with type 0 and command "7", selecting the
	 * button adds entry 7 to type 0 and deselecting it removes that entry.
	 */
	protected class ItemHandler implements ItemListener {
		private int entryType;
		
		protected ItemHandler(int type) {
			this.entryType = type;
		}

		public void itemStateChanged(ItemEvent evt) {
			JToggleButton clickedButton = (JToggleButton) evt.getSource();
			// A non-numeric action command throws NumberFormatException here, before the schedule
			// is changed or any event is fired.
			int entry = Integer.parseInt(clickedButton.getActionCommand());
			
			if (clickedButton.isSelected()) {
				schedule.addEntry(entryType, entry);
			} else {
				schedule.removeEntry(entryType, entry);
			}

			firePageEvent(createPageValidEvent(evt));
		}
	}

	private class HyperlinkHandler implements ActionListener {
		private Container parent;
		
		private HyperlinkHandler(Container parent) {
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent evt) {
			String command = evt.getActionCommand();
			int componentCount = parent.getComponentCount();
			// Only the command "checkAll" selects the boxes; any other command, or none, clears
			// them.
			boolean selected = (command != null && command.equals("checkAll"));
			
			// Only direct children of the container are scanned, so checkboxes nested inside
			// sub-panels are left unchanged.
			for (int i=0; i < componentCount; i++) {
				Component checkbox = parent.getComponent(i);
				// Changing a box's state fires its item listeners, so an ItemHandler attached to
				// that box updates the schedule in step.
				if (checkbox instanceof JCheckBox && ((JCheckBox) checkbox).isSelected() != selected){
					((JCheckBox) checkbox).setSelected(selected);
				}
			}
		}
	}
}
