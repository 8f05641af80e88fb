/*
 * Shows and edits a schedule's notification email addresses as a wizard page. The table model
 * holds only empty placeholder rows. The renderer reads each row's address and flags from the
 * schedule by row index, so the schedule's email list and the model's row count must change
 * together and in the same order. The Add and Remove links share one listener. Adding asks the
 * user through an EmailDialog and skips addresses the schedule already has. Pressing the centered
 * check icon in the HTML or Errors Only column flips that option. Each change fires a page-valid
 * event so the host wizard can react.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexGraphicsUtils;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;
import com.ixrabex.util.Str;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class NotificationPage extends SchedulePage{
    
    private static final String TITLE = "Notification";
    private static final String DESCRIPTION = "When a scheduled backup occurs, you will receive a notification email.  To not receive notifications for this schedule, remove all emails from the notification list below.";
	private static final String HELPTIP = "Configure mulitple emails to receive notifications about this schedule.  When no emails are configured, you will not receive any notifications.\n\nIf the Auto-Remove non-existing files option is checked, files which no longer exist on your computer will be removed from this schedule.  Otherwise, you will have to manually remove them.  This option defaults to unchecked/off.";
	private JTable emailTable;
    
    public NotificationPage(Schedule schedule){
        super(schedule);
    }
    
    /**
     * Opens an EmailDialog owned by the window that holds this page and returns what the dialog
     * reports; any owning window that is not a Dialog is cast to Frame, and the caller treats a
     * null result as nothing to add.
     */
    private String getEmailFromUser(){
        final Window parent = SwingUtilities.windowForComponent(this);
        EmailDialog dialog = null;
        if(parent instanceof Dialog)
            dialog = new EmailDialog((Dialog)parent);
        else
            dialog = new EmailDialog((Frame)parent);
        return dialog.getEmail();
    }
    
    /**
     * Nothing changes and no event fires when the schedule already finds the address. The empty
     * row only keeps the model's row count equal to the schedule's email count; what the cells
     * show comes from the renderer, not from these strings.
     */
    private void addEmail(final String email){
        ScheduleEmail se = schedule.getEmail(email);
        if(se == null){
            schedule.addEmail(email);
            getModel().addRow(new Object[]{"","",""});
            firePageEvent(createPageValidEvent(null));
        }
    }
    
    private void removeSelectedEmails(){
        final DefaultTableModel model = getModel();
        final int rows[] = emailTable.getSelectedRows();
        // remove from the last row down so the remaining indices stay valid
        for(int i = rows.length - 1; i >= 0; i--){
            // Each schedule entry is removed by the same index as its model row, so both lists
            // shrink in step; for selected rows {1, 3}, row 3 goes first and row 1 still names the
            // same entry afterwards.
            schedule.removeEmail(schedule.getEmail(rows[i]));
            model.removeRow(rows[i]);
        }
        // An event fires only when at least one row was selected, so pressing Remove with no
        // selection is silent.
        if(rows.length > 0)
            firePageEvent(createPageValidEvent(null));
    }
    
    /**
     * The cast holds because initComponents installs an EmailTableModel; calling this before
     * initComponents fails because emailTable is still null.
     */
    private DefaultTableModel getModel(){
        return (DefaultTableModel)emailTable.getModel();
    }
    
    protected void pageOnScreen() {
    }
    
    public String getHelpTip(final JComponent comp){
        return HELPTIP;
    }

    public String getTitle() {
        return TITLE;
    }
    
    public String getHelpTopicID(){
    	return null;
    }

    public String getDescription() {
        return DESCRIPTION;
    }
    
    /**
     * The page always reports valid, so an empty email list never blocks the wizard.
     */
    public boolean isPageValid() {
        return true;
    }

    /**
     * Builds the links, fills the model from the schedule, then creates the table, the scroll pane
     * and the grid layout; emailTable must be assigned before the renderer is created, because the
     * renderer registers itself on it.
     */
    protected void initComponents(){
        // A schedule that does not exist yet is treated as new and gets the logged-in user's
        // address as its first email.
        final boolean newSched = !schedule.exists();
        final IxrabexHyperlink addLink = new IxrabexHyperlink("Add");
        addLink.setActionCommand("add");
        final IxrabexHyperlink removeLink = new IxrabexHyperlink("Remove");
        removeLink.setEnabled(false);
        SwingUtility.setFontSize(addLink, IxrabexLookAndFeel.FONT.getSize());
        SwingUtility.setFontSize(removeLink, IxrabexLookAndFeel.FONT.getSize());
        final ActionListener aa = new ActionListener(){
            public void actionPerformed(final ActionEvent evt){
                String ac = evt.getActionCommand();
                // Only the Add link is given the "add" command, so any other event is handled as
                // Remove.
                if(!Str.isEmpty(ac) && ac.equals("add")){
                    final String email = getEmailFromUser();
                    if(email != null)
                        addEmail(email);
                }else removeSelectedEmails();
            }
        };
        addLink.addActionListener(aa);
        removeLink.addActionListener(aa);
        final JPanel pp = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        pp.add(addLink);
        pp.add(Box.createHorizontalStrut(3));
        pp.add(new JLabel("|"));
        pp.add(Box.createHorizontalStrut(3));
        pp.add(removeLink);
        pp.setBorder(new EmptyBorder(0,0,10,0));
        
        DefaultTableModel model = new EmailTableModel(this);
        // A new schedule gets one row to match the single address just added; an existing one gets
        // one row per stored email, so row r maps to schedule.getEmail(r).
        if(newSched){
            schedule.addEmail(EBK.getSession().getUser().getEmail());
            model.addRow(new Object[]{"","",""});
        }else{
            int count = schedule.getEmailCount();
            for(int i = 0; i < count; i++)
                model.addRow(new Object[]{"","",""});
        }
        
        emailTable = new JTable(model);
        // Remove is enabled only while a row is selected; adjusting events are skipped so the link
        // updates once per finished selection change.
        emailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(final ListSelectionEvent evt){
                if(!evt.getValueIsAdjusting()){
                    removeLink.setEnabled(emailTable.getSelectedRow() != -1);
                }
            }
        });
        emailTable.setOpaque(false);
        emailTable.setColumnSelectionAllowed(false);
        // new Object().getClass() is Object.class, which DefaultTableModel reports for every
        // column, so this one renderer draws all three columns.
        emailTable.setDefaultRenderer(new Object().getClass(), new EmailTableCellRenderer(this));
        emailTable.getTableHeader().setReorderingAllowed(false);
        emailTable.getTableHeader().setResizingAllowed(false);
        emailTable.setShowGrid(false);
        emailTable.setRowHeight(22);
        emailTable.getTableHeader().setFont(IxrabexLookAndFeel.FONT);
        
        final TableColumnModel colModel = emailTable.getColumnModel();
        colModel.setColumnMargin(0);
        // The two flag columns are fixed at 60 pixels, which leaves the rest of the width to the
        // address column.
        colModel.getColumn(1).setMinWidth(60);
        colModel.getColumn(1).setMaxWidth(60);
        colModel.getColumn(2).setMinWidth(60);
        colModel.getColumn(2).setMaxWidth(60);
        
        JCheckBox oop = new JCheckBox("Auto-Remove files from this schedule that no longer exist.");
        if(newSched){
            oop.setSelected(false);
            schedule.setAutoRemove(false);
        }else{
            oop.setSelected(false);
        }
        
        // The horizontal lines are painted after the default painting so it does not cover them;
        // the non-opaque table and viewport let this painting show behind the rows.
        final JScrollPane scrollPane = new JScrollPane(emailTable){
            public void paintComponent(final Graphics g){
                super.paintComponent(g);
                IxrabexGraphicsUtils.paintHorizontalLines(g, this);
            }
        };
        SwingUtility.setScrollPaneValues(scrollPane);
        scrollPane.setBackground(Color.white);
        scrollPane.getViewport().setOpaque(false);
        // A width of 1 leaves the width to the horizontal fill set below, while the height asks
        // for 100 pixels.
        scrollPane.setPreferredSize(new Dimension(1, 100));
        
        TableBuilder builder = new TableBuilder(4, 1, this);
        builder.setColumnSpacing(0);
        builder.setRowSpacing(0);
        builder.add(new JLabel("The following email(s) will receive notifications:"));
        // The builder's shared constraints change between adds: the scroll pane stretches across,
        // the link panel keeps its own size and sits at the right, and the anchor is then set back
        // to west.
        builder.constraints.fill = GridBagConstraints.HORIZONTAL;
        builder.add(scrollPane);
        builder.constraints.fill = GridBagConstraints.NONE;
        builder.constraints.anchor = GridBagConstraints.EAST;
        builder.add(pp);
        builder.constraints.anchor = GridBagConstraints.WEST;
        builder.build();
    }
    
    /**
     * A three-column model that starts with no rows and never lets a cell be edited, so a click
     * never starts an editor; the renderer's mouse listener does the toggling.
     */
    private static class EmailTableModel extends DefaultTableModel{
        private final NotificationPage page;
        private EmailTableModel(final NotificationPage page){
            super(new Object[]{"Email Address", "HTML", "Errors Only"}, 0);
            this.page = page;
        }
        
        public boolean isCellEditable(final int r, final int c){return false;}
    }
    
    /**
     * Draws every cell from the schedule rather than from the model value, and listens for mouse
     * presses on the table to toggle the flag columns.
     */
    private static class EmailTableCellRenderer extends DefaultTableCellRenderer implements MouseListener{
        private Icon emailIcon;
        private Icon checkIcon;
        private Icon selectedCheckIcon;
        private Rectangle checkRect;
        private final NotificationPage page;

        private EmailTableCellRenderer(final NotificationPage page){
            this.page = page;
            // This translucent gray shows only on selected rows, because opacity is switched for
            // each cell in getTableCellRendererComponent.
            setBackground(new Color(142,142,142,50));
            setOpaque(false);
            
            emailIcon = EBKIcons.get("email.png");
            
            checkIcon = UIManager.getIcon("TreeCheckBox.icon");
            selectedCheckIcon = UIManager.getIcon("TreeCheckBox.selectedIcon");
            setHorizontalAlignment(SwingUtilities.LEFT);
            setVerticalAlignment(SwingUtilities.CENTER);
            // Registering here ties the mouse handling to the renderer's lifetime, so the table
            // must already exist when the renderer is built.
            page.emailTable.addMouseListener(this);
            checkRect = new Rectangle(0, 0, checkIcon.getIconWidth(), checkIcon.getIconHeight());
        }
        
        /**
         * The value argument is ignored; row r selects the schedule email. One component is reused
         * for every cell, so icon, text, alignment and opacity are all set again on every call.
         */
        public Component getTableCellRendererComponent(final JTable t, Object value, final boolean sel, final boolean foc, final int r, final int c){
            ScheduleEmail se = page.schedule.getEmail(r);
            if(c == 0){
                setIcon(emailIcon);
                setText(se.getEmail());
                setHorizontalAlignment(LEFT);
            }else{
                boolean b = false;
                if(c == 1)
                    b = se.isHTMLFormat();
                else
                    b = se.isErrorsOnly();
                setText(null);
                setIcon(b == true ? selectedCheckIcon : checkIcon);
                setHorizontalAlignment(CENTER);
            }
            // Opacity follows selection, so the gray background paints only behind selected rows.
            setOpaque(sel);
            return this;
        }
        
        /**
         * Presses in the address column (0) or outside any column (-1) are ignored, as are presses
         * below the last row.
         */
        public void mousePressed(final MouseEvent evt){
            Point p = evt.getPoint();
            int c = page.emailTable.columnAtPoint(p);
            if(c <= 0) return;
            int r = page.emailTable.rowAtPoint(p);
            if(r == -1) return;
            final Rectangle cellBounds = page.emailTable.getCellRect(r, c, true);
            
            // Centers the icon-sized hit box in the cell; for a cell at x 200, width 60 and an
            // icon width of 16, x becomes 200 + (30 - 8) = 222, so the box spans 222 to 237.
            checkRect.x = cellBounds.x + (cellBounds.width/2 - checkRect.width/2);
            checkRect.y = cellBounds.y + (cellBounds.height/2 - checkRect.height/2);
            
            if(checkRect.contains(p)){
                ScheduleEmail se = page.schedule.getEmail(r);
                if(c == 1)
                    se.setHTMLFormat(!se.isHTMLFormat());
                else
                    se.setErrorsOnly(!se.isErrorsOnly());
                // Only the toggled cell is repainted, and the mouse event is passed on with the
                // page-valid event.
                page.emailTable.repaint(cellBounds);
                page.firePageEvent(page.createPageValidEvent(evt));
            }
        }
        public void mouseClicked(final MouseEvent evt){}
        public void mouseReleased(final MouseEvent evt){}
        public void mouseEntered(final MouseEvent evt){}
        public void mouseExited(final MouseEvent evt){}
    }
}
