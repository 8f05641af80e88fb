/*
 * Base class for wizard pages that edit a Schedule. Each page builds its components the first time
 * it is shown and refreshes them on every showing, through the two abstract hooks. Nested
 * listeners tie checkboxes to the schedule. ItemHandler adds or removes an entry whenever a toggle
 * changes and then reports page validity. The link pane's handler sets every checkbox in a given
 * container at once, and this in turn fires any ItemHandler attached to those boxes.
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

public abstract class SchedulePage extends Page
{
    /**
     * Assigned only through setSchedule, which subclasses may override to do more than store the
     * value.
     */
    protected Schedule schedule;
    /**
     * Becomes true once initComponents has run, so that pageShown builds the components only on
     * its first call.
     */
    protected boolean initialized;
    protected static final int LINK_SEPARATOR_PADDING = 3;

    //=========================================================================
    public SchedulePage(Schedule schedule) { setSchedule(schedule); }

    //=========================================================================
    public SchedulePage(Schedule schedule, LayoutManager layout)
    {
        // The layout is applied before setSchedule because an overriding setSchedule may already
        // build and lay out components.
        super(layout);
        setSchedule(schedule);
    }

    //=========================================================================
    public void setSchedule(Schedule schedule) { this.schedule = schedule; }

    //=========================================================================
    public Schedule getSchedule() { return this.schedule; }

    //=========================================================================
    public void pageShown()
    {
        if (!initialized)
        {
            initComponents();
            initialized = true;
        }
        // Runs on every showing, so the content is rebuilt from the current schedule each time.
        pageOnScreen();
    }

    //=========================================================================
    protected abstract void pageOnScreen();

    //=========================================================================
    protected abstract void initComponents();

    //=========================================================================
    public String toString() { return getTitle(); }

    //=========================================================================
    protected class ItemHandler implements ItemListener
    {
        /**
         * The kind of entry this handler edits; it is passed unchanged to addEntry and
         * removeEntry.
         */
        private int entryType;

        protected ItemHandler(int entryType) { this.entryType = entryType; }
        public void itemStateChanged(ItemEvent e)
        {
            JToggleButton b = (JToggleButton)e.getSource();
            // The button's action command must hold a decimal integer such as "3", or parseInt
            // throws NumberFormatException. That number is the entry that gets added or removed.
            int entry = Integer.parseInt(b.getActionCommand());

            if (b.isSelected()) { schedule.addEntry(entryType, entry);}
            else { schedule.removeEntry(entryType, entry); }
            // Fired after every change so that listeners can recheck whether the page is valid.
            firePageEvent(createPageValidEvent(e));
        }
    } // ItemHandler

    //=========================================================================
    // Create a "Check All | Clear All" link pane
    protected JPanel createCheckLinkPane(Container parent)
    {
        // One handler serves both links and tells them apart by action command. It only touches
        // checkboxes that are direct children of parent.
        HyperlinkHandler handler = new HyperlinkHandler(parent);
        IxrabexHyperlink checkAll = new IxrabexHyperlink("Check All");
        IxrabexHyperlink clearAll = new IxrabexHyperlink("Clear All");

        checkAll.addActionListener(handler);
        clearAll.addActionListener(handler);

        JPanel linkPane = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        linkPane.setBorder(new EmptyBorder(0, 4, 0, 0));
        linkPane.add(checkAll);
        linkPane.add(Box.createHorizontalStrut(LINK_SEPARATOR_PADDING));
        JLabel sep = new JLabel("|");
        // Matches the separator's font size to the link's so the bar sits level with the link
        // text.
        SwingUtility.setFontSize(sep, checkAll.getFont().getSize());
        linkPane.add(sep);
        linkPane.add(Box.createHorizontalStrut(LINK_SEPARATOR_PADDING));
        linkPane.add(clearAll);

        //----
        checkAll.addActionListener(handler);
        clearAll.addActionListener(handler);
        // Only Check All gets a command that the handler recognises; a click carrying any other
        // command clears the boxes.
        checkAll.setActionCommand("checkAll");

        //----
        return linkPane;
    } // createCheckLinkPane

    //=========================================================================
    private class HyperlinkHandler implements ActionListener
    {
        private Container parent;

        //---------------------------------------------------------------------
        private HyperlinkHandler(Container parent) { this.parent = parent; }

        //---------------------------------------------------------------------
        public void actionPerformed(ActionEvent e)
        {
            String actionCommand = e.getActionCommand();
            // Only direct children are scanned, so checkboxes nested inside inner panels are not
            // reached.
            int count = parent.getComponentCount();
            // True only for the exact command checkAll; null or any other command means clear.
            boolean selected = ((actionCommand != null) &&
                actionCommand.equals("checkAll"));

            for (int i = 0; i < count; i++)
            {
                Component c = parent.getComponent(i);
                if (!(c instanceof JCheckBox)) continue;
                // Each box whose state changes fires its own item listeners, so with ItemHandler
                // attached the schedule gains or loses one entry per changed box.
                if (((JCheckBox)c).isSelected() != selected)
                    ((JCheckBox)c).setSelected(selected);
            }
        } // actionPerformed
    } // HyperlinkHandler
    //=========================================================================
} // class SchedulePage
