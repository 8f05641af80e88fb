/*
 * Starts and runs a desktop backup client that shows the local file system and a remote EFS store
 * side by side in two checkbox trees. The static initializer loads native resources and rejects
 * unsupported platforms. rocks runs the updater, seeds the random source, installs the look and
 * feel, builds the window and loads the encryption key; it then opens either the setup wizard or
 * run. run authenticates the user and shows the frame, and the frame's open event creates the
 * session and starts an OpenSession thread that opens it, loads schedules and then fills both
 * trees. Every member is static, so the frame, session, remote root, trees and status labels are
 * shared state that later calls depend on.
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
import com.ixrabex.ebk.tree.TreeUtility;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.efs.EFSSession;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.CheckBoxTree;
import com.ixrabex.swing.StatusBarBorder;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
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
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.List;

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
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Holds all application state in static fields. The panes must be built before run is called,
 * because run writes to accNameLabel, and anything that reads session must run only after the
 * frame's windowOpened handler has created it.
 */
public final class EBK {

  /**
   * Connection codes accepted by setConnectionStatus; any other value leaves the status label
   * unchanged.
   */
  public static final int ONLINE            = 1;

  public static final int IDLE              = 2;

  public static final int OFFLINE           = 3;

  /**
   * Created in rocks before the north, center and south panes, which all add themselves to its
   * content pane or menu bar.
   */
  public static JFrame         frame;

  /**
   * Cached by getVersion after the first successful read.
   */
  private static String        version                 = null;

  /**
   * Directory relative to the working directory; rocks loads the encryption key file from here.
   */
  public static final String   appdir                  = "etc" + File.separator;

  /**
   * Null until the frame's windowOpened handler runs, so efsURL, getTodayPath, updateUserDisplay
   * and isMachineAllowed need a window that has already opened.
   */
  private static EFSSession    session;

  /**
   * Set as a side effect of loadTrees; reloadTree(false) reads null here as "no session opened
   * yet" and starts one instead of refreshing.
   */
  public static EFSFile        efsRoot;

  /**
   * Filled from the native layer on the first call to getApplicationKey and reused after that.
   */
  private static byte[]        appkey;
  
  /**
   * Filled on the first call to getMachineToken; rocks calls it early to seed Rand.
   */
  private static byte[]        machtok;

  /**
   * Null when no key file could be loaded, which sends rocks into the setup wizard instead of run.
   */
  private static EBKEncryptionKey ekey;

  static LoginDialog           login;

  private static JLabel        accNameLabel;

  private static JLabel        userLabel;

  private static JLabel        onlineLabel;

  private static CheckBoxTree  localTree;

  private static CheckBoxTree  efsTree;

  private static ScheduleManagerTab mgrTab;

  /**
   * Delegates every acceptance decision to ObjectFilterFactory.allowFile.
   */
  public static final FileFilter fileFilter             = new FileFilter() {
                                                          public boolean accept(File file) {
                                                            return ObjectFilterFactory.allowFile(file);
                                                          }
                                                        };

public static String         title                   = Brand.TITLE+" "+Brand.EDITION;

