/*
 * A standalone window for estimating backup storage: the user ticks files and folders in a
 * check-box tree rooted at the file system, then asks for a size calculation. The menu bar and
 * tool bar are built from the same inner action classes: Calculate, Refresh, Exit and Help.
 * Calculate opens StorageCalculatorDialog on the tree's checked nodes. Refresh replaces the tree's
 * root with a freshly built one. Exit, like closing the window, ends the whole JVM. Help shows a
 * single help dialog that is created on first use and shared through a static field.
 */
package com.ixrabex.ebk;

import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.ToolBarSeparator;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.IxrabexTreeModel;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** 
 * This frame allows calculation of the amount of backup storage capacity a 
 * company will require for backups.  The user checks files/folders to include
 * in the calculation and EBK does the rest.
 */
public class StorageCalculatorFrame extends JFrame {

    /**
     * This is static and filled lazily by HelpAction, so every frame reuses the first dialog,
     * which stays owned by the frame that created it.
     */
    private static EBKDialog helpDialog;

    /**
     * Holds this frame so that inner and anonymous classes can pass it as the owner of dialogs and
     * windows.
     */
    private JFrame thisFrame;
    private CheckBoxTree tree;

    public StorageCalculatorFrame() {
        super(Brand.NAME+" Backup Storage Calculator");
        this.setIconImage(EBKIcons.get("app_logo.png").getImage());
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The About listener reads thisFrame only when clicked, so building the menu before
        // thisFrame is assigned does not leave it with a null owner.
        this.setJMenuBar(createMenuBar());

        thisFrame = this;
        // The tree is built from the shell's root node, with entries filtered by the file filter
        // from ObjectFilterFactory.
        IxrabexTreeModel model = new IxrabexTreeModel(new FileTreeNode(Shell.getRoot()), ObjectFilterFactory.createFileFilter());
        tree = new CheckBoxTree(model);
        JPanel formPanel = new JPanel(new BorderLayout(0, 0));
        formPanel.add(new JLabel("Check the files/folders to calculate"), BorderLayout.NORTH);
        formPanel.add(ComponentFactory.createScrollPane(tree), BorderLayout.CENTER);
        formPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        JPanel base = (JPanel)this.getContentPane();
        base.add(createToolBar(), BorderLayout.NORTH);
        base.add(formPanel, BorderLayout.CENTER);
        base.add(createButtonPane(), BorderLayout.SOUTH);

        this.setSize(510, 350);
        SwingUtility.centerComponent(this);
    }

    /** 
     * Creates the panel with the button to calculate the storage size of the
     * checked items.
     */
    private JPanel createButtonPane() {
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(new JSeparator(), BorderLayout.NORTH);

        JPanel flowPanel = new JPanel();
        JButton calculateButton = new JButton(new CalculateAction());
        // The icon the action supplies is removed, so this bottom button shows text only, while
        // the menu and tool bar keep it.
        calculateButton.setIcon(null);
        flowPanel.add(calculateButton);
        buttonPanel.add(flowPanel, BorderLayout.CENTER);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        return buttonPanel;
    }

    /** Creates the menu bar. */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new JMenuItem(new ExitAction()));
        menuBar.add(fileMenu);

        JMenu toolsMenu = new JMenu("Tools");
        // Each menu item and tool bar button gets its own action instance, so these instances
        // share no enabled state or properties.
        toolsMenu.add(new JMenuItem(new RefreshAction()));
        toolsMenu.add(new JMenuItem(new CalculateAction()));
        menuBar.add(toolsMenu);

        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(new JMenuItem(new HelpAction()));
        helpMenu.addSeparator();
        JMenuItem about = new JMenuItem("About");
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                EBKAboutWindow daddy = new EBKAboutWindow(thisFrame);
                daddy.setVisible(true);
            }
        });
        helpMenu.add(about);
        menuBar.add(helpMenu);

        return menuBar;
    }

    /** Creates the tool bar. */
    private JPanel createToolBar() {
        // The tool bar draws a two-line bottom edge: a dark line one row above the bottom and a
        // light line on the last row. For a height of 30, these are at y=28 and y=29.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
            final Color color = new Color(116, 121, 136);
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                int width = this.getWidth() - 1;
                int height = this.getHeight() - 1;
                g.setColor(color);
                g.drawLine(0, height-1, width, height-1);
                g.setColor(IxrabexColor.whiteBlue);
                g.drawLine(0, height, width, height);
            }
        };
        panel.add(new ToolBarButton(new ExitAction()));
        panel.add(new ToolBarSeparator());
        panel.add(new ToolBarButton(new RefreshAction()));
        panel.add(new ToolBarButton(new CalculateAction()));
        panel.add(new ToolBarSeparator());
        panel.add(new ToolBarButton(new HelpAction()));

        Dimension dimension = panel.getPreferredSize();
        // The two extra pixels of preferred height leave room for the painted edge lines below the
        // buttons.
        dimension.height += 2;
        panel.setPreferredSize(dimension);

        return panel;
    }

    /** Calculates the storage requirements of the checked items. */
    private class CalculateAction extends AbstractAction {
        private CalculateAction() {
            super("Calculate", EBKIcons.get("calculator.png"));
        }

        public void actionPerformed(ActionEvent event) {
            // The checked nodes are read at click time, so the dialog reflects the tree's current
            // check marks.
            new StorageCalculatorDialog(thisFrame, tree.getCheckedNodes()).setVisible(true);
        }
    }

    /** Refreshes the local file system. */
    private class RefreshAction extends AbstractAction {
        private RefreshAction() {
            super("Refresh Files", EBKIcons.get("refresh.png"));
        }

        /**
         * A new root node is built from the shell root and installed in the model, so the tree
         * shows the file system as it is now.
         */
        public void actionPerformed(ActionEvent event) {
            ((IxrabexTreeModel)tree.getModel()).setRoot(new FileTreeNode(Shell.getRoot()));
        }
    }

    /** Exits EBK. */
    private static class ExitAction extends AbstractAction {
        /**
         * This is static because it uses no frame state. System.exit stops the whole JVM, not just
         * this window.
         */
        private ExitAction() {
            super("Exit", EBKIcons.get("app_exit.png"));
        }

        public void actionPerformed(ActionEvent event) {
            System.exit(0);
        }
    }

    /** Shows the help dialog. */
    private class HelpAction extends AbstractAction {
        private HelpAction() {
            super("Help", EBKIcons.get("help.png"));
        }

        public void actionPerformed(ActionEvent event) {
            if (helpDialog == null) {
                helpDialog = new EBKDialog(thisFrame,
"This utility was designed to give you an idea of how much storage space your\n" +
"company will require.  Check the files/folders that you would backup and click\n" +
"the 'Calculate Checked Files' button.  Depending on the speed of your computer\n" +
"and the number of files/folders you check, this process could take a while\n" +
"to complete.  After the calculation is complete, you can print your results or\n" +
"save them to a file.\n \n" +
"To include files from other computers on your network, you must have those\n" +
"computers setup as windows mapped drives or unix mounts.  Depending on your\n" +
"operating system, this includes but is not limited to windows shares, samba\n" +
"shares or NFS mounts.",
"Help", 1, true, EBKIcons.get("help_32.png"));
                helpDialog.setTitle("Help Topics");
                helpDialog.pack();
            }
            SwingUtility.centerComponent(thisFrame, helpDialog);
            helpDialog.setVisible(true);
        }
    }

}
