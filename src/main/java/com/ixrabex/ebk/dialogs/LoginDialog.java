/*
 * Shows a login prompt that takes a username, a password and, optionally, a server "host:port",
 * and acts as the EFSAuthInfo source of credentials, keys and tokens. createMessagePane builds the
 * fields once and caches them; authenticate then prefills the server field from the hosts file,
 * shows the dialog and returns the success flag that actionPerformed sets on Login or Cancel. A
 * valid Login writes the server entry back to the hosts file through EFSSession.setHosts. Key
 * releases in the username and password fields append timestamps to a shared buffer, which
 * authenticate passes to Rand.seed and then empties.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.crypto.Rand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.EBKSession;
import com.ixrabex.efs.EFS;
import com.ixrabex.efs.EFSAuthInfo;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.io.Out;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.LabelTextPanel;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.WinUtil;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class LoginDialog extends EBKDialog implements ActionListener, EFSAuthInfo {
    private static final boolean AUTO_LOGIN = false;
    private static final int TEXT_WIDTH = 175;

    private static final String LOGIN_MSG = "Enter your username and password";
    private static final String ERR_MSG = "Invalid username and/or password";

    /**
     * Filled by the key listener built in createMessagePane with one millisecond timestamp per key
     * release; read and cleared in authenticate.
     */
    private StringBuffer seed = new StringBuffer();
    /**
     * Set true only by a Login whose username and password both pass EFS validation; reset to
     * false at the start of authenticate and on Cancel.
     */
    private boolean success;

    private JButton loginButton;
    private JLabel infoLabel;
    private JLabel accountNameLabel;
    private LabelTextPanel userPane;
    private LabelTextPanel passPane;
    private JCheckBox showMoreCheckox;
    JTextField serverHostText;
    /**
     * Last port read from the hosts file or typed by the user; it keeps its earlier value when the
     * typed port can't be parsed or is left out.
     */
    int siloPort;

    public LoginDialog() {
        super("", "");
        setTitle(EBK.title + " " + EBK.getVersion());
    }

    /**
     * Null until createMessagePane has run.
     */
    public Object getMessage() { return messagePane; }

    public void setAccountName(String user) {
        accountNameLabel.setText(user);
    }


    public boolean authenticate() {
        success = false;
        getRootPane().setDefaultButton(loginButton);
        userPane.getTextField().requestFocus();
        // getUsername never returns null, so any prefilled username is selected and typing
        // replaces it.
        if (getUsername() != null) userPane.getTextField().selectAll();

        pack();
        SwingUtility.centerComponent(this);
        if (Shell.isWin32()) WinUtil.setAlwaysOnTop(this, true);
        // Reloads the server field from the hosts file before each showing, dropping any edit left
        // from an earlier attempt.
        setHosts();
        setVisible(true);

        // The keystroke timestamps gathered while the dialog was open seed Rand; the buffer is
        // then emptied so the next authenticate starts fresh.
        Rand.seed(seed.toString().getBytes());
        seed.delete(0, seed.length());
        return success;
    }

    /**
     * true shows the error text in dark red; false restores the prompt in dark blue.
     */
    public void raiseError(boolean raise) {
        if (raise) {
            infoLabel.setText(ERR_MSG);
            infoLabel.setForeground(IxrabexColor.darkRed);
        } else {
            infoLabel.setText(LOGIN_MSG);
            infoLabel.setForeground(IxrabexColor.darkBlue);
        }
    }

    // implement EFSAuthInfo ----------------------------------------------------
    public void setUsername(String username) {
        userPane.getTextField().setText(username);
    }

    public void setPassword(String password) {
        passPane.getTextField().setText(password);
    }

    public String getUsername() {
        String text = userPane.getTextField().getText();
        // Callers get "" rather than null.
        if (text == null) text = "";
        return text;
    }

    public String getPassword() {
        // The cast holds because createMessagePane puts a JPasswordField into passPane.
        String text = SwingUtility.getPassword((JPasswordField) passPane.getTextField());
        if (text == null) text = "";
        return text;
    }

    public byte[] getAccountKey() {
        return EBK.getEncryptionKey().getKey();
    }

    public byte[] getEncryptionToken() {
        // Derived from the same account key that getAccountKey returns.
        return EFS.toToken(getAccountKey());
    }

    public byte[] getMachineToken() {
        return EBK.getMachineToken();
    }

    public byte[] getActivationPassword() {
        return null;
    }

    public int getMode() {
        return 0;
    }

    // implement ActionListener ------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();

        // "showmore" comes from the checkbox; "Login" and "Cancel" come from the buttons, whose
        // command is their label. "Help" only prints a line.
        if (cmd == null) {
            return;
        } else if (cmd.equals("showmore")) {
            // The server field is editable only while the checkbox is ticked.
            serverHostText.setEnabled(showMoreCheckox.isSelected());
            return;
        }

        if (cmd.equals("Cancel")) {
            success = false;
            dispose();
        } else if (cmd.equals("Help")) {
            Out.print("Help should display");
        } else if (cmd.equals("Login")) {
            if (EFS.isValidUsername(getUsername()) && EFS.isValidPassword(getPassword())) {
                success = true;
                // expected form: "host:port"
                String host = serverHostText.getText();
                // The field is filled by setHosts even if the checkbox was never ticked, so the
                // shown value is written back as it stands. Example "srv:8443": colon at index 3,
                // port 8443, host "srv".
                if (host != null && host.length() > 0 ){
                    int index = host.indexOf(':');
                    // With ":80" the colon is at index 0, so the whole text stays as the host and
                    // the port is unchanged; with "srv:" nothing follows the colon, so only the
                    // host is cut.
                    if (index > 0) {
                        if (index + 1 < host.length()){
                            try {
                                // A port such as "abc" fails to parse and leaves siloPort at its
                                // earlier value.
                                siloPort = Integer.parseInt(host.substring(index + 1));
                            } catch (Exception e1) {
                                // ignored
                            }
                        }
                        host = host.substring(0, index);
                    }
                    try {
                        // A failure here is only printed; the dialog still closes with success
                        // true.
                        EFSSession.setHosts(new File(EBKSession.HOSTS_PATHNAME), host, siloPort);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                dispose();
            } else {
                showError(this, ERR_MSG, "Invalid Entry");
            }
        }
    }

    // protected ----------------------------------------------------------------
    protected JButton[] getButtons() {
        // loginButton is stored here so authenticate can make it the default button again.
        JButton[] buttons = new JButton[] { loginButton = new JButton("Login"), new JButton("Cancel") };
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].addActionListener(this);
            // The label becomes the action command that actionPerformed compares against.
            buttons[i].setActionCommand(buttons[i].getText());
        }
        getRootPane().setDefaultButton(buttons[0]);

        return buttons;
    }

    protected Container createNorthPane() {
        return new JPanel() {
            // Paints the login image at its natural size and etches a two-pixel separator along
            // the bottom.
            ImageIcon image = EBKIcons.get("app_login.jpg");

            protected void paintComponent(Graphics g) {
                int w = getWidth() - 1;
                int h = getHeight() - 1;

                // fill with image starting from top left of panel
                g.drawImage(image.getImage(), 0,0, this);

                // etch the bottom of the panel
                g.setColor(UIManager.getColor("Separator.foreground"));
                // The separator foreground one pixel above the bottom edge and the separator
                // background on the last row give the etched look.
                g.drawLine(0,h - 1, w, h - 1);
                g.setColor(UIManager.getColor("Separator.background"));
                g.drawLine(0,h, w, h);
            }

            public Dimension getPreferredSize() {
                return new Dimension(image.getIconWidth(), image.getIconHeight());
            }

        };
    }

    protected Container createMessagePane() {
        // Built once; later calls return the cached pane and its fields.
        if (messagePane != null) return messagePane;

        messagePane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx   = 0;
        c.gridy   = 0;
        c.insets = new Insets(5, 0, 5, 0);

        // add account name display label
        accountNameLabel = new JLabel((String) null);
        SwingUtility.setFontBold(accountNameLabel);
        SwingUtility.setFontSize(accountNameLabel, 14);
        messagePane.add(accountNameLabel, c);

        // add login message for error and general message
        infoLabel = new JLabel(LOGIN_MSG);
        c.gridy++;
        c.anchor  = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 0, 5, 0);
        messagePane.add(infoLabel, c);

        // add login fields panel
        JTextField userText = ComponentFactory.createTextField(null, TEXT_WIDTH, true);
        JPasswordField passText = ComponentFactory.createPasswordField(null, TEXT_WIDTH);
        userPane = new LabelTextPanel(new JLabel("Username:"), userText);
        passPane = new LabelTextPanel(new JLabel("Password:"), passText);
        c.anchor  = GridBagConstraints.EAST;
        c.gridy++;
        messagePane.add(userPane, c);
        c.gridy++;
        messagePane.add(passPane, c);

        // change server settings checkbox
        showMoreCheckox = new JCheckBox("Change Server Settings");
        showMoreCheckox.addActionListener(this);
        showMoreCheckox.setActionCommand("showmore");
        c.gridy++;
        c.anchor  = GridBagConstraints.WEST;
        c.insets = new Insets(10, 9, 0, 0);
        // Made as wide as the text fields so the checkbox lines up with them.
        showMoreCheckox.setPreferredSize(new Dimension(TEXT_WIDTH,
                                                    showMoreCheckox.getPreferredSize().height));
        messagePane.add(showMoreCheckox, c);

        c.anchor  = GridBagConstraints.EAST;
        serverHostText = ComponentFactory.createTextField("", TEXT_WIDTH, true);
        // Must follow the creation of serverHostText, which setHosts writes to.
        setHosts();
        LabelTextPanel serverPane = new LabelTextPanel(new JLabel("Server Host and Port:"),
                                                    serverHostText);
        c.gridy++;
        c.insets = new Insets(0, 24, 0, 0);
        messagePane.add(serverPane, c);
        // Starts disabled; the "showmore" action turns it on and off.
        serverHostText.setEnabled(false);

        // add KeyListener to user and pass text fields for seed
        KeyAdapter keyListener = new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                seed.append(System.currentTimeMillis());
            }
        };
        userPane.getTextField().addKeyListener(keyListener);
        passPane.getTextField().addKeyListener(keyListener);

        return messagePane;
    }

    // private ------------------------------------------------------------------
    void setHosts(){
        String host = "";
        try {
            String displayHost = EFSSession.getDisplayHost(
                                                new File(EBKSession.HOSTS_PATHNAME));
            if (displayHost != null){
                String[] hostArr = displayHost.split(":");
                host = hostArr[0];
                siloPort = hostArr[1] == null ? 0 : Integer.parseInt(hostArr[1]);
                if (host == null) host = "";
            }
        } catch (Exception e) {e.printStackTrace();}
        serverHostText.setText(host + ":" + siloPort);
    }


}
