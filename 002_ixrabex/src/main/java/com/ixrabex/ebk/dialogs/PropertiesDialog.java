/*
 * Builds a non-modal dialog showing a file's name, type, location or volume details, sizes,
 * timestamps and read/write/hidden flags, laid out with absolute coordinates inside a single tab.
 * For a directory, the size and count labels start with a loading placeholder and a background
 * worker fills them in from a DirStat scan run through Shell. The DirStatCallback is shared by
 * that worker and dispose, so closing the dialog terminates the scan and the worker then skips its
 * update. For a plain file both sizes are set at once in the constructor. The size labels must
 * exist before createCenterPane runs, because it only positions them.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBK;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.io.Volume;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * This Dialog displays information about <tt>Files</tt> in EBK.
 *
 * <p>
 * When the <tt>File</tt> is a directory, the size of that <tt>File</tt> is
 * determined with a DirStat operation.<br/>
 * See: <tt>Shell.performDirStat(File,DirStatCallback)</tt>
 */
public class PropertiesDialog extends JDialog {

  private final static int dialogWidth = 365;
  private final static int rowHeight = 20;
  private final static int columnOneWidth = 75;
  /**
   * The second column gets the dialog width left after column one and 10 px of margin: 365 - 75 -
   * 10 = 280.
   */
  private final static int columnTwoWidth = dialogWidth - columnOneWidth - 10;

  /**
   * Shown in the directory labels until the background scan reports its totals.
   */
  private final static String LOADING_STRING = "<html><b>Loading ...</b></html>";

  private Icon icon32;
  File file;
  private JLabel diskSizeLabel, size;
  JLabel contains;
  /**
   * dispose calls terminate on this object, and the worker's finished step checks isTerminated to
   * decide whether to touch the labels.
   */
  DirStatCallback dsCallback = new DirStatCallback();

  public PropertiesDialog(File file, Icon icon32) {
    super(EBK.frame, "File Properties", false);
    setResizable(false);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.icon32 = icon32;
    this.file = file;
    // contains is created only in this branch, which matches createCenterPane adding the Contains
    // row only for directories.
    if (file.isDirectory()) {
      size = new JLabel(LOADING_STRING);
      contains = new JLabel(LOADING_STRING);
      diskSizeLabel = new JLabel(LOADING_STRING);
      // construct does the blocking scan and returns its DirStat; finished then applies that value
      // to the labels.
      new SwingWorker() {
        public Object construct() {
          // The scan writes its totals into the callback, so the result is read back from it, not
          // from this call.
          Shell.performDirStat(file, dsCallback);
          return dsCallback.getDirStat();
        }

        public void finished() {
          // If user did not Terminate, update display
          if (!dsCallback.isTerminated()) {
            // get returns the DirStat that construct returned.
            DirStat dirStat = (DirStat) get();
            setSizeDisplay(dirStat.filesize, dirStat.disksize);
            contains.setText(
                Str.toCommaFormat(dirStat.files) + " Files, " +
                    Str.toCommaFormat(dirStat.dirs) + " Folders");
          }
        }
      }.start();
    } else {
      // A file's length and disk size are read at once, so no placeholder is needed and contains
      // stays null.
      size = new JLabel();
      diskSizeLabel = new JLabel();
      setSizeDisplay(file.length(), Shell.getDiskSize(file));
    }
    JPanel contentPane = (JPanel) getContentPane();
    contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    contentPane.add(createCenterPane(), BorderLayout.CENTER);
    contentPane.add(createButtonPane(), BorderLayout.SOUTH);
    // Sizes the dialog from the preferred sizes, which for the center panel come from the height
    // computed in createCenterPane.
    pack();
  }

  /**
   * Terminating first means a scan that is still running lets its worker finish without updating
   * labels of the closed dialog.
   */
  public void dispose() {
    dsCallback.terminate();
    super.dispose();
  }

  private JPanel createButtonPane() {
    JPanel panel = new JPanel(new BorderLayout(0, 0));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

    JButton button = new JButton("Close");
    button.addActionListener(SwingUtility.getDisposeWindowListener());
    panel.add(button, BorderLayout.EAST);
    // Close is the default button, so Enter also triggers it.
    getRootPane().setDefaultButton(button);

    return panel;
  }

