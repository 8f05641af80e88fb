/*
 * Starts and drives the desktop backup client: rocks checks for a running instance, runs the
 * updater, seeds Rand, sets the look and feel, builds the frame's north, center and south panes,
 * loads the stored encryption key, and then shows the setup wizard or calls run. run
 * authenticates, shows the frame, and when the window opens it creates the session and starts
 * OpenSession, which opens it, loads schedules and calls loadTrees. loadTrees hands each tree root
 * to a TreeReloadWorker. The frame, session, trees, labels and efsRoot are shared static state, so
 * the pane builders must run before run, and methods that dereference session need the window to
 * have opened first.
 */
package com.ixrabex.ebk;

import com.ixrabex.Native;
import com.ixrabex.crypto.IxrabexCipher;
import com.ixrabex.crypto.OpenSSLCipher;
import com.ixrabex.crypto.Rand;
import com.ixrabex.ebk.actions.ActionManager;
import com.ixrabex.ebk.dialogs.EBKDialog;
import com.ixrabex.ebk.dialogs.LoginDialog;
import com.ixrabex.ebk.dialogs.StorageCalculatorDialog;
import com.ixrabex.ebk.schedule.ScheduleManager;
import com.ixrabex.ebk.schedule.ScheduleMenuListener;
import com.ixrabex.ebk.setup.SetupWizard;
import com.ixrabex.ebk.tree.EBKTree;
import com.ixrabex.ebk.tree.EBKTreeModel;
import com.ixrabex.ebk.tree.EFSFileTreeNode;
import com.ixrabex.ebk.tree.TreePane;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.StatusBarBorder;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.ToolBarButton;
import com.ixrabex.swing.ToolBarSeparator;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;
import com.ixrabex.swing.tree.IxrabexTreeCellRenderer;
import com.ixrabex.swing.tree.IxrabexTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.ObjectFilterFactory;
import com.ixrabex.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class EBK {

  /**
   * Connection states accepted by setConnectionStatus; any other value leaves the status label
   * unchanged.
   */
  public static final int ONLINE = 1;
  public static final int IDLE = 2;
  public static final int OFFLINE = 3;

  /**
   * Created in rocks before the three pane builders, each of which adds to its content pane.
   */
  public static JFrame frame;
  /**
   * EFS tree root, set by loadTrees once a session is open; while it is null, reloadTree(false)
   * starts OpenSession instead of refreshing.
   */
  public static EFSFile efsRoot;

  public static String title = Brand.TITLE + ' ' + Brand.EDITION;

  /**
   * Cache filled by getVersion; null means not yet read.
   */
  private static String version = null;

  /**
   * Relative directory in which rocks looks for the encryption key file.
   */
  public static final String appdir = "etc" + File.separator;

  /**
   * Created in rocks and reused by run and changeUser; the trees are built in createCenterPane and
   * read by TreeReloadWorker.
   */
  static LoginDialog      login;
  static CheckBoxTree     localTree, efsTree;

  /**
   * Created when the frame opens; efsURL puts its string form into every EFS URL it builds.
   */
  private static EFSSession           session;

  /**
   * Fetched lazily from Native by their getters and kept for the life of the process.
   */
  private static byte[]               appkey, machtok;

  private static JLabel               userLabel;
  /**
   * Stays null when no key file could be loaded, which sends rocks to the setup wizard.
   */
  private static EBKEncryptionKey     ekey;

  /**
   * Built by createCenterPane and createSouthPane; run and setConnectionStatus expect them to
   * exist.
   */
  private static JLabel               accNameLabel, onlineLabel;
  private static ScheduleManagerTab   mgrTab;

  /**
   * Shared filter that leaves each accept decision to ObjectFilterFactory.allowFile.
   */
  public static final FileFilter fileFilter = new FileFilter() {
    public boolean accept(File file) {
      return ObjectFilterFactory.allowFile(file);
    }
  };

  /**
   * Registered by run; its body is empty, so it does nothing at shutdown.
   */
  private static final class ShutdownHook extends Thread {
    public void run() { /* nothing currently */ }
  }

  static {
    try {
      // Runs when the class loads, before any other member; any Throwable shows a fatal dialog and
      // ends the process with status 0.
      Native.init();
    } catch (Throwable t) {
      JOptionPane.showMessageDialog(
        null, "Initializing Native Resources failed!\nPlease call for " +
        "assistance.", "Fatal Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }
    // Only Windows and Linux continue; any other system gets an explanatory dialog through exit.
    if (!Shell.isWin32() && !Shell.isLinux()) {
      exit("Unsupported Operating System",
        "We currently do not support your Operating System, \"" +
        System.getProperty("os.name") + "\".\n" +
        "For more details, please send an email to: " +
        Brand.EMAIL+" .\n" +
        "The "+Brand.NAME+" development team is always " +
        "striving to support a wider\nvariety of Operating " +
        "Systems.  For a list of the currently supported\n" +
        "Operating Systems, visit us at "+Brand.WEBSITE);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////// Methods
  //////////////////////////////////////////////////////////////////////////////

  /**
   * @return the current version of EBK.
   */
  public static String getVersion() {
    // The first call reads the first line of version.txt from the working directory. If the file
    // is empty, readLine gives null, so the next call reads it again. On any exception, "0.0.0" is
    // cached.
    if (version == null) {
      try {
        BufferedReader in;
        in = new BufferedReader(new FileReader("version.txt"));
        version = in.readLine();
        in.close();
      } catch (Exception e) {
        e.printStackTrace();
        version = "0.0.0";
      }
    }
    return version;
  }

  //
  // rocks
  //
  /*
   *  Get's things rolling
   */
  public static void rocks(String[] args) {
    // A second instance ends quietly with status 0.
    if (Native.ESILOisRunning()) {
      System.exit(0);
    }
    // The arguments are copied to a list only to test for the "--skip-updates" flag.
    ArrayList arglist = new ArrayList(Arrays.asList(args));
    EBKUpdater up = new EBKUpdater(arglist.contains("--skip-updates"));
    int code = up.update();
    // A nonzero updater result is passed to Native.ESILOrestart.
    if (code != 0) {
      Native.ESILOrestart(code);
    }
    Shell.init();
    // Seeding uses the machine token and happens before anything here draws from Rand, such as
    // createFilename.
    Rand.seed(getMachineToken());
    up.setMessage("Loading: LookAndFeel");
    // The look and feel is installed before the first Swing component is created, so the frame and
    // panes use it.
    loadLAF();
    up.setMessage("Loading: Application");
    // The frame must exist before the pane builders run; createSouthPane also calls getVersion.
    frame = new JFrame(title);
    createNorthPane();
    createCenterPane();
    createSouthPane();
    login = new LoginDialog();
    // Looks for the key file named by EBKEncryptionKey.FILENAME inside appdir.
    ekey = EBKEncryptionKey.load(new File(appdir, EBKEncryptionKey.FILENAME));
    up.finish();
    Shell.loadIgnorePaths();
    // With no key, the setup wizard takes over; otherwise the stored account name goes straight to
    // run.
    if (ekey == null) {
      new SetupWizard().setVisible(true);
    } else {
      run(ekey.getAccountName());
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////// run   //
  ////////////////////////////////////////////////////////////////////////////
  public static void run(String accountName) {
    // The account name is shown and given to the login dialog before authenticating; a failed
    // login ends the process.
    accNameLabel.setText(accountName);
    login.setAccountName(accountName);
    if (!login.authenticate()) {
      System.exit(0);
    }
    // The "updates" directory is removed only after a successful login.
    Utility.deltree(new File("updates"));
    frame.setSize(750, 480);
    SwingUtility.centerComponent(frame);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    // The session is created only once the window opens. A single-shot 500 ms Swing timer then
    // starts OpenSession on its own thread, so opening the session runs off the event thread.
    frame.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        session = new EBKSession();
        Timer t = new Timer(500, new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            new OpenSession().start();
          }
        });
        t.setRepeats(false);
        t.start();
      }
    });
    frame.setVisible(true);
  }

  /**
   * Builds both roots: the local one from Shell.getRoot and the EFS one from the "/" URL, which
   * also sets efsRoot. Each root is loaded by its own TreeReloadWorker.
   */
  private static void loadTrees() {
    FileTreeNode ft = new FileTreeNode(Shell.getRoot());
    reloadTree(ft, true);
    EFSFileTreeNode et = new EFSFileTreeNode(efsRoot = new EFSFile(efsURL("/")));
    reloadTree(et, false);
  }

  //
  // createCipher
  //
  /*
   *  Same as: createCipher(3, mode);
   */
  public static IxrabexCipher createCipher(int mode) {
    // Algorithm 3 is the default type.
    return createCipher(3, mode);
  }

  //
  // createCipher
  //
  /*
   *  Creates IxrabexCipher of specified type initialized with the specified
   *  mode.  The cipher is initialized with the application key and the
   *  default iv.
   *
   *  @return The configured cipher object.
   *  @see com.ixrabex.crypto.IxrabexCipher
   */
  public static IxrabexCipher createCipher(int algorithm, int operation_mode) {
    // Every cipher made here shares the cached application key and the constant DEFAULT_IV; only
    // the algorithm and operation mode vary.
    IxrabexCipher cipher = new OpenSSLCipher(algorithm);
    cipher.init(operation_mode, getApplicationKey(), getIV());
    return cipher;
  }

  ////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////// getAppKey()  //
  /////////////////////////////////////////////////////////////////////////////
  public static final byte[] getApplicationKey() {
    // The native key is fetched on first use and cached after that.
    if (appkey == null) {
      appkey = Native.ESILOgetApplicationKey();
    }
    return appkey;
  }

  ////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////// getMachineToken()  //
  /////////////////////////////////////////////////////////////////////////////
  public static final byte[] getMachineToken() {
    if (machtok == null) {
      machtok = Native.ESILOgetMachineToken();
    }
    return machtok;
  }

  public static EBKEncryptionKey getEncryptionKey() {
    return ekey;
  }

  public static void setEncryptionKey(EBKEncryptionKey ekey) {
    EBK.ekey = ekey;
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////// getIV()   //
  /////////////////////////////////////////////////////////////////////////////
  public static final byte[] getIV() {
    return IxrabexCipher.DEFAULT_IV;
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////// isMachineAllowed()   //
  //////////////////////////////////////////////////////////////////////////
  public static boolean isMachineAllowed(Window owner) {
    // Returns true without asking if the session already allows this machine. Otherwise a dialog
    // asks, and any answer other than index 0 ("Yes") returns false. On yes, the result of adding
    // the machine token to the user is stored in the session and then reported.
    if (!session.isMachineAllowed()) {
      int answer = EBKDialog.showQuestion(owner, "Do you want " +
        "to allow this computer to\nperform unattended backups?",
        "Allow Access?", new String[] { "Yes", "No" });
      if (answer != 0)
        return false;
      session.setMachineAllowed(session.getUser().addMachineToken(getMachineToken()));
      return session.isMachineAllowed();
    }
    return true;
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////// createFilename()     //
  //////////////////////////////////////////////////////////////////////////
  public static String createFilename(String path, String pre, int len) {
    // A null pre becomes an empty string, and len is raised to at least 1. Rand supplies len
    // bytes, which are hex-encoded, and pre is appended after the hex. The loop draws again while
    // a file of that name exists in path.
    if (pre == null) {
      pre = "";
    }
    len = Math.max(len, 1);
    String filename;
    do {
      filename = Utility.bytesToHex(Rand.get(len), false) + pre;
    } while (new File(path, filename).exists());
    return filename;
  }

  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////// getSession()  //
  //////////////////////////////////////////////////////////////////////////
  public static EFSSession getSession() {
    return session;
  }

  //
  // getTree()
  //
  /**
   *  @param local     True if wanting EBK local tree.
   *  @return A CheckBoxTree of the requested type.
   */
  public static CheckBoxTree getTree(boolean local) {
    return local ? localTree : efsTree;
  }

  //
  // setTreeCellRendererIcons()
  //
  /*
   *  Sets the proper CellRendererIcons for the specified JTree.
   *
   *  @param tree  The tree to set CellRendererIcons on.
   *  @param isLocalVisf A boolean representing the type of file system.
   */
  public static void setTreeCellRendererIcons(JTree tree, boolean isLocalVisf) {
    // The cast expects an IxrabexTreeCellRenderer. EFS trees always get the custom file and folder
    // icons; the local tree gets them only on Linux and otherwise keeps the renderer's current
    // icons.
    IxrabexTreeCellRenderer rend = (IxrabexTreeCellRenderer)tree.getCellRenderer();
    if ((isLocalVisf && Shell.isLinux()) || !isLocalVisf) {
      rend.setLeafIcon(EBKIcons.get("file.png"));
      rend.setClosedIcon(EBKIcons.get("folder_closed.png"));
      rend.setOpenIcon(EBKIcons.get("folder_open.png"));
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////// reloadTree()      //
  //////////////////////////////////////////////////////////////////////////
  public static void reloadTree(boolean isLocalVisf) {
    // For the EFS tree, a missing root starts OpenSession, which ends in loadTrees, instead of
    // reloading; a failed refresh empties the tree and stops.
    if (!isLocalVisf) {
      try {
        if (efsRoot == null) {
          new OpenSession().start();
          return;
        }
        efsRoot.refresh();
      } catch (Exception e) {
        e.printStackTrace();
        ((EBKTreeModel)efsTree.getModel()).setRoot(null);
        return;
      }
    }
    // A fresh root node is built every time and loaded by a worker.
    reloadTree(isLocalVisf ?
      (TreeNode)new FileTreeNode(Shell.getRoot()) :
      (TreeNode)new EFSFileTreeNode(efsRoot), isLocalVisf);
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////// getModel()         //
  //////////////////////////////////////////////////////////////////////////
  public static EBKTreeModel getModel(boolean isLocalVisf) {
    return isLocalVisf ?
      (EBKTreeModel)localTree.getModel() :
      (EBKTreeModel)efsTree.getModel();
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////// getSelectedFileOnReload()   //
  //////////////////////////////////////////////////////////////////////////
  /* Specifies which file is to be selected when the tree is reloaded */
  public static Object getSelectedFileOnReload(boolean isLocalVisf) {
    // The local tree selects My Computer. The EFS tree selects the Today folder from getTodayPath,
    // so it needs a session with a user.
    return isLocalVisf ? Shell.getMyComputer() :
      new EFSFile(efsURL(getTodayPath()));
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////// reloadTree()      //
  //////////////////////////////////////////////////////////////////////////
  public static void reloadTree(TreeNode node, boolean isLocalVisf) {
    // Each call starts a new worker; nothing here prevents two reloads of one tree from
    // overlapping.
    new TreeReloadWorker(isLocalVisf, node).start();
  }

  //
  // expandSelectNode
  //
  /*
   *  Expands, selects and scrolls to the specified node of a tree.
   *
   *  @param tree The tree containing the node.
   *  @param node The node to expand and select.
   */
  public static void expandSelectNode(JTree tree, IxrabexTreeNode node) {
    // Announcing a structure change at the root makes the tree rebuild its view of every node
    // before the path is expanded.
    EBKTreeModel model = (EBKTreeModel)tree.getModel();
    /* notify that the whole structure below the root changed */
    model.nodeStructureChanged((TreeNode)model.getRoot());
    /* select the requested node */
    TreePath path = new TreePath(node.getPath());
    // Expands, selects and scrolls in that order, all on the same path.
    tree.expandPath(path);
    tree.getSelectionModel().setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////// getTodayPath()     //
  //////////////////////////////////////////////////////////////////////////
  /* Retrieves the Path to Today */
  public static String getTodayPath() {
    // For a user whose ID is 42, this gives "/42/Today".
    return "/" + session.getUser().getID() + "/" + "Today";
  }

  ////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////// updateUserDisplay()   //
  //////////////////////////////////////////////////////////////////////////
  public static void updateUserDisplay() {
    // Needs an open session with a user; refreshes both the status bar user name and the account
    // name label.
    userLabel.setText(session.getUser().getName());
    accNameLabel.setText(session.getAccountName());
  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////// setConnectionStatus()  //
  //////////////////////////////////////////////////////////////////////////
  /**
   *  Call this method to set the current status of the connection of the
   *  backup client.
   *
   *  @param status    Either EBK.ONLINE, EBK.IDLE or EBK.OFFLINE.
   */
  public static void setConnectionStatus(int status) {
    switch (status) {
    case ONLINE:
      onlineLabel.setText("Online");
      onlineLabel.setIcon(EBKIcons.get("connection_online.png"));
      break;
    case IDLE:
      onlineLabel.setText("Online (idle)");
      onlineLabel.setIcon(EBKIcons.get("connection_idle.png"));
      break;
    case OFFLINE:
      onlineLabel.setText("Offline");
      onlineLabel.setIcon(EBKIcons.get("connection_offline.png"));
      break;
    }
  }

  ////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////// createSouthPane() //
  //////////////////////////////////////////////////////////////////////////
  private final static void createSouthPane() {
    // A 1-pixel top and left padding shared by the three status labels.
    Border b1 = BorderFactory.createEmptyBorder(1, 1, 0, 0);
    // The year comes from the system calendar at startup, and the version from getVersion.
    JLabel versionLabel = new JLabel(
      Brand.TITLE + ' ' +
      Brand.EDITION + " v" + getVersion() + " \u00a9 " +
      Calendar.getInstance().get(Calendar.YEAR) + ' ' +
      Brand.COPYNAME,
      SwingConstants.LEFT);
    versionLabel.setBorder(b1);
    JPanel versionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    versionPanel.add(versionLabel);
    versionPanel.setBorder(new StatusBarBorder(false));
    // The version panel sits in CENTER, so it takes whatever width is left; only its 22-pixel
    // height matters.
    versionPanel.setPreferredSize(new Dimension(1, 22));

    onlineLabel = new JLabel("", SwingConstants.LEFT);
    onlineLabel.setBorder(b1);
    // The status starts as offline, which needs onlineLabel to have been created just above.
    setConnectionStatus(OFFLINE);
    JPanel onlinePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    onlinePanel.add(onlineLabel);
    onlinePanel.setBorder(new StatusBarBorder(false));
    onlinePanel.setPreferredSize(new Dimension(100, 22));

    // The user panel grows with the user name but never gets narrower than 100 pixels, and it
    // stays 22 pixels high.
    JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = Math.max(100,d.width);
        d.height = 22;
        return d;
      }
    };
    userLabel = new JLabel(EBKIcons.get("user.png"), SwingConstants.LEFT);
    userLabel.setBorder(b1);
    userPanel.add(userLabel);
    userPanel.setBorder(new StatusBarBorder(true));

    JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    eastPanel.add(onlinePanel);
    eastPanel.add(userPanel);

    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
    panel.add(eastPanel, BorderLayout.EAST);
    // The online and user panels stay at the right edge, and the version panel fills the rest of
    // the row.
    panel.add(versionPanel, BorderLayout.CENTER);

    frame.getContentPane().add(panel, BorderLayout.SOUTH);
  }

  //////////////////////////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////// createNorthPane()
  //////////////////////////////////////////////////////////////////////////////

  private final static void createNorthPane() {
    frame.setIconImage(EBKIcons.get("app_logo.png").getImage());
    frame.setJMenuBar(createMenuBar());
    frame.getContentPane().add(createToolBar(), BorderLayout.NORTH);
  }

  //////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////// createCenterPane()
  //////////////////////////////////////////////////////////////////////////////

  private final static void createCenterPane() {
    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setOpaque(false);

    // Both trees start with a null root and are filled later by TreeReloadWorker; the boolean
    // marks the local tree versus the EFS tree.
    setTreeCellRendererIcons(
      localTree = new EBKTree(
        new EBKTreeModel(null, ObjectFilterFactory.createFileFilter()), true),
        true);
    setTreeCellRendererIcons(
      efsTree = new EBKTree(
        new EBKTreeModel(null, ObjectFilterFactory.createFileFilter()), false),
        false);

    // Two equal columns with a 20-pixel gap: local files on the left and EFS on the right.
    JPanel panel = new JPanel(new GridLayout(1, 2, 20, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    panel.add(new TreePane(localTree, true));
    panel.add(new TreePane(efsTree, false));
    panel.setOpaque(false);

    JPanel accNamePanel = new JPanel(new BorderLayout());
    accNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

    accNameLabel = new JLabel();
    Font f = accNameLabel.getFont();
    // Keeps the label's font family and makes it bold at 14 points.
    accNameLabel.setFont(new Font(f.getFamily(), Font.BOLD, 14));
    accNameLabel.setVerticalAlignment(SwingConstants.CENTER);
    accNameLabel.setHorizontalAlignment(SwingConstants.CENTER);

    accNamePanel.add(accNameLabel, BorderLayout.WEST);

    centerPanel.add(accNamePanel, BorderLayout.NORTH);
    centerPanel.add(panel, BorderLayout.CENTER);

    frame.getContentPane().add(centerPanel, BorderLayout.CENTER);
  }

  //
  // createMenuBar()
  //
  /**
   *  Creates and sets up the main menu bar for the application.
   *
   *  @return  A JMenuBar object.
   */
  private static JMenuBar createMenuBar() {
    JMenuBar mBar = new JMenuBar();
    mBar.setBackground(new Color(214, 222, 243));

    JMenu menu;
    JMenuItem menuItem;

    menu = new JMenu("File  ");
    menu.add(new JMenuItem(ActionManager.getEditMyProfileAction()));
    menu.add(new JMenuItem(ActionManager.getAccountManagerAction()));
    menu.addSeparator();
    menu.add(new JMenuItem(ActionManager.getExportEncryptionKeyAction()));
    menu.addSeparator();
    // "Change User" is handled here rather than through ActionManager, because it calls
    // changeUser.
    menu.add(menuItem = new JMenuItem("Change User"));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) { changeUser(); }
    });
    menu.add(menuItem = new JMenuItem(ActionManager.getExitAction()));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK));
    mBar.add(menu);

    menu = new JMenu("Schedule  ");
    menu.add(menuItem = new JMenuItem(ActionManager.getScheduleManagerAction()));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
    menuItem.setText("Manager");
    menu.add(menuItem = new JMenuItem(ActionManager.getScheduleWizardAction()));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    menuItem.setText("Wizard");
    menu.addSeparator();

    JMenu submenu = new JMenu("Edit");
    submenu.setOpaque(true);
    submenu.setIcon(EBKIcons.get("schedule_edit.png"));
    menu.add(submenu);
    // Each schedule submenu gets a ScheduleMenuListener on its popup, and the int argument differs
    // per submenu: 0 for Edit, 2 for Backup Now and 1 for Delete.
    submenu.getPopupMenu().addPopupMenuListener(
      new ScheduleMenuListener(0));

    submenu = new JMenu("Backup Now");
    submenu.setOpaque(true);
    submenu.setIcon(EBKIcons.get("backup_now.gif"));
    menu.add(submenu);
    submenu.getPopupMenu().addPopupMenuListener(
      new ScheduleMenuListener(2));

    submenu = new JMenu("Delete");
    submenu.setOpaque(true);
    submenu.setIcon(EBKIcons.get("schedule_delete.png"));
    menu.add(submenu);
    submenu.getPopupMenu().addPopupMenuListener(
      new ScheduleMenuListener(1));

    mBar.add(menu);

    menu = new JMenu("My Computer  ");
    menu.add(new JMenuItem(ActionManager.getRefreshAction(true)));
    menu.add(menuItem = new JMenuItem(ActionManager.getBackupAction()));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
    menu.add(menuItem = new JMenuItem(
      "Calculate Storage Size", EBKIcons.get("calculator.png")));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        // The calculator receives the checked nodes of the local tree at the moment the item is
        // clicked.
        new StorageCalculatorDialog(frame, getTree(true).getCheckedNodes()).setVisible(true);
      }
    });
    mBar.add(menu);

    menu = new JMenu(Brand.ROOTFOLDER + "  ");
    menu.add(new JMenuItem(ActionManager.getRefreshAction(false)));
    menu.add(menuItem = new JMenuItem(ActionManager.getRestoreAction()));
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
    mBar.add(menu);

    menu = new JMenu("Help  ");
    menu.add(menuItem = new JMenuItem("View Documentation ", null));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // Looks for TITLE.pdf in the canonical working directory and opens it through
        // Native.SHELLexecuteFile. A false result shows the path so it can be opened by hand. An
        // exception, including one from getCanonicalPath, shows the generic PDF-reader message.
        File dir = new File(".");
        try {
          String path = dir.getCanonicalPath() + File.separator +
            Brand.TITLE + ".pdf";
          if (new File(path).exists()) {
            /* try to view using Native.SHELLexecuteFile */
            if (!Native.SHELLexecuteFile(path)) {
              JOptionPane.showMessageDialog(null,
                "Unable to open the documentation. You may open " +
                "the file here:\n\n" + path);
            }
          } else {
            JOptionPane.showMessageDialog(null, "File is not exists:\n" + path);
            System.out.println ("Unable to open the documentation. " + 
                                "It does not appear to exist.");
          }
        } catch (Exception e) {
          JOptionPane.showMessageDialog(null,
            "Unable to open the documentation. Please make sure you have a" +
            " PDF reader installed and that PDF files are associated with" +
            " the program.");
        }
        
      }
    });
    mBar.add(menu);

    // The About item is appended to the Help menu after that menu is already on the bar.
    menu.add(menuItem = new JMenuItem("About " + Brand.NAME, null));
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        new EBKAboutWindow().setVisible(true);
      }
    });
    mBar.add(menu);

    return mBar;
  }

  //////////////////////////////////////////////////////////////////////////////
  ///////////////////////////////////////////////////////// changeUser()
  //////////////////////////////////////////////////////////////////////////////

  private static void changeUser() {
    // The current credentials are saved and cleared so the dialog asks for new ones. On success,
    // the old session is disconnected, connect notification is turned on and a new OpenSession
    // starts. On failure, the old credentials are put back.
    String username = login.getUsername();
    String password = login.getPassword();
    login.setUsername(null);
    login.setPassword(null);
    if (login.authenticate()) {
      session.disconnect();
      session.setConnectNotifyEnabled(true);
      new OpenSession().start();
    } else {
      login.setUsername(username);
      login.setPassword(password);
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////// OpenSession{}
  //////////////////////////////////////////////////////////////////////////////

  private static class OpenSession extends Thread {
    /**
     * The notify flag is read before open. Any exception from opening or loading schedules is
     * printed, and the trees are then not loaded. With no schedules, a welcome message appears and
     * then createSchedule(null) runs. When notification was enabled, a 150 ms pause comes before
     * loadTrees.
     */
    public void run() {
      boolean enabled = session.isConnectNotifyEnabled();
      try {
        session.open();
        ScheduleManager.loadSchedules();
        if (ScheduleManager.noSchedules()) {
          JOptionPane.showMessageDialog(
            null,
            "Welcome to " + Brand.TITLE + ".\n" +
            "You currently have no backup schedules. " +
            "Please use the schedule wizard to create one."
          );
          ScheduleManager.createSchedule(null);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return;
      }
      if (enabled) {
        Utility.sleep(150);
      }
      loadTrees();
    }
  }

  //////////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////// CreateToolbar()
  //////////////////////////////////////////////////////////////////////////////

  private static JPanel createToolBar() {
    // Buttons follow the File and Schedule menu order, divided by separators.
    JPanel toolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolPanel.setBorder(new EmptyBorder(1, 0, 1, 0));

    toolPanel.add(new ToolBarButton(ActionManager.getEditMyProfileAction()));
    toolPanel.add(new ToolBarButton(ActionManager.getAccountManagerAction()));
    toolPanel.add(new ToolBarSeparator());
    toolPanel.add(new ToolBarButton(ActionManager.getExportEncryptionKeyAction()));
    toolPanel.add(new ToolBarSeparator());
    toolPanel.add(new ToolBarButton(ActionManager.getScheduleManagerAction()));
    toolPanel.add(new ToolBarButton(ActionManager.getScheduleWizardAction()));
    toolPanel.add(new ToolBarSeparator());

    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.add(toolPanel, BorderLayout.NORTH);
    panel.add(new JSeparator(), BorderLayout.SOUTH);
    return panel;
  }

  ////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////// efsURL()                //
  /////////////////////////////////////////////////////////////////////////
  /**
   *  A convenience method for constructing an EFS file URL.  The path
   *  should be an absolute EFS path that uses a '/' as the separator.
   *
   *  @param path      The absolute path to the EFS file.
   *  @return The formatted EFS URL.
   */
  public static final String efsURL(String path) {
    if (path.charAt(0) == '/') {
      return "efs://" + session + path;
    }
    return "efs://" + session + "/" + path;
  }

  private static void loadLAF() {
    try {
      // A look and feel that cannot be installed ends the program through exit.
      UIManager.setLookAndFeel(new IxrabexLookAndFeel());
    } catch (UnsupportedLookAndFeelException ule) {
      exit("LookAndFeel Failed to Load", ule.getMessage());
    }
  }

  private static final void exit(String title, String msg) {
    // A null msg exits without a dialog; either way the exit status is 0.
    if (msg != null) {
      JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
    }
    System.exit(0);
  }
}