  static {
    // Show an error and exit if the native resources can't be initialized.
    try {
      // Runs once, when the class is first initialized and before rocks executes.
      Native.init();
    }
    catch (Throwable t) {
      // Catching Throwable also covers native link errors. The user sees a dialog and the process
      // exits with status 0.
      JOptionPane.showMessageDialog(null,
                                    "Initializing Native Resources failed!\nPlease call for assistance.",
                                    "Fatal Error", JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

    // Only Windows and Linux pass. Any other OS name produces the dialog in exit and ends the
    // process.
    if (!Shell.isWin32() && !Shell.isLinux()) { // Exit if OS isn't supported.
      exit("Unsupported Operating System",
           "We currently do not support your Operating System, \"" + System.getProperty("os.name")
               + "\".\nFor more details, please send an email to: "+Brand.EMAIL+" .\nThe "+Brand.NAME+" development team is always striving "
               + "to support a wider\nvariety of Operating Systems.  For a list of "
               + "the currently supported\nOperating Systems, visit us at "+Brand.WEBSITE);
    }
  }

  /**
   * Reads the first line of version.txt from the working directory on the first call. Any
   * exception logs the trace and uses 0.0.0, which is then cached. If the file is empty, readLine
   * returns null, version stays null, and the file is read again on the next call.
   */
  public static String getVersion() {
    if (version == null) {
      try {
        BufferedReader br = new BufferedReader(new FileReader("version.txt"));
        version = br.readLine();
        br.close();
      }
      catch (Exception e) {
        e.printStackTrace();
        version = "0.0.0"; // Default version if failure.
      }
    }
    return version;
  }

  /**
   * Startup sequence. The order matters: the look and feel is installed before any component is
   * built, and the panes are built before run touches their labels.
   */
  public static void rocks(String[] args) {
    // Ends the process at once when the native check reports ESILO as already running.
    if (Native.ESILOisRunning()) {
      System.exit(0);
    }

    // Copied into a list only so the flag can be found with contains.
    List<String> list = new ArrayList<String>(Arrays.asList(args));
    EBKUpdater updater = new EBKUpdater(list.contains("--skip-updates"));
    int retVal = updater.update();
    // A nonzero updater result is passed to Native.ESILOrestart.
    if (retVal != 0) {
      Native.ESILOrestart(retVal);
    }
    Shell.init();
    // Seeds the random source with the machine token before createFilename or any other Rand user
    // can run.
    Rand.seed(getMachineToken());
    updater.setMessage("Loading: LookAndFeel");
    // Swing components pick up the look and feel that is current when they are created, so this
    // must come before the frame and panes are built.
    loadLAF();
      updater.setMessage("Loading: Application");
      
      
    frame = new JFrame(title);
   
    createNorthPane();
    createCenterPane();
    createSouthPane();

    login = new LoginDialog();
    // Returns null when the key file is absent or unreadable, and the null check below relies on
    // that.
    ekey = EBKEncryptionKey.load(new File(appdir, EBKEncryptionKey.FILENAME));
    updater.finish(); // Removes updater dialog.
    Shell.loadIgnorePaths();

    // With no key the setup wizard is shown; otherwise the stored account name goes straight into
    // login.
    if (ekey == null) {
      SetupWizard sw = new SetupWizard();
      sw.setVisible(true);
    }
    else {
      run(ekey.getAccountName());
    }

  }

  /**
   * Authenticates for the given account and shows the main window. The session itself is opened
   * later, from the window's open event.
   */
  public static void run(String accountName) {
    accNameLabel.setText(accountName);
    login.setAccountName(accountName);
    // A failed or cancelled login ends the process before the window is shown.
    if (!login.authenticate()) {
      System.exit(0);
    }
    // Deletes the updates directory left in the working directory by the update step.
    Utility.deltree(new File("updates")); // Remove leftover update files.

    frame.setSize(750, 480);
    SwingUtility.centerComponent(frame);
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    Runtime.getRuntime().addShutdownHook(new ShutdownHook());
    // windowOpened fires once, the first time the frame becomes visible, so the session and the
    // OpenSession thread are created only once here.
    frame.addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        session = new EBKSession();
        // A single-shot 500 ms Swing timer lets the window paint before OpenSession, which runs on
        // its own thread, starts opening the session.
        Timer timer = new Timer(500, new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            new OpenSession().start();
          }
        });
        timer.setRepeats(false);
        timer.start();
      }

    });
    frame.setVisible(true);
  }

  /**
   * Rebuilds both trees. The remote root is the EFS URL for "/" in the current session, and it is
   * also stored in efsRoot for later refreshes.
   */
  private static void loadTrees() {
    reloadTree(new FileTreeNode(Shell.getRoot()), true);
    reloadTree(new EFSFileTreeNode(efsRoot = new EFSFile(efsURL("/"))), false);
  }
  
  /**
   * Creates a cipher object of the default type.
   * @param mode - IxrabexCipher.ENCRYPT_MODE or DECRYPT_MODE
   */
  public static IxrabexCipher createCipher(final int mode) {
    // Uses AES256 as the default cipher type.
    return createCipher(mode, IxrabexCipher.AES256);
  }
  
  /**
   * Create a cipher object initialized with the application key and IV.
   */
  public static IxrabexCipher createCipher(final int mode, final int type) {
    // Every cipher made here shares the same native application key and the fixed DEFAULT_IV, so
    // the mode argument is the only thing that differs between calls.
    IxrabexCipher cipher = new OpenSSLCipher(type);
    cipher.init(mode, getApplicationKey(), getIV());
    return cipher;
  }

  /**
   * Caches the native key after the first call, so the native lookup runs only once per process.
   */
  public static final byte[] getApplicationKey() {
    if (appkey == null) {
      appkey = Native.ESILOgetApplicationKey();
    }
    return appkey;
  }
  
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
	  EBK.ekey=ekey;
  }
   

  public static final byte[] getIV() {
    return IxrabexCipher.DEFAULT_IV;
  }

  /**
   * Returns true without asking when the session already allows this machine. Otherwise it asks;
   * on Yes it stores the result of registering the machine token with the user and returns it, and
   * on No or a closed dialog it returns false.
   */
  public static boolean isMachineAllowed(Window c) {
    if (!session.isMachineAllowed()) {
      int option = EBKDialog.showQuestion(c,
                                          "Do you want to allow this computer to\nperform unattended backups?",
                                          "Allow Access?", new String[] {"Yes","No"});

      if (option == JOptionPane.YES_OPTION) {
    	  session.setMachineAllowed(session.getUser().addMachineToken(getMachineToken()));
          return session.isMachineAllowed();
      }
      return false;
    }
    return true;
  }

  /**
   * @param length - The length (in bytes) of the filename.
   * @return A reference to the new filename (without the path).  The path will need to be added
   * by the calling method.
   */
  public static String createFilename(String path, String ext, int length) {
    if (ext == null) {
      ext = "";
    }

    length = Math.max(length, 1);
    String filename;
    do {
      filename = Utility.bytesToHex(Rand.get(length), false) + ext;
    }
    while (new File(path, filename).exists());
    return filename;
  }

  public static EFSSession getSession() {
    return session;
  }

  public static CheckBoxTree getTree(boolean isLocal) {
    return isLocal ? localTree : efsTree;
  }

  /**
   * Sets the file and folder icons on every remote tree, but on the local tree only under Linux.
   * The local tree on Windows keeps the renderer's own icons. The tree's renderer must be an
   * IxrabexTreeCellRenderer or the cast fails.
   */
  public static void setTreeCellRendererIcons(JTree tree, boolean isLocal) {
    IxrabexTreeCellRenderer renderer = (IxrabexTreeCellRenderer) tree.getCellRenderer();
    if(isLocal && Shell.isLinux() || !isLocal) {
      renderer.setLeafIcon(EBKIcons.get("file.png"));
      renderer.setClosedIcon(EBKIcons.get("folder_closed.png"));
      renderer.setOpenIcon(EBKIcons.get("folder_open.png"));
    }
  }

  /**
   * For the remote tree, starts a session if none has produced a root yet; OpenSession then
   * reloads both trees, so this call returns early. Otherwise it refreshes the existing root
   * before rebuilding. The local tree always gets a new root node.
   */
  public static void reloadTree(boolean isLocal) {
    if (!isLocal) {
      try {
        if (efsRoot == null) {
          new OpenSession().start();
          return;
        }
        else {
          efsRoot.refresh();
        }
      }
      catch (Exception e) {
        // A failed refresh empties the remote tree by setting a null root and skips the rebuild.
        e.printStackTrace();
        ((EBKTreeModel) efsTree.getModel()).setRoot(null);
        return;
      }
    }
    reloadTree(isLocal ? new FileTreeNode(Shell.getRoot()) : new EFSFileTreeNode(efsRoot), isLocal);
  }

  public static EBKTreeModel getModel(boolean isLocal) {
    return isLocal ? (EBKTreeModel) localTree.getModel() : (EBKTreeModel) efsTree.getModel();
  }

  /**
   * Chooses the node to select after a reload: the local "my computer" entry, or the remote Today
   * folder for the current user.
   */
  public static Object getSelectedFileOnReload(boolean isLocal) {
    if (isLocal) {
      return Shell.getMyComputer();
    }
    else {
      return new EFSFile(efsURL(getTodayPath()));
    }
  }

  /**
   * Sets a new root on the local or remote tree model and selects the default node.
   */
  public static void reloadTree(final TreeNode root, final boolean isLocal) { // Threaded.
    SwingWorker sw = new SwingWorker() {
      public Object construct() {
        EBKTreeModel model = EBK.getModel(isLocal); // Local : Remote
        model.setLoadInThread(false);
        model.setRoot(root);
        model.setLoadInThread(true);
        return TreeUtility.findNode(getSelectedFileOnReload(isLocal));
      }

      public void finished() {
        IxrabexTreeNode selectedNode = (IxrabexTreeNode) get();
        if (selectedNode != null) {
          expandSelectNode(isLocal ? localTree : efsTree, selectedNode);
        }
      }
    };
    sw.start();
  }

  /**
   * Signals a structure change on the root first, so the tree redisplays the new root before the
   * path is expanded, selected and scrolled into view.
   */
  public static void expandSelectNode(JTree tree, IxrabexTreeNode selectedNode) {
    EBKTreeModel model = (EBKTreeModel) tree.getModel();
    model.nodeStructureChanged((TreeNode) model.getRoot());
    TreePath p = new TreePath(selectedNode.getPath());
    tree.expandPath(p);
    tree.getSelectionModel().setSelectionPath(p);
    tree.scrollPathToVisible(p);
  }

  /**
   * For a user ID of 42 this returns "/42/Today"; efsURL then prefixes it with the session.
   */
  public static String getTodayPath() {
    return "/" + session.getUser().getID() + "/" + "Today";
  }

  public static void updateUserDisplay() {
    userLabel.setText(session.getUser().getName());
    accNameLabel.setText(session.getAccountName());
  }

  /**
   * Changes both the label text and the icon. Codes other than the three constants are ignored.
   */
  public static void setConnectionStatus(int code) {
    switch (code) {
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
      default:
        break;
    }
  }

  /**
   * Creates the bottom status bar of the application.
   */
  private static final void createSouthPane() {
    Border eb = BorderFactory.createEmptyBorder(1, 1, 0, 0);
    JLabel versionLabel = new JLabel(Brand.TITLE+" " + Brand.EDITION+" v" + EBK.getVersion() + " \u00A9 "
                                         + Calendar.getInstance().get(Calendar.YEAR) +" "+Brand.COPYNAME, SwingConstants.LEFT);
   
    versionLabel.setBorder(eb);
    JPanel versionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    versionPanel.add(versionLabel);
    versionPanel.setBorder(new StatusBarBorder(false));
    // Only the 22-pixel height matters here, because BorderLayout stretches the center component
    // to fill the remaining width.
    versionPanel.setPreferredSize(new Dimension(1, 22));

    onlineLabel = new JLabel("", SwingConstants.LEFT);
    onlineLabel.setBorder(eb);
    // Starts as Offline until a session reports otherwise.
    setConnectionStatus(OFFLINE);

    JPanel onlinePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    onlinePanel.add(onlineLabel);
    onlinePanel.setBorder(new StatusBarBorder(false));
    onlinePanel.setPreferredSize(new Dimension(100, 22));

    // Keeps the user cell at least 100 pixels wide and always 22 pixels high, so a long user name
    // widens it without changing the bar's height.
    JPanel userPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)) {
      public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.width = Math.max(100, d.width);
        d.height = 22;
        return d;
      }
    };

    userLabel = new JLabel(EBKIcons.get("user.png"), SwingConstants.LEFT);
    userLabel.setBorder(eb);

    userPanel.add(userLabel);
    userPanel.setBorder(new StatusBarBorder(true));

    JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    statusPanel.add(onlinePanel);
    statusPanel.add(userPanel);

    JPanel southPanel = new JPanel(new BorderLayout(0, 0));
    southPanel.setBorder(BorderFactory.createEmptyBorder(0, 1, 1, 1));
    southPanel.add(statusPanel, BorderLayout.EAST);
    southPanel.add(versionPanel, BorderLayout.CENTER);
    frame.getContentPane().add(southPanel, BorderLayout.SOUTH);
  }
  
  /**
   * The container for the menu bar and tool bar.
   */
  private static final void createNorthPane() {
    frame.setIconImage(EBKIcons.get("app_logo.png").getImage());
      
    frame.setJMenuBar(createMenuBar());
    frame.getContentPane().add(createToolBar(), BorderLayout.NORTH);
    
  }

  /**
   * The container for the tree panes.
   */
  private static final void createCenterPane() {
    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.setOpaque(false);
    
    localTree = new EBKTree(new EBKTreeModel(null,ObjectFilterFactory.createFileFilter()), true);
    setTreeCellRendererIcons(localTree, true);
    
    efsTree = new EBKTree(new EBKTreeModel(null,ObjectFilterFactory.createFileFilter()), false);
    setTreeCellRendererIcons(efsTree, false);
    
    JPanel treePanel = new JPanel(new GridLayout(1, 2, 20, 5));
    treePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
    treePanel.add(new TreePane(localTree, true));
    treePanel.add(new TreePane(efsTree, false));
    
    treePanel.setOpaque(false);
    
    JPanel accNamePanel = new JPanel(new BorderLayout());
    accNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
    accNameLabel = new JLabel();
    Font f = accNameLabel.getFont();
    // Keeps the label's font family but makes it bold at 14 points.
    accNameLabel.setFont(new Font(f.getFamily(),Font.BOLD,14));
    accNameLabel.setVerticalAlignment(JLabel.CENTER);
    accNameLabel.setHorizontalAlignment(JLabel.CENTER);
    accNamePanel.add(accNameLabel, BorderLayout.WEST);
    centerPanel.add(accNamePanel, BorderLayout.NORTH);
    
    centerPanel.add(treePanel, BorderLayout.CENTER);
    frame.getContentPane().add(centerPanel, BorderLayout.CENTER);
  }
   

  
  /** The EBK menu bar here .
   */

  private static JMenuBar createMenuBar() {
    JMenuBar mb = new JMenuBar();
    mb.setBackground(new Color(214, 222, 243));

    JMenu fileMenu = new JMenu("File  ");

    fileMenu.add(new JMenuItem(ActionManager.getEditMyProfileAction()));
  
    fileMenu.add(new JMenuItem(ActionManager.getAccountManagerAction()));
   
    fileMenu.addSeparator();
    fileMenu.add(new JMenuItem(ActionManager.getExportEncryptionKeyAction()));
    fileMenu.addSeparator();

    JMenuItem changeUser;
    fileMenu.add(changeUser = new JMenuItem("Change User"));
    changeUser.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
    changeUser.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        changeUser();
      }
    });

    JMenuItem exit;
    fileMenu.add(exit = new JMenuItem(ActionManager.getExitAction()));
    exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.ALT_MASK));

    mb.add(fileMenu);

    JMenu scheduleMenu = new JMenu("Schedule  ");

    JMenuItem manager;
    scheduleMenu.add(manager = new JMenuItem(ActionManager.getScheduleManagerAction()));
    manager.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, Event.CTRL_MASK));
    // Replaces the action's own name with a shorter label in this menu only.
    manager.setText("Manager");

    JMenuItem wizard;
    scheduleMenu.add(wizard = new JMenuItem(ActionManager.getScheduleWizardAction()));
    wizard.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
    wizard.setText("Wizard");

    scheduleMenu.addSeparator();

    JMenu editMenu = new JMenu("Edit");
    editMenu.setOpaque(true);
    editMenu.setIcon(EBKIcons.get("schedule_edit.png"));
    scheduleMenu.add(editMenu);
    // Each schedule submenu gets a ScheduleMenuListener on its popup, created with its own integer
    // argument.
    editMenu.getPopupMenu().addPopupMenuListener(new ScheduleMenuListener(0));

    JMenu backupMenu = new JMenu("Backup Now");
    backupMenu.setOpaque(true);
    backupMenu.setIcon(EBKIcons.get("backup_now.gif"));
    scheduleMenu.add(backupMenu);
    backupMenu.getPopupMenu().addPopupMenuListener(new ScheduleMenuListener(2));

    JMenu deleteMenu = new JMenu("Delete");
    deleteMenu.setOpaque(true);
    deleteMenu.setIcon(EBKIcons.get("schedule_delete.png"));
    scheduleMenu.add(deleteMenu);
    deleteMenu.getPopupMenu().addPopupMenuListener(new ScheduleMenuListener(1));

    mb.add(scheduleMenu);

    JMenu myComputerMenu = new JMenu("My Computer  ");
    myComputerMenu.add(new JMenuItem(ActionManager.getRefreshAction(true)));
    JMenuItem backup;
    myComputerMenu.add(backup = new JMenuItem(ActionManager.getBackupAction()));
    backup.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK));

    JMenuItem calculateStorage;
    myComputerMenu.add(calculateStorage = new JMenuItem("Calculate Storage Size", EBKIcons.get("calculator.png")));
    // Passes only the nodes checked in the local tree to the calculator dialog.
    calculateStorage.addActionListener(new ActionListener() { // Calculates for the checked local nodes
                                         public void actionPerformed(ActionEvent e) {
                                           new StorageCalculatorDialog(frame, getTree(true).getCheckedNodes()).setVisible(true);
                                         }
                                       });

    mb.add(myComputerMenu);

    JMenu onlineComputerMenu = new JMenu(Brand.ROOTFOLDER+"  ");
    onlineComputerMenu.add(new JMenuItem(ActionManager.getRefreshAction(false)));
    JMenuItem restore;
    onlineComputerMenu.add(restore = new JMenuItem(ActionManager.getRestoreAction()));
    restore.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK));

    mb.add(onlineComputerMenu);

    JMenu helpMenu = new JMenu("Help  ");
    JMenuItem jmi;
    helpMenu.add(new JMenuItem(ActionManager.getHelpAction()));
    helpMenu.add(jmi = new JMenuItem("View Documentation ", null));
    jmi.addActionListener(new ActionListener() {

      // Looks for a PDF named after Brand.TITLE in the working directory's canonical path and asks
      // the native shell to open it. A missing file, a failed open or an exception each produce a
      // different message.
      public void actionPerformed(ActionEvent ae) {
        File f = new File(".");

        try {
          String path = f.getCanonicalPath() + File.separator+Brand.TITLE+".pdf";
          if(new File(path).exists()) {
            if(!Native.SHELLexecuteFile(path)) {
              JOptionPane.showMessageDialog(null,"Unable to open the documentation. You may open the file here:\n\n"+path);
            }       
          }
          else {
            JOptionPane.showMessageDialog(null,"File is not exists:\n"+path);
            System.out.println("Unable to open the documentation. It does not appear to exist.");
          }
        }
        catch (Exception ee) {
          JOptionPane.showMessageDialog(null,"Unable to open the documentation. Please make sure you have a PDF reader installed and that PDF files are associated with the program.");
        }

      }
    });

  
    mb.add(helpMenu);

    JMenuItem about;
    helpMenu.add(about = new JMenuItem("About "+Brand.NAME, null));
    about.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        new EBKAboutWindow().setVisible(true);
      }

    });
    mb.add(helpMenu);

    return mb;
  }

  /**
   * Method to change users.
   * 
   */
  private static void changeUser() {
    String username = login.getUsername();
    String password = login.getPassword();
    login.setUsername(null);
    login.setPassword(null);
    if (login.authenticate()) {
      session.disconnect();
      session.setConnectNotifyEnabled(true);
      new OpenSession().start(); // Open a new session... prevents GUI locking.
    }
    else {
      // Restore the previous credentials.
      login.setUsername(username);
      login.setPassword(password);
    }
  }

  /**
   * Opens the Session.
   * 
   */
  private static class OpenSession extends Thread {

    public void run() {
      boolean notify = session.isConnectNotifyEnabled();
      try {
        session.open();
        ScheduleManager.loadSchedules();

        // With no schedules, greets the user and starts creating a schedule from scratch before
        // the trees load.
        if (ScheduleManager.noSchedules()) {
          JOptionPane.showMessageDialog(null,"Welcome to "+Brand.TITLE+".\nYou currently have no backup schedules. Please use the schedule wizard to create one.");
          ScheduleManager.createSchedule(null); // Create a new schedule from
                                                // scratch.
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        return;
      }
      // The flag is read before open is called. When it is set, there is a 150 ms pause before the
      // trees are rebuilt.
      if (notify) {
        Utility.sleep(150);
      }
      loadTrees();
    }

  }

  /**
   * Creates tool bar buttons from the same actions as the File and Schedule menus, with a
   * separator line underneath.
   */
  private static JPanel createToolBar() {
    JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    leftPanel.setBorder(new EmptyBorder(1, 0, 1, 0));

    leftPanel.add(new ToolBarButton(ActionManager.getEditMyProfileAction()));
    
    leftPanel.add(new ToolBarButton(ActionManager.getAccountManagerAction()));

    leftPanel.add(new ToolBarSeparator());

    leftPanel.add(new ToolBarButton(ActionManager.getExportEncryptionKeyAction()));
  
    leftPanel.add(new ToolBarSeparator());
   
    leftPanel.add(new ToolBarButton(ActionManager.getScheduleManagerAction()));
    leftPanel.add(new ToolBarButton(ActionManager.getScheduleWizardAction()));
    leftPanel.add(new ToolBarSeparator());

    JPanel toolBarPanel = new JPanel(new BorderLayout(0, 0));
    toolBarPanel.add(leftPanel, BorderLayout.NORTH);
    toolBarPanel.add(new JSeparator(), BorderLayout.SOUTH);
    return toolBarPanel;
  }

  public static final String efsURL(String path) {
    if (path.charAt(0) == '/') {
      return "efs://" + session + path;
    }
    else {
      return "efs://" + session + "/" + path;
    }
  }

 

  /**
   * Any UnsupportedLookAndFeelException shows its message and ends the process.
   */
  private static void loadLAF() { // Installs the ixraBex look & feel.

    try {
      UIManager.setLookAndFeel(new IxrabexLookAndFeel());
    }
    catch (UnsupportedLookAndFeelException e) {
      exit("LookAndFeel Failed to Load", e.getMessage());
    }
  }

  /**
   * Exits the app with the specified title and message.
   */

  private static final void exit(String title, String message) {
    if (message != null) {
      JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
    System.exit(0);
  }

  /**
   * Shutdown hook registered at startup; it does nothing.
   */
  private static final class ShutdownHook extends Thread {

    public void run() {
    }
  }

  

}