  /**
   * size1 is the logical byte count and size2 the size on disk; each is shown in Str.toBytes form
   * followed by the exact comma-formatted count.
   */
  final void setSizeDisplay(long size1, long size2) {
    size.setText(Str.toBytes(size1) + " (" + Str.toCommaFormat(size1) + " bytes)");
    diskSizeLabel.setText(Str.toBytes(size2) +
        " (" + Str.toCommaFormat(size2) + " bytes)");
  }

  /**
   * With no layout manager, y is a running cursor: each text row is 20 px high and advances y by
   * 25, and each separator advances it by 15.
   */
  private Container createCenterPane() {
    int x = 5, y = 5;
    int height = 32;
    JPanel centerPanel = new JPanel(null);

    // The name row takes the icon's height, or 32 px when there is no icon.
    if (icon32 != null) {
      height = icon32.getIconHeight();
    }
    JLabel tempLabel = new JLabel(icon32, JLabel.LEFT);
    tempLabel.setVerticalAlignment(JLabel.CENTER);
    tempLabel.setBounds(x, y, columnOneWidth, height);
    centerPanel.add(tempLabel);
    String name = Shell.getDisplayName(file);
    // A null display name, or one starting with "ShellFolder", falls back to the plain File name.
    if (name == null || name.startsWith("ShellFolder")) {
      name = file.getName();
    }
    tempLabel = new JLabel(name, JLabel.LEFT);
    tempLabel.setVerticalAlignment(JLabel.CENTER);
    tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, height);
    centerPanel.add(tempLabel);

    y += height;

    addSeparator(centerPanel, x, y);
    y += 15;

    JLabel typeLabel = new JLabel("Type:");
    typeLabel.setBounds(x, y, columnOneWidth, rowHeight);
    centerPanel.add(typeLabel);
    // The branches are tried in order, and volume stays non-null only when a getVolume call
    // matched; that choice later switches between the volume rows and the Location row and drops
    // the created/accessed times.
    String type = "File Folder";
    Volume volume = null;
    if (file.isFile()) {
      // For example, if the extension comes back as ".txt", type becomes ".TXT File", and the next
      // step strips the dot to give "TXT File".
      type = Shell.getFileExtension(name).toUpperCase() + " File";
      // Strip a leading dot from the extension
      if (type.startsWith(".")) {
        type = new String(type.substring(1));
      }
    } else if ((volume = Shell.getVolume(file, 3)) != null) {
      type = volume.getMediaString();
    } else if (Shell.isFloppyDrive(file)) {
      type = Volume.getMediaString(1);
    } else if ((volume = Shell.getVolume(file, 2)) != null
        || (volume = Shell.getVolume(file, 6)) != null) {

      type = volume.getMediaString();
    } else if (Shell.isVirtual(file)) {
      type = "Virtual Folder";
    }
    tempLabel = new JLabel(type);
    tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
    centerPanel.add(tempLabel);

    y += 25;

    // The Label row appears only for a non-empty label; FileSystem is always shown for a volume.
    if (volume != null) {
      String label = volume.getLabel();
      if (label != null && label.length() > 0) {
        tempLabel = new JLabel("Label:");
        tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
        centerPanel.add(tempLabel);
        tempLabel = new JLabel(label);
        tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
        centerPanel.add(tempLabel);
        y += 25;
      }
      tempLabel = new JLabel("FileSystem:");
      tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
      centerPanel.add(tempLabel);
      tempLabel = new JLabel(volume.getFsType());
      tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
      centerPanel.add(tempLabel);
      y += 25;
    } else {
      tempLabel = new JLabel("Location:");
      tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
      centerPanel.add(tempLabel);
      String path = file.getParent();
      // When there is no usable parent, the file's own path is shown, or an empty string if that
      // too starts with "ShellFolder".
      if (path == null || path.startsWith("ShellFolder")) {
        path = file.getPath();
        if (path.startsWith("ShellFolder")) {
          path = "";
        }
      }
      tempLabel = new JLabel(path);
      // If Path is too Long then Add ToolTip
      if (tempLabel.getPreferredSize().width > columnTwoWidth) {
        tempLabel.setToolTipText(path);
      }
      tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
      centerPanel.add(tempLabel);
      y += 25;
    }

