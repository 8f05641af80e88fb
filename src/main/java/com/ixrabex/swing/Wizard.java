/*
 * Builds a step-by-step wizard panel: a west tab pane with the numbered step list and a help area,
 * the current page in the center under its subtitle and description, and Back/Next/Cancel buttons
 * at the bottom. The single stepIndex picks the current WizardStep; navigate swaps that step's
 * page into centerPane and pageShown then refreshes the buttons and help tip. The wizard listens
 * to every page but reacts only to events from the current one. pageShown also runs when the
 * owning window is shown, through a listener attached in addNotify. On the last step Next becomes
 * Finish and calls the finish listener instead of moving on, while Cancel disposes the enclosing
 * window.
 */
package com.ixrabex.swing;

import com.ixrabex.swing.plaf.ixrabex.IxrabexImageResource;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Wizards guide the user through step-by-step operations that are required by a
 * task. Each wizard step (page) must be validated successfully before
 * proceeding to the next step.
 * 
 * Pages notify the wizard through {@link PageListener#pageUpdated(PageEvent)}
 * when their help tip or their validity changes.
 */

public class Wizard extends JPanel implements PageListener {

	public static final String NEXT = "Next";
	public static final String BACK = "Back";
	public static final String CANCEL = "Cancel";
	public static final String wizardWandIconName = "wizard_wand.png";
	public static final String wizardNextIconName = "wizard_next.gif";
	public static final String wizardBackIconName = "wizard_back.gif";
	public final static int DESC_INPUT_SPACING = 15;
	public final static int WEST_REGION_WIDTH = 165;
	private static final String HELP_TITLE = "Help";
	private static final String STEPS_TITLE = "Steps";
	private static final Border NORTH_PANE_BORDER = new EmptyBorder(0, 0, 15, 0);

	private JPanel northPane;
	private int stepIndex;
	private WizardStep[] steps;
	private JTextArea helpTipTextArea;
	private JPanel centerPane;
	private JLabel subTitleLabel;
	private JButton nextButton;
	private JButton backButton;
	private JButton cancelButton;
	private JTextArea descTextArea;
	private ActionListener finishListener;
	private Window parentWindow;
	private ComponentListener parentWindowListener;

	/**
	 * pages must hold at least one element, because initComponents shows steps[0] at once and an
	 * empty array fails with ArrayIndexOutOfBoundsException.
	 */
	public Wizard(Page[] pages) {
		super(new BorderLayout());
		steps = new WizardStep[pages.length];
		for (int i = 0; i < steps.length; i++) {
			// Step labels are 1-based, so pages[0] is listed as "1.".
			steps[i] = new WizardStep(i + 1, pages[i]);
			// Registration lets pageUpdated receive help-tip and validity changes from every page.
			// Events from pages that are not current are dropped there.
			pages[i].addPageListener(this);
		}
		initComponents();
		setPreferredSize(new Dimension(515, 320));
	}

	/**
	 * Sets the listener whose method <code>#actionPerformed()</code> is called
	 * when the Finish button on the last page is pressed.
	 */
	public void setFinishActionListener(ActionListener listener) {
		this.finishListener = listener;
	}

	protected void paintComponent(Graphics gr) {
		super.paintComponent(gr);
	}

	/**
	 * Has no bounds check of its own. The button handler sends the last-step Next to the finish
	 * listener, and setButtons disables Back at index 0, so stepIndex stays within the steps
	 * array.
	 */
	private void navigate(boolean next) {
		// The old page has to be removed before stepIndex changes, because getCurrentPage reads
		// the index.
		centerPane.remove(getCurrentPage());
		steps[stepIndex].setSelected(false);
		stepIndex = next ? ++stepIndex : --stepIndex;
		addCenterPane();
		pageShown();
		// The component tree has changed, so the layout must be redone and repainted or the new
		// page does not appear.
		centerPane.revalidate();
		centerPane.repaint();
	}

	/**
	 * Reads the page's validity and help tip afresh each time it is shown. This makes up for any
	 * updates the page sent while it was not current.
	 */
	final void pageShown() {
		Page page = getCurrentPage();
		page.pageShown();
		setButtons(page.isPageValid());
		setHelpTip(page.getHelpTip(null));
	}

	/**
	 * Only Next follows the active flag; Back is enabled whenever stepIndex > 0. For example, with
	 * 3 steps at stepIndex 2, Next reads "Finish" without an icon and Back is enabled.
	 */
	protected void setButtons(boolean active) {
		if (stepIndex == steps.length - 1) {
			nextButton.setText("Finish");
			nextButton.setIcon(null);
		} else {
			nextButton.setText(NEXT);
			nextButton.setIcon(IxrabexImageResource.get(wizardNextIconName));
		}
		nextButton.setEnabled(active);
		backButton.setEnabled(stepIndex > 0);
	}

	protected void setHelpTip(String helpTip) {
		// When Str.isEmpty reports the tip as empty, a fixed fallback text is shown instead.
		if (Str.isEmpty(helpTip)) {
			helpTip = "Help is not provided for this item";
		}
		helpTipTextArea.setText(helpTip);
	}

	/**
	 * The given notification states have changed.
	 */

	public void pageUpdated(PageEvent event) {
		if (event.getSource() != getCurrentPage()) {
			return;
		}
		// Type 1 carries the help tip as a String and type 2 carries validity as a Boolean. Other
		// types are ignored.
		switch (event.getType()) {
		case 1:
			// help tip changed
			setHelpTip((String) event.getValue());
			break;
		case 2:
			// page validity changed
			setButtons((Boolean) event.getValue() == Boolean.TRUE);
			break;
		default:
			break;
		}
	}

	private void addCenterPane() {
		Page page = getCurrentPage();
		steps[stepIndex].setSelected(true);
		centerPane.add(page, BorderLayout.CENTER);
		subTitleLabel.setText(page.getSubTitle());
		String description = page.getDescription();
		// An empty description is hidden as well as cleared, so its text area and bottom border
		// take no space above the page.
		if (Str.isEmpty(description)) {
			descTextArea.setVisible(false);
			descTextArea.setText(null);
		} else {
			descTextArea.setText(description);
			descTextArea.setVisible(true);
		}
	}

	/*
	 * Fire pageShown when visible.
	 */

	public void addNotify() {
		// The window is only reachable once the panel sits in a hierarchy. The listener is kept in
		// a field so removeNotify can detach the same instance.
		parentWindow = SwingUtilities.windowForComponent(this);
		if (parentWindow != null) {
			parentWindow.addComponentListener(parentWindowListener = new ComponentAdapter() {
				public void componentShown(ComponentEvent e) {
					pageShown();
				}
			});
		}

		super.addNotify();
	}

	public void removeNotify() {
		// Without this, a window that outlives the wizard would keep calling pageShown on it.
		if (parentWindow != null) {
			parentWindow.removeComponentListener(parentWindowListener);
		}
		super.removeNotify();
	}

	public Page getCurrentPage() {
		return steps[stepIndex].page;
	}

	/**
	 * The west and center panes create helpTipTextArea, subTitleLabel and descTextArea, which
	 * addCenterPane and pageShown use, so they must be built first. Button state and help tip are
	 * first set by pageShown when the window is shown.
	 */
	private void initComponents() {
		add(createWestPane(), BorderLayout.WEST);
		add(createCenterPane(), BorderLayout.CENTER);
		add(createSouthPane(), BorderLayout.SOUTH);
		stepIndex = 0;
		addCenterPane();
	}

	/*
	 * Subtitle and description at the NORTH of the CENTER (page content) pane.
	 * They need some spacing from other components on the page.
	 */

	private JPanel createCenterPane() {
		// The subtitle sits above the description with a 5-pixel gap. addCenterPane later puts the
		// page itself at CENTER.
		northPane = new JPanel(new BorderLayout(0, 5));
		this.subTitleLabel = createTitleLabel("");
		this.descTextArea = ComponentFactory.createDisplayTextArea();
		this.descTextArea.setBorder(NORTH_PANE_BORDER);
		this.descTextArea.setVisible(false);
		this.northPane = new JPanel(new BorderLayout(0, 5));
		this.northPane.add(this.subTitleLabel, BorderLayout.NORTH);
		this.northPane.add(this.descTextArea, BorderLayout.CENTER);

		centerPane = new JPanel(new BorderLayout(0, 0));
		centerPane.setOpaque(true);
		centerPane.add(northPane, BorderLayout.NORTH);
		centerPane.setBorder(new EmptyBorder(5, 5, 25, 5));
		return centerPane;
	}

	private JPanel createSouthPane() {
		JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 3, 5));

		nextButton = new JButton("Next", IxrabexImageResource.get(wizardNextIconName));
		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);
		backButton = new JButton("Back", IxrabexImageResource.get(wizardBackIconName));
		cancelButton = new JButton("Cancel");
		// A single handler serves all three buttons and tells them apart by event source.
		WizardButtonActionHandler actionHandler = new WizardButtonActionHandler();
		nextButton.addActionListener(actionHandler);
		backButton.addActionListener(actionHandler);
		cancelButton.addActionListener(actionHandler);
		buttonBar.add(backButton);
		buttonBar.add(nextButton);
		buttonBar.add(Box.createHorizontalStrut(5));
		buttonBar.add(cancelButton);

		JPanel commandOutputPanel = new JPanel(new BorderLayout(0, 0));
		commandOutputPanel.add(new JSeparator(), BorderLayout.NORTH);
		commandOutputPanel.add(buttonBar, BorderLayout.CENTER);
		return commandOutputPanel;
	}

	private Container createWestPane() {
		JPanel panelPane2Content = createTab(STEPS_TITLE);
		JScrollPane panelPanes1 = ComponentFactory.createScrollPane(createStepListPane());
		panelPanes1.setOpaque(false);
		panelPanes1.getViewport().setOpaque(false);
		panelPanes1.setBorder(null);
		panelPanes1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelPane2Content.add(panelPanes1, BorderLayout.CENTER);

		JPanel panelPane3Content = createTab(HELP_TITLE);
		helpTipTextArea = ComponentFactory.createDisplayTextArea();
		helpTipTextArea.setMargin(new Insets(5, 0, 0, 0));
		panelPane3Content.add(helpTipTextArea, BorderLayout.CENTER);

		final JTabbedPane panelPanes = new JTabbedPane(JTabbedPane.BOTTOM);
		panelPanes.setOpaque(true);
		// The height of 1 is a placeholder, because BorderLayout.WEST uses only the preferred
		// width (165) and stretches the height.
		panelPanes.setPreferredSize(new Dimension(WEST_REGION_WIDTH, 1));
		panelPanes.addTab(STEPS_TITLE, panelPane2Content);
		panelPanes.addTab(HELP_TITLE, panelPane3Content);
		panelPanes.setDoubleBuffered(true);
		panelPanes.setBorder(new EmptyBorder(0, 0, 4, 0));
		return panelPanes;
	}

	private JPanel createTab(String title) {
		JPanel pane = new IxrabexStripedPanel(new BorderLayout());
		pane.setBorder(null);

		pane.setPreferredSize(new Dimension(WEST_REGION_WIDTH, 1));
		pane.setBorder(new EmptyBorder(1, 5, 5, 5));
		JLabel label = createTitleLabel(title);
		pane.add(label, BorderLayout.NORTH);
		return pane;
	}

	private JPanel createStepListPane() {
		TableBuilder builder = new TableBuilder(steps.length);
		builder.setRowSpacing(0);
		// Fill and weightx stretch each step row across the full list width.
		builder.constraints.fill = GridBagConstraints.HORIZONTAL;
		builder.constraints.weightx = 1.0;
		for (int i = 0; i < steps.length; i++) {
			builder.add(steps[i]);
		}
		JPanel stepPane = (JPanel) builder.build();
		stepPane.setOpaque(false);
		stepPane.setBorder(new EmptyBorder(5, 0, 0, 0));
		return stepPane;
	}

	public static class TitleBorder extends AbstractBorder {
		/**
		 * Draws a one-pixel black line on the bottom row, within the 3-pixel bottom inset from
		 * getBorderInsets.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
			g.setColor(Color.black);

			g.drawLine(x, h - 1, w, h - 1);
		}

		/**
		 * Reinitializes the <code>insets</code> parameter with this
		 * Border's current Insets.
		 * 
		 * @param c
		 *            the component for which this border insets value
		 *            applies
		 * @param insets
		 *            the <code>Insets</code> object to be reinitialized
		 * @return the <code>insets</code> object
		 */
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.bottom = 3;
			insets.right = 0;
			insets.left = 0;
			insets.top = 0;
			return insets;
		}

		/**
		 * Returns a new instance of Insets initialized to this
		 * Border's current Insets.
		 * 
		 * @param c
		 *            the component for which this border insets value
		 *            applies
		 * @return the newly created <code>Insets</code> object
		 */
		public Insets getBorderInsets(Component c) {
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

	}

	private JLabel createTitleLabel(String title) {
		JLabel label = new JLabel(title);
		// The icon is chosen by matching the text against the two tab titles. The subtitle label
		// starts with "" and gets none.
		if (label.getText().equals(STEPS_TITLE)) {
			label.setIcon(IxrabexImageResource.get(wizardWandIconName));
		} else if (label.getText().equals(HELP_TITLE)) {
			label.setIcon(IxrabexImageResource.get("help.png"));
		}
		label.setBorder(new TitleBorder());
		SwingUtility.setFontBold(label);
		return label;
	}

	private class WizardButtonActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			// The checks run in order: Cancel first, then Next on the last step (Finish), and
			// otherwise navigation, where Back maps to navigate(false).
			if (source == cancelButton) {
				Window window = SwingUtilities.windowForComponent(Wizard.this);
				if (window != null) {
					window.dispose();
				}
			} else if (source == nextButton && stepIndex == steps.length - 1) {
				if (finishListener != null) {
					finishListener.actionPerformed(e);
				}
			} else {
				navigate(source == nextButton);
			}
		}
	}

	/**
	 * 
	 * Provides a "step" in the {@link Wizard}
	 */
	private final static class WizardStep extends JPanel {
		private static final Color WIZSTEP_BACKGROUND = new Color(244, 244, 244);
		private static final Border WIZSTEP_BORDER = new EmptyBorder(2, 2, 2, 1);
		private static final Border WIZSTEP_SELECTIONBORDER = new CompoundBorder(new LineBorder(new Color(208, 208, 208)),
				new EmptyBorder(1, 1, 1, 0));
		private Page page;

		private WizardStep(int stepIndex, Page page) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			this.page = page;
			init(stepIndex);
			setBackground(WIZSTEP_BACKGROUND);
			setSelected(false);
		}

		/**
		 * The background gray shows only while the step is selected and opaque. Both borders give
		 * insets of 2,2,2,1 (a 1-pixel line plus 1,1,1,0), so the label does not shift when the
		 * selection changes.
		 */
		private void setSelected(boolean selected) {
			setOpaque(selected);
			setBorder(selected ? WIZSTEP_SELECTIONBORDER : WIZSTEP_BORDER);
		}

		private void init(int stepIndex) {
			add(new JLabel(stepIndex + "."));
			add(Box.createHorizontalStrut(5));
			add(new JLabel(page.getTitle()));
		}
	}
}
