/*
 * Edits the schedule's list of notification addresses on a wizard page, with per-address HTML and
 * errors-only flags. The table rows hold only empty strings: the renderer fetches the real
 * ScheduleEmail by row index from the schedule, so every add or remove on the schedule is matched
 * by exactly one addRow or removeRow at the same position. The Add and Remove links share one
 * listener that dispatches on the action command. The cell renderer also listens for mouse presses
 * and flips a flag when the press lands on a checkbox icon. Each change fires a page-valid event.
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
import java.awt.Graphics;
import java.awt.GridBagConstraints;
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

public class NotificationPage extends SchedulePage
{
	private static final String TITLE = "Notification";
	private static final String DESCRIPTION = "When a scheduled backup occurs, you will receive a notification email.  To not receive notifications for this schedule, remove all emails from the notification list below.";
	private static final String HELPTIP = "Configure mulitple emails to receive notifications about this schedule.  When no emails are configured, you will not receive any notifications.\n\nIf the Auto-Remove non-existing files option is checked, files which no longer exist on your computer will be removed from this schedule.  Otherwise, you will have to manually remove them.  This option defaults to unchecked/off.";

	/**
	 * Created in initComponents, so getModel and the add and remove helpers only work after that
	 * has run.
	 */
	private JTable emailTable;

	public NotificationPage(Schedule schedule)
	{
		super(schedule);
	}

	/**
	 * The dialog's owner is the enclosing window, so the dialog is parented to a Dialog or a
	 * Frame. The result is passed through unchanged, and the Add handler ignores null.
	 */
	private String getEmailFromUser()
	{
		Window window = SwingUtilities.windowForComponent(this);
		EmailDialog dialog;

		if (window instanceof Dialog)
		{
			dialog = new EmailDialog((Dialog)window);
		}
		else
		{
			dialog = new EmailDialog((Frame)window);
		}

		return dialog.getEmail();
	}

	private void addEmail(String email)
	{
		// An address the schedule already returns for this string is ignored silently, with no row
		// added and no event fired.
		if (schedule.getEmail(email) == null)
		{
			schedule.addEmail(email);
			// Appends a placeholder row to match the newly added schedule entry; the renderer
			// draws its contents from the schedule.
			getModel().addRow(new Object[]{"", "", ""});
			firePageEvent(createPageValidEvent(null));
		}
	}

	private void removeSelectedEmails()
	{
		DefaultTableModel model = getModel();
		int selectedRows[] = emailTable.getSelectedRows();

		// remove from the highest index down so earlier removals don't shift later ones
		for (int i = selectedRows.length - 1; i >= 0; i--)
		{
			// Removing the same index from the schedule and the model keeps the two aligned. For
			// selection {1, 3}, index 3 goes first, so index 1 still points at the same entry.
			schedule.removeEmail(schedule.getEmail(selectedRows[i]));
			model.removeRow(selectedRows[i]);
		}

		// No event is fired when nothing was selected.
		if (selectedRows.length > 0)
		{
			firePageEvent(createPageValidEvent(null));
		}
	}

	private DefaultTableModel getModel()
	{
		return (DefaultTableModel)emailTable.getModel();
	}

	protected void pageOnScreen()
	{
	}

	public String getHelpTip(JComponent component)
	{
		return HELPTIP;
	}

	public String getTitle()
	{
		return TITLE;
	}

	public String getHelpTopicID()
	{
		return null;
	}

	public String getDescription()
	{
		return DESCRIPTION;
	}

	/**
	 * Always valid, because an empty list simply means no notifications are sent.
	 */
	public boolean isPageValid()
	{
		return true;
	}

	protected void initComponents()
	{
		// Read before the session user's address is added, so it reflects whether the schedule
		// existed when the page was built.
		final boolean newSchedule = !schedule.exists();
		IxrabexHyperlink add = new IxrabexHyperlink("Add");
		// The shared listener treats any command other than "add" as Remove, so only this link
		// needs an explicit command.
		add.setActionCommand("add");

		final IxrabexHyperlink remove = new IxrabexHyperlink("Remove");
		// Enabled later by the selection listener, once a row is selected.
		remove.setEnabled(false);

		SwingUtility.setFontSize(add, IxrabexLookAndFeel.FONT.getSize());
		SwingUtility.setFontSize(remove, IxrabexLookAndFeel.FONT.getSize());

		ActionListener al = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String command = e.getActionCommand();

				if (!Str.isEmpty(command) && command.equals("add"))
				{
					String email = getEmailFromUser();

					if (email != null)
					{
						addEmail(email);
					}
				}
				else
				{
					removeSelectedEmails();
				}
			}
		};

		add.addActionListener(al);
		remove.addActionListener(al);

		JPanel sharePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		sharePanel.add(add);
		sharePanel.add(Box.createHorizontalStrut(3));
		sharePanel.add(new JLabel("|"));
		sharePanel.add(Box.createHorizontalStrut(3));
		sharePanel.add(remove);

		sharePanel.setBorder(new EmptyBorder(0, 0, 10, 0));

		DefaultTableModel emailModel = new EmailTableModel();

		// A new schedule is seeded with the logged-in user's address and one matching row. An
		// existing schedule gets one row for each stored address.
		if (newSchedule)
		{
			schedule.addEmail(EBK.getSession().getUser().getEmail());
			emailModel.addRow(new Object[]{"", "", ""});
		}
		else
		{
			int len = schedule.getEmailCount();

			for (int i = 0; i < len; i++)
			{
				emailModel.addRow(new Object[]{"", "", ""});
			}
		}

		emailTable = new JTable(emailModel);
		emailTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Waits until the selection stops adjusting, so the Remove link is not toggled
				// repeatedly during a drag.
				if (!e.getValueIsAdjusting())
				{
					remove.setEnabled(emailTable.getSelectedRow() != -1);
				}
			}
		});

		emailTable.setOpaque(false);
		emailTable.setColumnSelectionAllowed(false);
		// The key is Object.class, which DefaultTableModel reports for every column, so this
		// renderer draws all three columns.
		emailTable.setDefaultRenderer(new Object().getClass(), new EmailTableCellRenderer());
		emailTable.getTableHeader().setReorderingAllowed(false);
		emailTable.getTableHeader().setResizingAllowed(false);
		emailTable.setShowGrid(false);
		emailTable.setRowHeight(22);
		emailTable.getTableHeader().setFont(IxrabexLookAndFeel.FONT);

		TableColumnModel columnModel = emailTable.getColumnModel();
		columnModel.setColumnMargin(0);
		// The two flag columns are fixed at 60 pixels each, and the address column takes the
		// remaining width.
		columnModel.getColumn(1).setMinWidth(60);
		columnModel.getColumn(1).setMaxWidth(60);
		columnModel.getColumn(2).setMinWidth(60);
		columnModel.getColumn(2).setMaxWidth(60);

		final JCheckBox autoRemoveCheckBox = new JCheckBox("Auto-Remove files from this schedule that no longer exist.");

		if (newSchedule)
		{
			autoRemoveCheckBox.setSelected(false);
			schedule.setAutoRemove(false);
		}
		else
		{
			autoRemoveCheckBox.setSelected(false);
		}

		JScrollPane pane = new JScrollPane(emailTable)
		{
			// The grid is turned off, so horizontal lines are painted over the pane after its
			// normal painting.
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				IxrabexGraphicsUtils.paintHorizontalLines(g, this);
			}
		};

		SwingUtility.setScrollPaneValues(pane);
		pane.setBackground(Color.white);
		// With both the viewport and the table non-opaque, the pane's white background shows
		// behind the rows.
		pane.getViewport().setOpaque(false);
		// The width of 1 is only a placeholder, because the HORIZONTAL fill below stretches the
		// pane. The height fixes the list at 100 pixels.
		pane.setPreferredSize(new Dimension(1, 100));

		TableBuilder builder = new TableBuilder(4, 1, this);
		builder.setColumnSpacing(0);
		builder.setRowSpacing(0);

		builder.add(new JLabel("The following email(s) will receive notifications:"));
		// The shared constraints are changed before each add and reset afterwards, so only the
		// scroll pane stretches and only the link panel is placed to the right.
		builder.constraints.fill = GridBagConstraints.HORIZONTAL;
		builder.add(pane);
		builder.constraints.fill = GridBagConstraints.NONE;
		builder.constraints.anchor = GridBagConstraints.EAST;
		builder.add(sharePanel);
		builder.constraints.anchor = GridBagConstraints.WEST;
		builder.build();
	}

	/**
	 * Has three columns and no rows at first. No cell is editable, so clicks reach the renderer's
	 * mouse listener instead of a cell editor.
	 */
	private class EmailTableModel extends DefaultTableModel
	{
		private EmailTableModel()
		{
			super(new Object[]{"Email Address", "HTML", "Errors Only"}, 0);
		}

		public boolean isCellEditable(int row, int column)
		{
			return false;
		}
	}

	/**
	 * A single instance draws every cell and also handles presses on the table, toggling the flag
	 * under the pointer.
	 */
	private class EmailTableCellRenderer extends DefaultTableCellRenderer implements MouseListener
	{
		private Icon emailIcon;
		private Icon checkIcon;
		private Icon selectedCheckIcon;

		private Rectangle checkRect;

		private EmailTableCellRenderer()
		{
			// The translucent grey appears only while the renderer is opaque, which happens for
			// selected rows (see setOpaque(s) below).
			setBackground(new Color(142, 142, 142, 50));
			setOpaque(false);

			emailIcon = EBKIcons.get("email.png");
			checkIcon = UIManager.getIcon("TreeCheckBox.icon");
			selectedCheckIcon = UIManager.getIcon("TreeCheckBox.selectedIcon");

			setHorizontalAlignment(LEFT);
			setVerticalAlignment(CENTER);

			// Relies on emailTable already being assigned, which holds because the renderer is
			// built after the table.
			emailTable.addMouseListener(this);

			// Only the size is fixed here; its position is recomputed for the target cell on every
			// press.
			checkRect = new Rectangle(0, 0, checkIcon.getIconWidth(), checkIcon.getIconHeight());
		}

		public Component getTableCellRendererComponent(JTable t, Object value, boolean s, boolean f, int row, int col)
		{
			boolean b;
			// The row index is the schedule's email index, which is why the model rows must stay
			// aligned with the schedule.
			ScheduleEmail schedEmail = schedule.getEmail(row);

			if (col == 0)
			{
				setIcon(emailIcon);
				setText(schedEmail.getEmail());
				setHorizontalAlignment(LEFT);
			}
			else
			{
				// Column 1 shows the HTML flag and column 2 shows errors-only, each as a checked
				// or unchecked icon.
				b = (col == 1 ? schedEmail.isHTMLFormat() : schedEmail.isErrorsOnly());
				setText(null);
				setIcon(b ? selectedCheckIcon : checkIcon);
				setHorizontalAlignment(CENTER);
			}

			setOpaque(s);

			return this;
		}

		public void mouseClicked(MouseEvent event)
		{
		}

		/**
		 * Flags toggle on press rather than on click, so a press followed by a drag still counts.
		 */
		public void mousePressed(MouseEvent event)
		{
			Point point = event.getPoint();
			int column = emailTable.columnAtPoint(point);

			// Column 0, the address, and -1, outside any column, never toggle anything.
			if (column <= 0)
			{
				return;
			}

			int row = emailTable.rowAtPoint(point);

			if (row == -1)
			{
				return;
			}

			Rectangle cellRect = emailTable.getCellRect(row, column, true);

			// Centres the icon box in the cell, as the CENTER alignment draws it. For a cell at
			// x=200, 60 wide, with a 16-pixel icon, x is 200 + 30 - 8 = 222, so presses at 222–237
			// hit the box.
			checkRect.x = cellRect.x + ((cellRect.width / 2) - (checkRect.width / 2));
			checkRect.y = cellRect.y + ((cellRect.height / 2) - (checkRect.height / 2));

			if (checkRect.contains(point))
			{
				ScheduleEmail schedEmail = schedule.getEmail(row);

				if (column == 1)
				{
					schedEmail.setHTMLFormat(!schedEmail.isHTMLFormat());
				}
				else
				{
					schedEmail.setErrorsOnly(!schedEmail.isErrorsOnly());
				}

				// Only the changed cell is repainted.
				emailTable.repaint(cellRect);

				firePageEvent(createPageValidEvent(event));
			}
		}

		public void mouseReleased(MouseEvent event)
		{
		}

		public void mouseEntered(MouseEvent event)
		{
		}

		public void mouseExited(MouseEvent event)
		{
		}
	}
}