    tempLabel = new JLabel("Size:");
    tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
    centerPanel.add(tempLabel);
    size.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
    centerPanel.add(size);

    y += 25;

    tempLabel = new JLabel("Size On Disk:");
    tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
    centerPanel.add(tempLabel);
    diskSizeLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
    centerPanel.add(diskSizeLabel);

    y += 25;
    // Only directories have a contains label, so this row must stay guarded.
    if (file.isDirectory()) {
      tempLabel = new JLabel("Contains:");
      tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
      centerPanel.add(tempLabel);
      contains.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
      centerPanel.add(contains);
      y += 25;
    }

    // Pulling y back 10 px places the separator just under the last row: it is drawn at y + 9,
    // four pixels below a row that started 25 px earlier and is 20 px high.
    y -= 10;

    addSeparator(centerPanel, x, y);
    y += 15;

    // Created/Changed and Accessed are shown only when no volume matched; Modified is always
    // shown.
    if (volume == null) {
      addTimeLabel(0, centerPanel, x, y);
      y += 25;
    }
    addTimeLabel(1, centerPanel, x, y);
    y += 25;
    if (volume == null) {
      addTimeLabel(2, centerPanel, x, y);
      y += 25;
    }

    y -= 10;

    addSeparator(centerPanel, x, y);
    y += 15;
    tempLabel = new JLabel("Attributes:");
    tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
    centerPanel.add(tempLabel);

    JPanel flowPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
    flowPanel.setBorder(null);

    JCheckBox box = new JCheckBox("Read", file.canRead());
    // The check boxes are disabled, so they only report the flags as read when the dialog was
    // built.
    box.setEnabled(false);
    flowPanel.add(box);
    box = new JCheckBox("Write", file.canWrite());
    box.setEnabled(false);
    flowPanel.add(box);
    box = new JCheckBox("Hidden", file.isHidden());
    box.setEnabled(false);
    flowPanel.add(box);
    flowPanel.setBounds(x + columnOneWidth - 13, y, columnTwoWidth, rowHeight);
    centerPanel.add(flowPanel);

    y += 25;

    // A panel with no layout manager cannot work out its own preferred size, so pack relies on
    // this value, the last cursor position plus 5 px.
    centerPanel.setPreferredSize(new Dimension(dialogWidth, y + 5));

    JTabbedPane tabPane = new JTabbedPane();
    tabPane.addTab("My Computer", centerPanel);
    return tabPane;
  }

  /**
   * Adds a <tt>JSeparator</tt>.
   */
  private void addSeparator(JPanel panel, int x, int y) {
    JSeparator separator = new JSeparator();
    // Drawn 2 px high across 355 px, starting 9 px below the given y.
    separator.setBounds(x, y + 10 - 1, dialogWidth - 10, 2);
    panel.add(separator);
  }

  /**
   * Adds Information about the <tt>file's</tt>... time.
   *
   * @param type  0 for created, 1 for modified, anything else for
   *              accessed.
   * @param panel The <tt>JPanel</tt> to add the information to.
   * @param x     The x coordinate on which to place the information.
   * @param y     The y coordinate on which to place the information.
   */
  private void addTimeLabel(int type, JPanel panel, int x, int y) {
    String tempString;
    // Type 0 is labelled "Created:" on Win32 and "Changed:" elsewhere, but both read
    // Shell.getCTime.
    if (Shell.isWin32()) {
      tempString = "Created:";
    } else {
      tempString = "Changed:";
    }
    JLabel tempLabel = new JLabel(type == 0 ? tempString :
        type == 1 ? "Modified:" : "Accessed:");

    tempLabel.setBounds(x, y, columnOneWidth, rowHeight);
    panel.add(tempLabel);

    long time;
    if (type == 0) {
      time = Shell.getCTime(file.getPath());
    } else if (type == 1) {
      time = file.lastModified();
    } else {
      time = Shell.lastAccessed(file.getPath());
    }

    // The date is formatted in the FULL style and the time in the MEDIUM style of the default
    // locale.
    DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
    tempLabel = new JLabel(formatter.format(new Date(time)));
    tempLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
    panel.add(tempLabel);
  }
}
