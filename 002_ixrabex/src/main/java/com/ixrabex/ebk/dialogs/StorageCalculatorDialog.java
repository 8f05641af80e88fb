/*
 * Measures how much a set of files, or the files under checked tree nodes, would shrink under
 * maximum deflate compression, and shows the progress in a modal dialog. When the dialog is shown,
 * a component listener starts a background thread that runs run(). That thread first totals file
 * count and size through Shell.performDirStat and a shared callback. It then walks the selected
 * files and directories, skipping excluded paths, and deflates each file into memory to count the
 * compressed bytes. Label changes are posted to the event thread with invokeLater, using snapshots
 * of the running totals. If the run ends without cancelation, Print and Save output the same
 * totals as a printed page or a text file; dispose sets canceled so the worker stops at its next
 * check.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.Brand;
import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.util.Str;
import com.ixrabex.util.Utility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Serves as its own worker Runnable and as the ActionListener for the Print and Save buttons.
 */
public class StorageCalculatorDialog extends JDialog implements ActionListener, Runnable {

  /**
   * These values are read once when the class loads and are reused in the saved text and the
   * printed header.
   */
  private static String company = Brand.NAME;
  private static String address = Brand.ADDRESS;
  private static String cityStateZip = Brand.CITYSTATEZIP;

  /**
   * The read buffer, Deflater and output buffer are static and are created only by the first init,
   * so every instance uses the same three objects; compressFile resets them before each file.
   */
  private static byte[] readbuf;
  private static Deflater deflater;
  /**
   * The 32 KB size serves as both the read chunk and the deflate stream buffer; the byte sink gets
   * 2048 bytes of headroom on top.
   */
  private static final int BUFSIZE = 32 * 1024;
  private static ByteArrayOutputStream byteArrayOut;

  private DirStat dstat;
  /**
   * Only the worker thread changes these running totals; fileUpdate and fileFinal copy them into
   * final locals before posting them to the event thread.
   */
  private int filesComplete;
  private long totalFileSize;
  private long totalCompressedSize;
  /**
   * Set by dispose and checked by every compress loop, so closing the dialog ends the walk at the
   * next file or chunk.
   */
  private boolean canceled;
  JDialog thisDialog;
  private File[] files; // required files, either one of the other two params may be null.
  private File[] excludeList; // excluded files, may be null.
  private CheckBoxTreeNode[] nodes; // or required nodes, either one of the other two params may be null.

  /**
   * Stays null unless the one-second timer fires while the stat pass is still running.
   */
  private JDialog prepareDialog = null;

  /**
   * Each constructor passes exactly one of nodes or files to init and leaves the other null; run
   * uses that to choose which array to walk.
   */
  public StorageCalculatorDialog(JDialog owner, CheckBoxTreeNode[] nodes) {
    super(owner, null, true);
    init(nodes, null);
  }

  public StorageCalculatorDialog(JFrame owner, CheckBoxTreeNode[] nodes) {
    super(owner, null, true);
    init(nodes, null);
  }

  public StorageCalculatorDialog(JDialog owner, File[] files) {
    super(owner, null, true);
    init(null, files);
  }

  public StorageCalculatorDialog(JFrame owner, File[] files) {
    super(owner, null, true);
    init(null, files);
  }

  /**
   * An empty array is stored as null so the exclusion loops need only a null check. init clears
   * this field, so call it after construction and before the dialog is shown.
   */
  public void setExcludeList(File[] excludeList) {
    if (excludeList == null || excludeList.length == 0)
      this.excludeList = null;
    else
      this.excludeList = excludeList;
  }

