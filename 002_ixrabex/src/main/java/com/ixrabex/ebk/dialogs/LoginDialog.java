/*
 * Shows a login form that collects a username, password and an optional server host:port, and also
 * acts as the EFSAuthInfo source of account key, tokens and mode. authenticate prepares and shows
 * the dialog, and actionPerformed decides the outcome. Login validates the credentials, writes any
 * host:port text to the hosts file through EFSSession.setHosts, and sets the success flag that
 * authenticate returns. createMessagePane builds the fields once and adds a key listener that
 * appends timestamps to seed; authenticate passes that seed to Rand after setVisible returns, then
 * empties it. setHosts fills the host field from the hosts file and shares siloPort with the Login
 * branch.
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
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

public class LoginDialog extends EBKDialog implements ActionListener, EFSAuthInfo
{
	private final static boolean AUTO_LOGIN = false;
	/**
	 * Preferred width shared by the username, password and host fields and by the checkbox, so
	 * they line up in the grid.
	 */
	private final static int TEXT_WIDTH = 175;
	private final static String LOGIN_MSG = "Enter your username and password";
	private final static String ERR_MSG = "Invalid username and/or password";

	/** seed for Rand algorithm */
	StringBuffer seed = new StringBuffer();

	/** flag to determine operation success */
	private boolean success;

	/** buttons */
	private JButton loginButton;
	/** labels */
	private JLabel infoLabel, accountNameLabel;
	/** user and pass components */
	private LabelTextPanel userPane;
	private LabelTextPanel passPane;

	/**
	 * Toggles whether serverHostText can be edited; its action command "showmore" is routed
	 * through actionPerformed.
	 */
	private JCheckBox showMoreCheckox;

    /** server settings components */
	JTextField serverHostText;
	/**
	 * Port parsed from the hosts file by setHosts or from the host field on Login; text with no
	 * usable port leaves the earlier value, which starts at 0.
	 */
	int siloPort;

    public LoginDialog()
    {
        super("", "");
		this.setTitle(EBK.title + " " + EBK.getVersion());
    }

	public Object getMessage()
	{
		return messagePane;
	}

	public void setAccountName(String accountName)
	{
		accountNameLabel.setText(accountName);
	}

	public boolean authenticate()
	{
		// Reset so that a dialog closed without a successful Login reports failure.
		success = false;

		// loginButton is assigned in getButtons, so that method must have run before this; Enter
		// then triggers Login.
		this.getRootPane().setDefaultButton(loginButton);

		userPane.getTextField().requestFocus();

		// select the existing username
		if(this.getUsername() != null) userPane.getTextField().selectAll();

		pack();
		SwingUtility.centerComponent(this);

		if(Shell.isWin32()) WinUtil.setAlwaysOnTop(this, true);

		// Reloads the host field from the hosts file so a value written by an earlier Login is
		// shown again.
		setHosts();

		this.setVisible(true);

		// add the seed
        Rand.seed(seed.toString().getBytes());
        // Clearing after seeding means each later call only contributes timestamps from its own
        // typing.
        seed.delete(0, seed.length());

		// Only the Login branch of actionPerformed sets this to true, and only after both fields
		// pass validation.
		return success;
	}

	/**
	 * true shows ERR_MSG in dark red; false restores the LOGIN_MSG prompt in dark blue.
	 */
	public void raiseError(boolean isError)
	{
		if(isError)
		{
			infoLabel.setText(ERR_MSG);
			infoLabel.setForeground(IxrabexColor.darkRed);
		}
		else
		{
			infoLabel.setText(LOGIN_MSG);
			infoLabel.setForeground(IxrabexColor.darkBlue);
		}
	}

	public void setUsername(String username)
	{
		userPane.getTextField().setText(username);
	}

	public void setPassword(String password)
	{
		passPane.getTextField().setText(password);
	}

	public String getUsername()
	{
		String username = userPane.getTextField().getText();
		// Null is mapped to "" so callers and the EFS validators always receive a string.
		return (username == null) ? "" : username;
	}

	public String getPassword()
	{
		// Read through SwingUtility rather than getText, with null again mapped to "".
		String password = SwingUtility.getPassword((JPasswordField)passPane.getTextField());
		return (password == null) ? "" : password;
	}


    // interface methods
    public byte[] getAccountKey()
	{
		// Key bytes come from the application's encryption key; getEncryptionToken derives its
		// token from these same bytes.
		return EBK.getEncryptionKey().getKey();
	}

    public byte[] getEncryptionToken()
	{
		return EFS.toToken(this.getAccountKey());
	}

    public byte[] getMachineToken()
	{
		return EBK.getMachineToken();
	}

    /**
     * Both values are fixed here: no activation password (null) and mode 0.
     */
    public byte[] getActivationPassword()
	{
		return null;
	}

    public int getMode()
	{
		return 0;
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if(cmd == null) return;

		// Enables the host field only while the checkbox is ticked; on Login the field's text is
		// used whether or not it is enabled.
		if(cmd.equals("showmore"))
		{
			serverHostText.setEnabled(showMoreCheckox.isSelected());
		}
		else if(cmd.equals("Cancel"))
		{
			success = false;
			this.dispose();
		}
		else if(cmd.equals("Help"))
		{
			Out.print("Help should display");
		}
		else if(cmd.equals("Login"))
		{
			// Both checks must pass; otherwise an error dialog is shown and this dialog stays open
			// for another try.
			if(EFS.isValidUsername(this.getUsername()) && EFS.isValidPassword(this.getPassword()))
			{
				success = true;
				String silo = serverHostText.getText();
				if(silo != null && silo.length() > 0)
				{
					// Example: "host:8080" gives idx 4, siloPort 8080 and silo "host"; "host:"
					// keeps the previous siloPort; ":80" has idx 0, so the whole text is passed on
					// as the host.
					int idx = silo.indexOf(':');
					if(idx > 0)
					{
						// check if valid port specified
						if(idx + 1 < silo.length())
						{
							try
							{
								// A non-numeric port throws and is ignored, leaving siloPort as
								// setHosts last set it.
								siloPort = Integer.parseInt(silo.substring(idx + 1));
							}
							catch(Exception ex) {}
						}
						silo = silo.substring(0, idx);
					}

					try
					{
						// A failure writing the hosts file is only printed; the login still counts
						// as successful and the dialog is disposed.
						EFSSession.setHosts(new File(EBKSession.HOSTS_PATHNAME), silo, siloPort);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				this.dispose();
			}
			else
			{
				this.showError(this, ERR_MSG, "Invalid Entry");
			}

		}
	}


    protected JButton[] getButtons()
    {
        JButton[] buttons = new JButton[2];
        // Action commands equal the button texts, which is what actionPerformed compares against;
        // loginButton is kept for authenticate.
        buttons[0] = (loginButton = new JButton("Login"));
        buttons[1] = new JButton("Cancel");

        for(int i = 0; i < buttons.length; i++)
        {
            buttons[i].addActionListener(this);
            buttons[i].setActionCommand(buttons[i].getText());
        }
        this.getRootPane().setDefaultButton(buttons[0]);
        return buttons;
    }

    protected Container createNorthPane()
    {
        return new javax.swing.JPanel()
		{
            ImageIcon image = EBKIcons.get("app_login.jpg");

            // Draws the background image at the origin, then two one-pixel lines in the separator
            // colours along the bottom edge.
            protected void paintComponent(Graphics graphics)
            {
                int width = getWidth() - 1;
                int eastX = width;
                int southY = getHeight() - 1;
                int westX = 0;

                graphics.drawImage(image.getImage(), 0, 0, this);

				graphics.setColor(UIManager.getColor("Separator.foreground"));
				graphics.drawLine(westX, southY - 1, eastX, southY - 1);

                graphics.setColor(UIManager.getColor("Separator.background"));
				graphics.drawLine(westX, southY, eastX, southY);
            }

            // Preferred size equals the image size, so the whole image fits the pane.
            public Dimension getPreferredSize()
            {
                // should force component to size of background image
                return new Dimension(image.getIconWidth(), image.getIconHeight());
            }
        };
    }

    protected Container createMessagePane()
    {
        // already created once return
        if(messagePane != null) return messagePane;

        // Rows by gridy: 0 account name, 1 info text, 2 username, 3 password, 4 checkbox, 5 host
        // panel.
        messagePane = new javax.swing.JPanel(new java.awt.GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(5, 0, 5, 0);

        accountNameLabel = new javax.swing.JLabel((String)null);
        SwingUtility.setFontBold(accountNameLabel);
        SwingUtility.setFontSize(accountNameLabel, 14);
        messagePane.add(accountNameLabel, gbc);

        infoLabel = new JLabel(LOGIN_MSG);
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(0, 0, 5, 0);
        messagePane.add(infoLabel, gbc);

        // username textfield
        JTextField usernameField = ComponentFactory.createTextField(null, TEXT_WIDTH, true);

        // password textfield
        JPasswordField passwordField = ComponentFactory.createPasswordField(null, TEXT_WIDTH);

        // text panes
        userPane = new LabelTextPanel(new JLabel("Username:"), usernameField);
        passPane = new LabelTextPanel(new JLabel("Password:"), passwordField);

        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridy++;
        messagePane.add(userPane, gbc);
        gbc.gridy++;
        messagePane.add(passPane, gbc);

        showMoreCheckox = new JCheckBox("Change Server Settings");
        showMoreCheckox.addActionListener(this);
        showMoreCheckox.setActionCommand("showmore");
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 9, 0, 0);
        // Setting the checkbox width to TEXT_WIDTH lines it up with the text fields above.
        showMoreCheckox.setPreferredSize(new Dimension(TEXT_WIDTH, showMoreCheckox.getPreferredSize().height));
        messagePane.add(showMoreCheckox, gbc);

        gbc.anchor = GridBagConstraints.EAST;

        // server host textfield
        serverHostText = ComponentFactory.createTextField("", TEXT_WIDTH, true);

		// serverHostText must already exist here, because setHosts writes into it.
		setHosts();

		// set other components
		LabelTextPanel hostPanel = new LabelTextPanel(new JLabel("Server Host and Port:"), serverHostText);
		gbc.gridy++;
		gbc.insets = new Insets(0, 24, 0, 0);
		messagePane.add(hostPanel, gbc);
		// Disabled until the checkbox is ticked.
		serverHostText.setEnabled(false);

		// add key listener to collect seed information
		KeyAdapter kl = new KeyAdapter()
		{
			public void keyReleased(KeyEvent event)
			{
				// Each key release in either field adds the current time in milliseconds as
				// decimal text, so the seed grows with every keystroke.
				seed.append(System.currentTimeMillis());
			}
		};

		userPane.getTextField().addKeyListener(kl);
		passPane.getTextField().addKeyListener(kl);

        return messagePane;
    }

	/**
	 * Example: a display host of "srv:9000" sets host "srv" and siloPort 9000, so the field shows
	 * "srv:9000". A null result leaves host "" and shows ":" plus the current port. Text without a
	 * colon sets host and then throws on st[1]; the exception is printed and the field shows that
	 * host with the old port.
	 */
	void setHosts()
	{
		// read the server host and port from the hosts file
		String host = "";

		try
		{
			String hp = EFSSession.getDisplayHost(new File(EBKSession.HOSTS_PATHNAME));
			if(hp != null)
			{
				String st[] = hp.split(":");
				host = st[0];
				siloPort = (st[1] != null) ? Integer.parseInt(st[1]) : 0;

				if(host == null) host = "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		serverHostText.setText(host + ":" + siloPort);
	}
}
