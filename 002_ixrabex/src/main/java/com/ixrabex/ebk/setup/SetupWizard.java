/*
 * Drives first-run setup as a frame whose centre page is swapped as the user moves on: a selector
 * page, then either pages 1, 3 and 4 for activation or page 2 for an existing key. The wizard is
 * itself the EFSAuthInfo of its SetupSession, so credentials are read from the pages in the pages
 * array, and those slots must be filled before the session asks. Next-button presses dispatch on
 * the active page's ID. Server calls run in SwingWorkers with the glass pane blocking input, and
 * on success they install a new page and call navigate. dispose decides the ending: confirm and
 * quit, the storage calculator, or EBK.run with the account name.
 */
package com.ixrabex.ebk.setup;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKEncryptionKey;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.StorageCalculatorFrame;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.efs.ActivationInfo;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class SetupWizard extends JFrame implements ActionListener, DocumentListener, EFSAuthInfo {

    /**
     * navigate removes and re-adds the page at this slot, which relies on initComponents adding
     * the page before the title and button panes.
     */
    private static final int PAGE_COMPONENT_INDEX = 0;
    
    SetupSession session;

    /**
     * Five slots indexed by page ID; 0 to 2 are built in initComponents, while 3 and 4 stay null
     * until checkActivationPassword and activateAccount fill them.
     */
    WizardPage[] pages;
    WizardPage activePage;

    /**
     * Set by Cancel and by closing the window, and read by dispose to decide between asking to
     * quit and finishing normally.
     */
    boolean canceled;
    /**
     * Read in next and dispose to choose the activation path and the calculator ending.
     */
    boolean activate;
    boolean calculate;

    private JButton nextButton;
    private JButton backButton;
    private JButton cancelButton;
    
    private JLabel titleLabel;

    public SetupWizard() {
        super(EBK.title + " " + EBK.getVersion());

        setResizable(false);

        initComponents();

        setSize(450, 300);
        
        SwingUtility.centerComponent(this);
    }

    /**
     * Focus is requested only once the frame is shown, so Cancel starts focused while Next stays
     * the default button.
     */
    public void setVisible(boolean state) {
        super.setVisible(state);
        if (state) {
            cancelButton.requestFocus();
        }
    }

    /**
     * With canceled set, choice 0 (Quit) exits the JVM; any other choice clears the flag and keeps
     * the wizard open, so a later dispose takes the normal path.
     */
    public void dispose() {
        if (canceled) {
            String[] options = {"Quit", "Cancel"};
            int response =
                EBKDialog.showQuestion(
                    this,
                    "Are you sure you want to quit now?",
                    "Quit Now?",
                    options);
            if (response == 0) {
                super.dispose();
                System.exit(0);
            }
            canceled = false;
            return;
        }

        super.dispose();

        if (calculate) {
            new StorageCalculatorFrame().setVisible(true);
        } else {
        	// The session is closed first; getAccountName only returns a stored field, so it still
        	// works afterwards.
        	session.close();
            EBK.run(session.getAccountName());
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (Str.isEmpty(command)) {
            return;
        }

        // Dispatch uses action commands, not button text, so Next still works after its label
        // becomes Finish.
        if (command.equals("Next >")) {
            next();
        } else if (command.equals("< Back")) {
            back();
        } else if (command.equals("Cancel")) {
            cancel();
        }
    }

    void block(boolean state) {
        ((GlassPane) getGlassPane()).block(state);
    }

    /**
     * Also runs on each document insert or remove, so Next and Back follow what the user types.
     */
    void updateNavigationButtons() {
        nextButton.setEnabled(activePage.canTurnForward());
        backButton.setEnabled(activePage.canTurnBackward());
        nextButton.setText(activePage.isLastPage() ? "Finish" : "Next >");
    }

    /**
     * Order matters: swap the page, refresh the title and buttons for it, then validate so the
     * layout includes the new child before repainting.
     */
    final void navigate() {
        Container container = getContentPane();
        container.remove(PAGE_COMPONENT_INDEX);
        container.add(activePage, BorderLayout.CENTER, PAGE_COMPONENT_INDEX);
        titleLabel.setText(activePage.getTitle());
        updateNavigationButtons();
        validate();
        repaint();
        activePage.requestFocus();
    }

    /**
     * Example: on page 0 with activate set, hosts are saved and page 1 is shown; without activate,
     * page 2 is shown. IDs 1 to 3 start server checks that navigate only on success.
     */
    private void next() {
        switch (activePage.getID()) {
            case 0 :
                if (calculate) {
                    dispose();
                } else {
                    ((SelectorPage) activePage).setHosts();
                    activePage = activate ? pages[1] : pages[2];
                    navigate();
                }
                break;
            case 1 :
                checkActivationPassword();
                break;
            case 2 :
                checkEncryptionKey();
                break;
            case 3 :
                activateAccount();
                break;
            case 4 :
                dispose();
                break;
        }
    }

    /**
     * Only pages 1 and 2 lead back, both to the selector; Back is ignored on every other ID.
     */
    private void back() {
        switch (activePage.getID()) {
            case 1 :
            case 2 :
                activePage = pages[0];
                navigate();
                break;
        }
    }

    private void cancel() {
        canceled = true;
        dispose();
    }

    /**
     * A non-null key is saved and installed, and pages[4] becomes a completion page built from the
     * admin page's activation info; a null key leaves the admin page in place.
     */
    private void activateAccount() {
        new SwingWorker() {
            public Object construct() {
                // Input stays blocked until finished calls block(false), whatever the result.
                block(true);
                return session.createEncryptionKey();
            }

            public void finished() {
                block(false);
                EBKEncryptionKey key = (EBKEncryptionKey) get();
                if (key != null) {
                	key.setAccountName(session.getAccountName());
                	key.save();
                    EBK.setEncryptionKey(key);
                    activePage =
                        new ActivationCompletePage(
                            activePage.wizard,
                            ((AdminUserPassPage) activePage).actInfo);
                    pages[4] = activePage;
                    navigate();
                }
            }
        }.start();
    }

    /**
     * The session reads the activation password from pages[1] through getActivationPassword; the
     * new admin page goes into pages[3], where getUsername and getPassword look later.
     */
    private void checkActivationPassword() {
        new SwingWorker() {
            public Object construct() {
                block(true);
                return session.getActivationInfo();
            }

            public void finished() {
                block(false);
                ActivationInfo info = (ActivationInfo) get();
                if (info != null) {
                    activePage = new AdminUserPassPage(SetupWizard.this, info);
                    pages[3] = activePage;
                    navigate();
                }
            }
        }.start();
    }

    /**
     * getMode gives 3 while page 2 is active, so this check authenticates in that mode with the
     * token from pages[2]; on success the key is installed and dispose finishes setup.
     */
    private void checkEncryptionKey() {
        new SwingWorker() {
            public Object construct() {
                block(true);
                // Wrapped because construct must return an Object.
                return new Boolean(session.isValidEncryptionKey());
            }

            public void finished() {
                block(false);
                if (((Boolean) get()).booleanValue()) {
                    EBK.setEncryptionKey(
                        ((EncryptionKeyPage) activePage).getKey());
                    dispose();
                }
            }
        }.start();
    }

    void badkey() {
        EBKDialog.showError(
            SetupWizard.this,
            "The Backvault Encryption Key you provided is invalid.",
            "Invalid Encryption Key");
    }

    public void insertUpdate(DocumentEvent e) {
        updateNavigationButtons();
    }

    public void removeUpdate(DocumentEvent e) {
        updateNavigationButtons();
    }

    /**
     * Attribute changes leave the text alone, so the buttons need no refresh.
     */
    public void changedUpdate(DocumentEvent e) {}

    // EFSAuthInfo interface
    public String getUsername() {
        // Valid only once pages[3] is set; before checkActivationPassword succeeds the slot is
        // null and the cast has nothing to read.
        return ((AdminUserPassPage) pages[3]).getUsername();
    }

    public String getPassword() {
        return ((AdminUserPassPage) pages[3]).getPassword();
    }

    /**
     * The token is built fresh from whatever key the encryption-key page holds at call time.
     */
    public byte[] getEncryptionToken() {
        return ((EncryptionKeyPage) pages[2]).getKey().toToken();
    }

    public byte[] getMachineToken() {
        return null;
    }

    public byte[] getActivationPassword() {
        return ((ActivationPasswordPage) pages[1])
            .getPassword()
            .getPassword();
    }

    /**
     * Gives 3 while page ID 2 is active and 2 on every other page.
     */
    public int getMode() {
        return activePage.getID() == 2
            ? 3
            : 2;
    }

    /**
     * Both setters ignore their input, because credentials are always read from the pages.
     */
    public void setUsername(String username) {}
    public void setPassword(String password) {}

    // GUI code

    private void initComponents() {
        setGlassPane(new GlassPane());
        setIconImage(EBKIcons.get("app_logo.png").getImage());
        // Closing the window is routed through the listener, so it gets the same quit confirmation
        // as Cancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                canceled = true;
                dispose();
            }
        });

        // The wizard is built as the session's auth info before any page exists, and the getters
        // only read pages when the session calls them.
        session = new SetupSession(this);

        activePage = new SelectorPage(this);
        pages =
            new WizardPage[] {
                activePage,
                new ActivationPasswordPage(this),
                new EncryptionKeyPage(this),
                null,
                null };

        JPanel contentPane = (JPanel) getContentPane();
        // Added first so the page sits at PAGE_COMPONENT_INDEX, which navigate replaces.
        contentPane.add(activePage, BorderLayout.CENTER, PAGE_COMPONENT_INDEX);
        contentPane.add(createTitlePane(), BorderLayout.NORTH);
        contentPane.add(createButtonPane(), BorderLayout.SOUTH);

        titleLabel.setText(activePage.getTitle());
        
        updateNavigationButtons();
        // Makes Enter trigger Next or Finish on every page.
        getRootPane().setDefaultButton(nextButton);
    }

    private JPanel createTitlePane() {
        JPanel pane = new JPanel(new GridLayout(1, 2, 0, 0)) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                // Draws a gray line just above a white one along the bottom edge; at a height of
                // 42, gray goes at y 40 and white at y 41.
                int bottom = getHeight() - 1;
                int right = getWidth() - 1;
                
                int x = 0;
                int y = bottom - 1;
                g.setColor(Color.gray);
                g.drawLine(x, y, right, y);

                y = bottom;
                g.setColor(Color.white);
                g.drawLine(x, y, right, y);
            }
        };

        pane.setOpaque(true);
        // BorderLayout.NORTH stretches the width to the frame, so only the height of 42 takes
        // effect.
        pane.setPreferredSize(new Dimension(1, 42));
        pane.setBackground(IxrabexColor.white);

        titleLabel = new JLabel();
        SwingUtility.setFontBold(titleLabel);
        pane.add(titleLabel);
        pane.add(new JLabel(EBKIcons.get("app_logo_32.png"), JLabel.RIGHT));

        return pane;
    }

    private JPanel createButtonPane() {

        backButton = new JButton("< Back");
        nextButton = new JButton();
        cancelButton = new JButton("Cancel");

        // The commands stay fixed while the Next button's text changes, and actionPerformed
        // matches on them.
        backButton.setActionCommand("< Back");
        nextButton.setActionCommand("Next >");
        cancelButton.setActionCommand("Cancel");

        backButton.addActionListener(this);
        nextButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JPanel top = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        top.add(backButton);
        top.add(nextButton);
        top.add(cancelButton);

        JPanel pane = new JPanel(new BorderLayout());
        pane.add(new JSeparator(), BorderLayout.NORTH);
        pane.add(top, BorderLayout.EAST);

        return pane;
    }
}