  private void init(CheckBoxTreeNode[] nodes, File[] files) {
    setResizable(false);
    setTitle("Calculating Storage Size");
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.nodes = nodes;
    this.files = files;
    thisDialog = this;
    canceled = false;
    excludeList = null;
    // The shared buffers and Deflater are allocated only on the first construction; later dialogs
    // reuse them.
    if (readbuf == null) {
      readbuf = new byte[BUFSIZE];
      deflater = new Deflater(Deflater.BEST_COMPRESSION);
      byteArrayOut = new ByteArrayOutputStream(BUFSIZE + 2048);
    }
    JPanel pane = (JPanel)getContentPane();
    pane.add(createNorthPane(), BorderLayout.NORTH);
    pane.add(createCenterPane(), BorderLayout.CENTER);
    pane.add(createSouthPane(), BorderLayout.SOUTH);
    pane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    // The dialog is modal, so setVisible blocks its caller; the work is therefore started from the
    // shown event on its own thread so the dialog can repaint while it runs.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        Thread t = new Thread((Runnable)thisDialog);
        t.start();
      }
    });
    pack();
    // Centering is done after pack so the final size is known.
    SwingUtility.centerComponent(getOwner(), this);
  }

  /**
   * Setting canceled stops the compress loops and terminate is sent to the stat callback; this
   * override also runs when the Cancel button or the window close disposes the dialog.
   */
  public void dispose() {
    canceled = true;
    dsCallback.terminate();
    super.dispose();
    System.gc();
  }

  /**
   * Collects statistics across every performDirStat call in run; getDirStat then supplies the
   * totals that replace dstat.
   */
  private DirStatCallback dsCallback = new DirStatCallback();

  /**
   * Works in two passes: first a stat pass that gives the totals shown in the top labels and used
   * as the progress-bar denominator, then a compression pass that fills in the rest.
   */
  public void run() {
    Utility.sleep(250);
    // Only the non-null array is checked; an empty selection shows an error and closes the dialog.
    if ((nodes != null && nodes.length == 0) || (files != null && files.length == 0)) {
      EBKDialog.showError(thisDialog, "No files checked to calculate!", "Process Error");
      dispose();
      return;
    }
    // A one-shot timer: the preparing dialog appears only if the stat pass is still busy after
    // 1000 ms, and it is stopped or disposed once the pass ends.
    Timer pauseTimer = new Timer(1000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        prepareDialog = new PrepareDialog(StorageCalculatorDialog.this);
        prepareDialog.setVisible(true);
      }
    });
    pauseTimer.setRepeats(false);
    pauseTimer.start();
    dstat = new DirStat();
    if (nodes != null) {
      for (int i = 0; i < nodes.length; i++) {
        // A false result from performDirStat skips the remaining roots.
        if (!Shell.performDirStat((File)nodes[i].getUserObject(), dsCallback, excludeList))
          break;
      }
    } else {
      for (int i = 0; i < files.length; i++) {
        if (!Shell.performDirStat(files[i], dsCallback, excludeList))
          break;
      }
    }
    // Replaces the placeholder DirStat with the totals the callback gathered.
    dstat = dsCallback.getDirStat();
    pauseTimer.stop();
    if (prepareDialog != null)
      prepareDialog.dispose();
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        totalFilesLabel.setText(Str.toCommaFormat(dstat.files));
        reqSizeLabel.setText(Str.toBytes(dstat.filesize));
      }
    });

    filesComplete = 0;
    totalFileSize = totalCompressedSize = 0;
    if (nodes != null) {
      for (int i = 0; !canceled && i < nodes.length; i++) {
        File f = (File)nodes[i].getUserObject();
        // j stops at the first excluded path that equals or contains f; j equal to the length
        // means no match. For example, with two exclusions and a match at index 0, j is 0, so f is
        // skipped.
        if (excludeList != null) {
          int j;
          for (j = 0; j < excludeList.length; j++) {
            if (Shell.isDescendentOrEqual(excludeList[j].getPath(), f.getPath()))
              break;
          }
          if (j != excludeList.length)
            continue;
        }
        // Leaf nodes are compressed as single files and other nodes are walked as directories; the
        // File branch below uses isFile instead.
        if (nodes[i].isLeaf())
          compressFile(f);
        else
          compressDir(f);
      }
    } else {
      for (int i = 0; !canceled && i < files.length; i++) {
        File f = files[i];
        if (excludeList != null) {
          int j;
          for (j = 0; j < excludeList.length; j++) {
            if (Shell.isDescendentOrEqual(excludeList[j].getPath(), f.getPath()))
              break;
          }
          if (j != excludeList.length)
            continue;
        }
        if (f.isFile())
          compressFile(f);
        else
          compressDir(f);
      }
    }
    // Done and the result buttons appear only if the walk was not canceled.
    if (!canceled) {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          fileLabel.setText("Done");
        }
      });
      printButton.setEnabled(true);
      saveButton.setEnabled(true);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Only Print and Save reach this listener, because Cancel has its own dispose listener.
    JButton button = (JButton)e.getSource();

    if (button == saveButton) {
      // A new AWT Frame is placed at the dialog's position so it can serve as the parent of the
      // native FileDialog.
      Frame f = new Frame();
      f.setLocation(getX(), getY());
      FileDialog fileDG = new FileDialog(f, "Save Calculated Results", FileDialog.SAVE);
      fileDG.setFile(new StringBuffer().append(Brand.NAME).append("StorageCalculator.txt").toString());
      fileDG.setDirectory(Shell.getRoot().getAbsolutePath());
      // The FileDialog is modal; save then reads the chosen name, which is null if the user
      // canceled.
      fileDG.setVisible(true);
      save(fileDG);
    } else if (button == printButton) {
      PrinterJob printJob = PrinterJob.getPrinterJob();

      // Printing goes ahead only if the user confirms; the Book holds one ResultsPage on the
      // default page format.
      if (printJob.printDialog()) {
        Book book = new Book();
        book.append(new ResultsPage(), printJob.defaultPage());
        printJob.setPageable(book);

        try {
          printJob.print();
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }
    }

  }

  private void compressDir(File dir) {
    // listFiles returns null when dir is not a readable directory, and then nothing under it is
    // counted.
    File[] files = dir.listFiles(EBK.fileFilter);
    if (files == null)
      return;
    // Exclusions are checked again at each level, so an excluded subtree inside a selected folder
    // is skipped.
    for (int i = 0; !canceled && i < files.length; i++) {
      File f = files[i];
      if (excludeList != null) {
        int j;
        for (j = 0; j < excludeList.length; j++) {
          if (Shell.isDescendentOrEqual(excludeList[j].getPath(), f.getPath()))
            break;
        }
        if (j != excludeList.length)
          continue;
      }
      if (f.isDirectory())
        compressDir(f);
      else
        compressFile(f);
    }
  }

  /**
   * After each chunk is written, the bytes the deflater has emitted so far are added and the sink
   * is reset, so the sink only ever holds output since the last chunk. Closing finishes the
   * stream, and its final output is added last. Example: a 70 KB file is read as 32, 32 and 6 KB.
   * A file that can't be read adds its length to the uncompressed total but nothing to the
   * compressed total.
   */
  private void compressFile(File f) {
    fileInit(f);
    try {
      // Both objects carry state from the previous file, so they must be reset before this file's
      // bytes are counted.
      byteArrayOut.reset();
      deflater.reset();
      FileInputStream in = new FileInputStream(f);
      // Because the Deflater is passed in, closing this stream finishes it without ending it, so
      // reset can reuse it for the next file.
      OutputStream out = new DeflaterOutputStream(byteArrayOut, deflater, BUFSIZE);
      int len;
      while ((len = in.read(readbuf)) != -1) {
        // On cancel, the method returns in the middle of the file without counting it as complete.
        if (canceled)
          return;
        out.write(readbuf, 0, len);
        totalFileSize += len;
        totalCompressedSize += byteArrayOut.size();
        fileUpdate();
        byteArrayOut.reset();
      }
      in.close();
      out.close();
      totalCompressedSize += byteArrayOut.size();
      fileUpdate();
    } catch (Exception e) {
      totalFileSize += f.length();
    }
    // Files that failed to read are counted as complete as well.
    filesComplete++;
    fileFinal();
  }

  private void fileInit(final File f) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        fileLabel.setText(f.getAbsolutePath());
      }
    });
  }

  private void fileUpdate() {
    // Snapshots are taken because the worker keeps changing the fields after the Runnable is
    // queued. Progress is the share of dstat.filesize processed so far; for example, 16 MB of 64
    // MB gives 25.
    final long fileSize = totalFileSize;
    final long compressSize = totalCompressedSize;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        int percentComplete = (int)Math.round(Utility.toPercent(fileSize, dstat.filesize));
        pbar.setValue(percentComplete);
        compressSizeLabel.setText(Str.toBytes(compressSize));
        ratioLabel.setText((getCompressionRatio(compressSize, fileSize))+"%");
        spaceSavedLabel.setText(Str.toBytes(Math.max(0, fileSize - compressSize)));
      }
    });
  }

  private void fileFinal() {
    final int filesCompleteFinal = filesComplete;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        filesCompleteLabel.setText(Str.toCommaFormat(filesCompleteFinal));
      }
    });
  }

  /**
   * Gives the percent saved, floored at 0. If toPercent reports 30 for 30 of 100, the result is
   * 70; output larger than input gives a negative value, which is raised to 0.
   */
  private static int getCompressionRatio(long dataAfterCompression, long dataAmountBeforeCompression) {
    return Math.max(0, (int)Math.round(100.0 - Utility.toPercent(dataAfterCompression, dataAmountBeforeCompression)));
  }

  private void save(FileDialog fileDG) {
    String filename = fileDG.getFile();
    // A null name means the save dialog was canceled.
    if (filename == null)
      return;
    try {
      // The file is written to the directory and name chosen in the dialog; the writer is created
      // with auto-flush on.
      PrintWriter printFile = new PrintWriter(new FileOutputStream(new File(fileDG.getDirectory(), filename)), true);
      printFile.println(company);
      printFile.println(address);
      printFile.println(cityStateZip);

      printFile.println();
      printFile.println();

      printFile.println("Storage Calculator Results");
      printFile.println("------------------------------------------------");
      // Files and uncompressed size come from the stat pass, while the ratio and saved space use
      // the bytes actually read.
      printFile.println("  Files Requested:                 " + Str.toCommaFormat(dstat.files));
      printFile.println("  Uncompressed Size:               " + Str.toBytes(dstat.filesize));
      printFile.println("  Compressed Size:                 " + Str.toBytes(totalCompressedSize));
      printFile.println("  Compression Ratio:               " + getCompressionRatio(totalCompressedSize, totalFileSize) + "%");
      printFile.println("  Saved Space Due to Compression:  " + Str.toBytes(totalFileSize - totalCompressedSize));

      printFile.println();
      printFile.println();

      printFile.println("Support: " + Brand.EMAIL);
      printFile.println("Customer Service: " + Brand.PHONE);
      printFile.println("Website: " + Brand.WEBSITE);

      printFile.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Draws one results page. The Book in actionPerformed holds a single page, so it is asked only
   * for index 0, and it always reports PAGE_EXISTS.
   */
  private class ResultsPage implements Printable {
    String spaceSaved = "Space Saved Due to Compression:";

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
      Graphics2D g2 = (Graphics2D)graphics;
      // Moves the origin to the printable area so that all coordinates below are relative to its
      // top-left corner.
      g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
      g2.setPaint(Color.black);
      // Header
      ImageIcon logo = EBKIcons.get("ixrabex_web_logo.png");
      g2.drawImage(logo.getImage(), 0, 0, null); // draw logo
      g2.setFont(new Font("helvetica", Font.PLAIN, 10));
      FontMetrics fm = g2.getFontMetrics();
      int imgHeight = logo.getIconHeight();
      int fontHeight = fm.getLeading() + fm.getAscent() + fm.getDescent();
      double pwidth = pageFormat.getImageableWidth();
      // The three header lines are right-aligned to the page width, with the first baseline three
      // font heights above the bottom of the logo. For example, a logo 60 tall with a font height
      // of 12 gives a baseline at y 24, and the next lines follow 10 apart.
      int y = imgHeight - (3 * fontHeight);
      int width;
      int x;
      width = fm.stringWidth(company);
      x = (int)(pwidth - width);
      g2.drawString(company, x, y);
      y += 10;
      width = fm.stringWidth(address);
      x = (int)(pwidth - width);
      g2.drawString(address, x, y);
      y += 10;
      width = fm.stringWidth(cityStateZip);
      x = (int)(pwidth - width);
      g2.drawString(cityStateZip, x, y);

      // Left side
      y = imgHeight + 50;
      g2.setFont(new Font("helvetica", Font.BOLD, 16));
      g2.drawString("Storage Calculator Results", 15, y);

      y += 20; // start Y of data
      x = 25; // Start X of data
      // determine X for displaying data at.
      g2.setFont(new Font("helvetica", Font.PLAIN, 12));
      // The value column starts 10 past the width of the longest label, so all values line up.
      int dataXStart = x + g2.getFontMetrics().stringWidth(spaceSaved) + 10;

      // Files requested
      g2.drawString("Files Requested:", x, y);
      g2.drawString(Str.toCommaFormat(dstat.files), dataXStart, y);
      y += 15;

      // Uncompressed Size
      g2.drawString("Uncompressed Size:", x, y);
      g2.drawString(Str.toBytes(dstat.filesize), dataXStart, y);
      y += 15;

      // Compressed Size
      g2.drawString("Compressed Size:", x, y);
      g2.drawString(Str.toBytes(totalCompressedSize), dataXStart, y);
      y += 15;

      // Compressed Ratio
      g2.drawString("Compressed Ratio:", x, y);
      g2.drawString((getCompressionRatio(totalCompressedSize, totalFileSize))+"%", dataXStart, y);
      y += 15;

      // Space Saved Due to Compression
      g2.drawString(spaceSaved, x, y);
      g2.drawString(Str.toBytes(totalFileSize - totalCompressedSize), dataXStart, y);

      // The footer starts 40 below the last data row.
      x = 15; // footer reset X
      y += 40; // footer reset Y
      g2.setFont(new Font("helvetica", Font.PLAIN, 10));
      g2.drawString("Support: support@vendor.example", x, y);
      y += 10;
      g2.drawString("Customer Service: 800-555-0100", x, y);
      y += 10;
      g2.drawString("Website: http://www.vendor.example", x, y);

      return Printable.PAGE_EXISTS;
    }

  }

  // Pause Dialog
  static class PrepareDialog extends EBKDialog {
    /**
     * The calculator is kept so that Cancel can close it as well.
     */
    final StorageCalculatorDialog calculator;
    private PrepareDialog(StorageCalculatorDialog calculator) {
      // Owned by the calculator dialog so it is centered over it.
      super(calculator.thisDialog, "Vendor is preparing for your request.", "Preparing to Calculate.", JOptionPane.INFORMATION_MESSAGE, true);
      this.calculator = calculator;
      pack();
      SwingUtility.centerComponent(getOwner(), this);
    }

    protected JButton[] getButtons() {
      JButton[] buttons = new JButton[1];
      buttons[0] = new JButton("Cancel");
      buttons[0].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Disposing the calculator runs its dispose override, which sets canceled and terminates
          // the stat callback.
          dispose();
          calculator.thisDialog.dispose();
        }
      });
      return buttons;
    }

  }

  // ----------------- Components
  private static final Insets INSET_COL2 = new Insets(0, 0, 5, 0);
  /**
   * The 15-pixel right inset separates the label column from the value column; both insets leave 5
   * pixels below each row.
   */
  private static final Insets INSET_COL1 = new Insets(0, 0, 5, 15);

  /**
   * These are assigned by the create pane methods during init, before the worker can post updates
   * to them.
   */
  private JLabel fileLabel;
  private JProgressBar pbar;
  private JLabel ratioLabel;
  private JLabel spaceSavedLabel;
  private JLabel totalFilesLabel;
  private JLabel filesCompleteLabel;
  private JLabel reqSizeLabel;
  private JLabel compressSizeLabel;
  private JButton printButton;
  private JButton saveButton;

  private JPanel createSouthPane() {
    JPanel pane = new JPanel(new BorderLayout(0,0));
    // Current File Compressing
    fileLabel = new JLabel();
    pane.add(fileLabel, BorderLayout.NORTH);

    // Progress Bar
    pbar = new JProgressBar();
    pbar.setStringPainted(true);
    // This preferred width largely sets the width of the dialog after pack.
    pbar.setPreferredSize(new Dimension(375, 18));
    pane.add(pbar, BorderLayout.CENTER);

    // Buttons
    JPanel buttonPane = new JPanel(new BorderLayout(0, 0));
    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
    printButton = new JButton("Print");
    // Print and Save stay disabled until run finishes the compression pass.
    printButton.setEnabled(false);
    printButton.addActionListener(this);
    buttonsPanel.add(printButton);
    buttonsPanel.add(Box.createHorizontalStrut(5));
    saveButton = new JButton("Save");
    saveButton.setEnabled(false);
    saveButton.addActionListener(this);
    buttonsPanel.add(saveButton);
    JPanel eastPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 5));
    JButton closeButton = new JButton("Cancel");
    // The dispose listener routes through the dispose override, which cancels the worker.
    closeButton.addActionListener(SwingUtility.getDisposeWindowListener());
    eastPanel.add(closeButton);
    buttonPane.add(new JSeparator(), BorderLayout.NORTH);
    buttonPane.add(buttonsPanel, BorderLayout.WEST);
    buttonPane.add(eastPanel, BorderLayout.EAST);
    buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    pane.add(buttonPane, BorderLayout.SOUTH);
    return pane;
  } // end create SouthPane

  private JPanel createCenterPane() {
    // Middle
    JPanel pane = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // Compression Ratio
    c.gridy = 0;
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = INSET_COL1;
    pane.add(new JLabel("Data Compression Ratio:"), c);
    // The constraints object is reused, moving one cell at a time: across for the value, back and
    // down for the next label.
    c.gridx++; // move across
    c.insets = INSET_COL2;
    ratioLabel = new JLabel("0%");
    pane.add(ratioLabel, c);

    // Space Saved Due to Compression
    c.gridx--; // move back
    c.gridy++; // move down
    c.insets = INSET_COL1;
    pane.add(new JLabel("Space Saved Due to Compression:"), c);
    c.gridx++; // move across
    c.insets = INSET_COL2;
    spaceSavedLabel = new JLabel("0");
    pane.add(spaceSavedLabel, c);

    pane.setBorder(BorderFactory.createEmptyBorder(10, 0, 15, 0));
    return pane;
  } // end create Center Pane

  private JPanel createNorthPane() {
    // Two equal columns, each laid out as its own label and value grid.
    JPanel pane = new JPanel(new GridLayout(1,2));

    JPanel c1Pane = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // Total Files
    c.gridy = 0;
    c.gridx = 0;
    c.anchor = GridBagConstraints.WEST;
    c.insets = INSET_COL1;
    c1Pane.add(new JLabel("Files Requested:"), c);
    c.gridx++;
    c.insets = INSET_COL2;
    totalFilesLabel = new JLabel("0");
    c1Pane.add(totalFilesLabel, c);
    // Files Complete
    c.gridx--;
    c.gridy++;
    c.insets = INSET_COL1;
    c1Pane.add(new JLabel("Files Complete:"), c);
    c.gridx++;
    c.insets = INSET_COL2;
    // Horizontal fill and full weight let the value column take the spare width.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    filesCompleteLabel = new JLabel("0");
    c1Pane.add(filesCompleteLabel, c);

    JPanel c2Pane = new JPanel(new GridBagLayout());

    // Requested Files Size
    c.insets = INSET_COL1;
    // The constraints are reused without a reset, so this pane starts from gridx 1 and gridy 1,
    // with the fill and weight from the previous pane still set.
    c2Pane.add(new JLabel("Uncompressed Size:"), c);
    c.gridx++;
    c.insets = INSET_COL2;
    reqSizeLabel = new JLabel("0");
    c2Pane.add(reqSizeLabel, c);

    // Compressed Size
    c.gridx--;
    c.gridy++;
    c.insets = INSET_COL1;
    c2Pane.add(new JLabel("Compressed Size:"), c);
    c.gridx++;
    c.insets = INSET_COL2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    compressSizeLabel = new JLabel("0");
    c2Pane.add(compressSizeLabel, c);

    pane.add(c1Pane);
    pane.add(c2Pane);
    pane.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    return pane;
  } // end creat north Pane


}
