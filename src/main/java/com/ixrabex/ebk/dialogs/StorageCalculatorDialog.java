/*
 * Estimates how much space a selection of files would take after compression by deflating every
 * selected file and adding up the output, then shows the totals and lets the user print or save
 * them. Showing the modal dialog starts run on a background thread, which works in two passes. It
 * first walks each root through Shell.performDirStat to count files and bytes, opening a waiting
 * dialog if that takes more than a second. It then recurses through compressDir and compressFile,
 * pushing progress to the labels with SwingUtilities.invokeLater. dispose sets the canceled flag
 * that both loops check, and the static buffer, deflater and byte sink are shared by every
 * instance.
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

public class StorageCalculatorDialog extends JDialog implements ActionListener, Runnable
{
    /**
     * Header lines written at the top of the saved report and right-aligned at the top of the
     * printed page.
     */
    private static String   company      = Brand.NAME,
                            address      = Brand.ADDRESS,
                            cityStateZip = Brand.CITYSTATEZIP ; 

    /**
     * readbuf, deflater and byteArrayOut are static and allocated by the first init; every later
     * dialog reuses them, and compressFile resets them before each file.
     */
    private static byte[] readbuf;
    private static Deflater deflater;
    /**
     * Used as the DeflaterOutputStream buffer size; byteArrayOut starts 0x800 bytes larger.
     */
    private static final int BUFSIZE = 0x8000;
    private static ByteArrayOutputStream byteArrayOut;

    /**
     * Results of the pre-scan: files and filesize are the totals shown as requested, and filesize
     * is the 100% mark for the progress bar.
     */
    private DirStat dstat;
    private int  filesComplete;
    /**
     * totalFileSize counts uncompressed bytes read so far; totalCompressedSize is the sum of
     * deflater output over all files.
     */
    private long totalFileSize;
    private long totalCompressedSize;
    /**
     * Set only by dispose and polled by the compression loops and the read loop, so work stops at
     * the next file or 32 KB chunk.
     */
    private boolean canceled;
    /**
     * Self reference for anonymous classes, where `this` would name the inner instance.
     */
    private JDialog thisDialog;

    /**
     * Only one of files and nodes is non-null, depending on which constructor was used, and run
     * branches on nodes != null.
     */
    private File[] files;
    private File[] excludeList;
    private CheckBoxTreeNode[] nodes;

    /**
     * All four constructors make a modal dialog with no title; init sets the title and builds the
     * content.
     */
    public StorageCalculatorDialog(JDialog owner, CheckBoxTreeNode[] nodes)
    {
        super(owner,null,true);
        init(nodes,null);
    }

    public StorageCalculatorDialog(JFrame owner, CheckBoxTreeNode[] nodes)
    {
        super(owner,null,true);
        init(nodes,null);
    }

    public StorageCalculatorDialog(JDialog owner, File[] files)
    {
        super(owner,null,true);
        init(null,files);
    }

    public StorageCalculatorDialog(JFrame owner, File[] files)
    {
        super(owner,null,true);
        init(null,files);
    }

    /**
     * An empty array is stored as null, so each exclusion check needs only one null test. init
     * resets this field, so call it after construction and before the dialog is shown.
     */
    public void setExcludeList(File[] excludeList)
    {
        if(excludeList == null || excludeList.length == 0)
        {
            this.excludeList = null;
        }
        else
        {
            this.excludeList = excludeList;
        }
    }

    private void init(CheckBoxTreeNode[] nodes, File[] files)
    {
        setResizable(false);
        setTitle("Calculating Storage Size");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        this.nodes  = nodes;
        this.files  = files;
        thisDialog  = this;
        canceled    = false;
        excludeList = null;

        // One-time setup of the shared static buffers, done by whichever instance is created
        // first.
        if(readbuf == null)
        {
            readbuf  = new byte[0x8000];
            deflater = new Deflater(Deflater.BEST_COMPRESSION);
            byteArrayOut = new ByteArrayOutputStream(BUFSIZE + 0x800);
        }

        JPanel contentPane = (JPanel)getContentPane();

        contentPane.add(createNorthPane(),  BorderLayout.NORTH);
        contentPane.add(createCenterPane(), BorderLayout.CENTER);
        contentPane.add(createSouthPane(),  BorderLayout.SOUTH);
        contentPane.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));

        // The scan and compression run off the event thread, so the labels and progress bar can
        // repaint while files are read.
        addComponentListener(new ComponentAdapter()
        {
            public void componentShown(ComponentEvent e)
            {
                new Thread((Runnable)thisDialog).start();
            }
        });

        pack();
        SwingUtility.centerComponent(getOwner(), this);
    }

    /**
     * Every close path ends here: the flag stops the worker loops, and the shared DirStatCallback
     * is told to terminate so a scan in progress can stop.
     */
    public void dispose()
    {
        canceled = true;
        dsCallback.terminate();
        super.dispose();
        System.gc();
    }

    /**
     * Collects counts across all performDirStat calls in run; its getDirStat result then replaces
     * dstat.
     */
    private DirStatCallback dsCallback = new DirStatCallback();

    public void run()
    {
        Utility.sleep(250);

        // An empty selection reports an error and closes the dialog before any work starts; a null
        // array skips this test.
        if((nodes != null && nodes.length == 0) || (files != null && files.length == 0))
        {
            EBKDialog.showError(thisDialog,"No files checked to calculate!","Process Error");
            dispose();
            return;
        }

        // if a call to performDirStat takes more than 1 second to execute then we will show a dialog
        // explaining to the user that they need to wait :)
        Timer t = new Timer(1000, new ActionListener()
        {
            // Runs once on the event thread if the scan is still going after 1000 ms; if the scan
            // finishes first, t.stop cancels it and prepareDialog stays null.
            public void actionPerformed(ActionEvent e)
            {
                prepareDialog = new PrepareDialog();
                prepareDialog.setVisible(true);
            }
        });

        t.setRepeats(false);
        t.start();
        dstat = new DirStat();
        if(nodes != null)
        {
            for(int i = 0; i < nodes.length; i++)
            {
                // Node user objects must be Files. A false return from performDirStat stops the
                // scan, and the remaining roots are not counted.
                if(!Shell.performDirStat((File)nodes[i].getUserObject(),dsCallback,excludeList))
                {
                    break;
                }
            }
        }
        else
        {
            for(int i = 0; i < files.length; i++)
            {
                if(!Shell.performDirStat(files[i],dsCallback,excludeList))
                {
                    break;
                }
            }
        }

        // The fresh DirStat assigned above is replaced by the totals the callback gathered.
        dstat = dsCallback.getDirStat();

        t.stop();

        // Non-null only if the timer fired before it was stopped.
        if(prepareDialog != null)
        {
            prepareDialog.dispose();
        }

        // The requested totals are posted to the event thread, because this method runs on the
        // worker thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                totalFilesLabel.setText(Str.toCommaFormat(dstat.files));
                reqSizeLabel.setText(Str.toBytes(dstat.filesize));
            }
        });

        // Counters start at zero before the compression pass; they feed the progress bar, the
        // ratio and the report.
        filesComplete = 0;
        totalFileSize = (totalCompressedSize = 0);

        if(nodes != null)
        {
            for(int i = 0; !canceled && i < nodes.length; i++)
            {
                File file = (File)nodes[i].getUserObject();

                // The inner loop stops at the first exclude entry that Shell.isDescendentOrEqual
                // matches with this root. If none matches, x ends equal to the length (3 for three
                // entries), so only a match skips the root.
                if(excludeList != null)
                {
                    int x = 0;
                    for(; x < excludeList.length; x++)
                    {
                        if(Shell.isDescendentOrEqual(excludeList[x].getPath(),file.getPath()))
                        {
                            break;
                        }
                    }
                    if(x != excludeList.length)
                    {
                        continue;
                    }
                }

                // Leaf nodes are compressed as single files; any other node is walked as a
                // directory.
                if(nodes[i].isLeaf())
                {
                    compressFile(file);
                }
                else
                {
                    compressDir(file);
                }
            }
        }
        else
        {
            for(int i = 0; !canceled && i < files.length; i++)
            {
                File file = files[i];

                if(excludeList != null)
                {
                    int x = 0;
                    for(; x < excludeList.length; x++)
                    {
                        if(Shell.isDescendentOrEqual(excludeList[x].getPath(),file.getPath()))
                        {
                            break;
                        }
                    }

                    if(x != excludeList.length)
                    {
                        continue;
                    }
                }

                // Anything that is not a regular file, including a path that no longer exists,
                // goes to compressDir, where listFiles returns null and nothing is counted.
                if(file.isFile())
                {
                    compressFile(file);
                }
                else
                {
                    compressDir(file);
                }
            }
        }
        // "Done" is shown and Print and Save are enabled only after a pass that was not canceled,
        // so the report always covers the whole selection.
        if(!canceled)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fileLabel.setText("Done");
                }
            });
            printButton.setEnabled(true);
            saveButton.setEnabled(true);
        }
    }

    /**
     * Handles only Print and Save; Cancel is wired separately to a dispose listener.
     */
    public void actionPerformed(ActionEvent event)
    {
        JButton button = (JButton)event.getSource();
        if(button == saveButton)
        {
            // The AWT FileDialog needs a Frame parent, so a throwaway Frame placed at this
            // dialog's position is used.
            Frame frame = new Frame();
            frame.setLocation(getX(),getY());
            FileDialog saveDialog = new FileDialog(frame, "Save Calculated Results", FileDialog.SAVE);
            saveDialog.setFile(Brand.NAME + "StorageCalculator.txt");
            saveDialog.setDirectory(Shell.getRoot().getAbsolutePath());
            saveDialog.setVisible(true);
            // save returns at once when the user cancels, since getFile is then null.
            save(saveDialog);
        }
        else if(button == printButton)
        {
            PrinterJob pj = PrinterJob.getPrinterJob();
            // printDialog returns false if the user cancels; otherwise a one-page Book with the
            // default page format is printed.
            if(pj.printDialog())
            {
                Book book = new Book();
                book.append(new ResultsPage(), pj.defaultPage());
                pj.setPageable(book);
                try
                {
                    pj.print();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Recursive walk: listFiles applies EBK.fileFilter and returns null for unreadable or
     * non-directory paths. Each child is checked against the exclude list again, so an excluded
     * subtree is skipped at any depth.
     */
    private void compressDir(File dir)
    {
        File[] files = dir.listFiles(EBK.fileFilter);
        if(files == null)
        {
            return;
        }

        for(int i = 0; !canceled && i < files.length; i++)
        {
            File file = files[i];

            if(excludeList != null)
            {
                int x = 0;
                for(; x < excludeList.length; x++)
                {
                    if(Shell.isDescendentOrEqual(excludeList[x].getPath(),file.getPath()))
                    {
                        break;
                    }
                }
                if(x != excludeList.length)
                {
                    continue;
                }
            }

            if(file.isDirectory())
            {
                compressDir(file);
            }
            else
            {
                compressFile(file);
            }
        }
    }

    /**
     * Deflates the file into memory 32 KB at a time and keeps only the byte counts. A 100,000-byte
     * file needs four reads (32768 × 3 + 1696), adding 100,000 to totalFileSize. After each write,
     * any deflated bytes are added and the sink is cleared; close then flushes the rest, which is
     * added at the end.
     */
    private void compressFile(File file)
    {
        fileInit(file);
        try
        {
            int len;
            // Clears leftover output and deflater state from the previous file, so sizes are not
            // carried from one file to the next.
            byteArrayOut.reset();
            deflater.reset();

            FileInputStream in = new FileInputStream(file);
            // Because the deflater is supplied, closing this stream finishes the data but does not
            // end the deflater, so the shared instance stays usable for the next file.
            OutputStream out = new DeflaterOutputStream(byteArrayOut,deflater,BUFSIZE);
            while((len = in.read(readbuf)) != -1)
            {
                if(canceled)
                {
                    return; // EXIT
                }
                out.write(readbuf,0,len);
                totalFileSize += len;
                // At best compression the deflater may hold input back, so a chunk can add zero
                // here and the bytes show up in a later chunk or at close.
                totalCompressedSize += byteArrayOut.size();
                fileUpdate();
                byteArrayOut.reset();
            }

            in.close();
            out.close();
            totalCompressedSize += byteArrayOut.size();
            fileUpdate();
        }
        catch(Exception e)
        {
            // A file that cannot be read still counts its full length as uncompressed but adds
            // nothing compressed, and it is still counted as complete.
            totalFileSize += file.length();
            Object in = null;
            Object out = null;
        }
        filesComplete++;
        fileFinal();
    }

    private void fileInit(File f)
    {
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                fileLabel.setText(f.getAbsolutePath());
            }
        });
    }

    /**
     * Copies the totals into locals, so the queued update shows the values at the time of the call
     * rather than later ones. Example: 50 MB read of a 200 MB scan gives 25% on the bar; saved
     * space is clamped at 0.
     */
    private void fileUpdate()
    {
        long fileSize = totalFileSize;
        long compressSize = totalCompressedSize;
        javax.swing.SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                int percent = (int)Math.round(Utility.toPercent(fileSize,dstat.filesize));
                pbar.setValue(percent);
                compressSizeLabel.setText(Str.toBytes(compressSize));
                ratioLabel.setText(getCompressionRatio(compressSize, fileSize)+"%");
                spaceSavedLabel.setText(Str.toBytes(Math.max(0,(fileSize - compressSize))));
            }
        });
    }

    /**
     * Captures the count now, because the worker keeps incrementing filesComplete before the
     * queued label update runs.
     */
    private void fileFinal()
    {
        final int count = filesComplete;
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                filesCompleteLabel.setText(Str.toCommaFormat(count));
            }
        });
    }

    /**
     * 100 minus compressed size as a percent of the original, rounded. If Utility.toPercent gives
     * 30 for 30 KB out of 100 KB, the ratio is 70. Output larger than input would go negative and
     * is clamped to 0.
     */
    private static int getCompressionRatio(long compressedSize, long originalSize)
    {
        return Math.max(0,(int)Math.round(100-(Utility.toPercent(compressedSize,originalSize))));
    }

    /**
     * Writes a plain-text report. The file count and uncompressed size come from the pre-scan, and
     * the compressed size, ratio and saved space come from the compression pass totals.
     */
    private void save(FileDialog saveDialog)
    {
        String filename = saveDialog.getFile();
        if(filename == null)
        {
            return;
        }
        try
        {
            PrintWriter out = new PrintWriter(new FileOutputStream(new File(saveDialog.getDirectory(),filename)),true);
            out.println(company);
            out.println(address);
            out.println(cityStateZip);
            out.println();
            out.println();
            out.println("Storage Calculator Results");
            out.println("------------------------------------------------");
            out.println("  Files Requested:                 " + Str.toCommaFormat(dstat.files));
            out.println("  Uncompressed Size:               " + Str.toBytes(dstat.filesize));
            out.println("  Compressed Size:                 " + Str.toBytes(totalCompressedSize));
            out.println("  Compression Ratio:               " + getCompressionRatio(totalCompressedSize, totalFileSize)+"%");
            out.println("  Saved Space Due to Compression:  " + Str.toBytes(totalFileSize - totalCompressedSize));

            out.println();
            out.println();
            out.println("Support: " + Brand.EMAIL);
            out.println("Customer Service: " + Brand.PHONE);
            out.println("Website: " + Brand.WEBSITE);

            out.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the whole report on one page and returns PAGE_EXISTS for any index; the one-page Book
     * asks only for index 0. Drawing starts at the imageable origin with the logo at top left.
     */
    private class ResultsPage implements Printable
    {
        /**
         * The longest label: its width sets where the value column starts.
         */
        String spaceSaved = "Space Saved Due to Compression:";
        public int print(Graphics g, PageFormat pageFormat, int pageIndex)
        {
            Graphics2D g2d = (Graphics2D)g;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            g2d.setPaint(Color.black);
            ImageIcon logo = EBKIcons.get("ixrabex_web_logo.png");
            g2d.drawImage(logo.getImage(), 0, 0, null);

            g2d.setFont(new Font("helvetica",Font.PLAIN,10));
            FontMetrics fontMetrics = g2d.getFontMetrics();
            // Height of one 10-point text line.
            int spacer = fontMetrics.getLeading() +
                         fontMetrics.getAscent() +
                         fontMetrics.getDescent();

            double pageWidth = pageFormat.getImageableWidth();

            // The header block starts three lines above the bottom of the logo, so its three lines
            // sit beside the logo.
            int y = logo.getIconHeight() - (spacer*3);

            g2d.drawString(
                company,
                (int) (pageWidth - fontMetrics.stringWidth(company)),
                y
            );

            y += 10;
            g2d.drawString(
                address,
                (int) (pageWidth - fontMetrics.stringWidth(address)),
                y
            );

            y += 10;
            g2d.drawString(
                cityStateZip,
                (int) (pageWidth - fontMetrics.stringWidth(cityStateZip)),
                y
            );

            y = logo.getIconHeight() + 50;
            
            g2d.setFont(new Font("helvetica",Font.BOLD,16));
            g2d.drawString("Storage Calculator Results", 15, y);
            y += 20;

            int x1 = 25;
            g2d.setFont(new Font("helvetica",Font.PLAIN,12));
            // Values start 10 points past the widest label: x = 25 + width(spaceSaved) + 10.
            x1 += g2d.getFontMetrics().stringWidth(spaceSaved);
            x1 += 10;
            
            g2d.drawString("Files Requested:",   25, y);
            g2d.drawString(Str.toCommaFormat(dstat.files), x1, y);
            y += 15;
            g2d.drawString("Uncompressed Size:", 25, y);
            g2d.drawString(Str.toBytes(dstat.filesize), x1, y);
            y += 15;
            g2d.drawString("Compressed Size:", 25, y);
            g2d.drawString(Str.toBytes(totalCompressedSize), x1, y);
            y += 15;
            g2d.drawString("Compressed Ratio:", 25, y);
            g2d.drawString(getCompressionRatio(totalCompressedSize, totalFileSize)+"%", x1, y);
            y += 15;
            g2d.drawString(spaceSaved, 25, y);
            g2d.drawString(Str.toBytes(totalFileSize - totalCompressedSize), x1, y);

            x1 = 15;
            y += 40;
            g2d.setFont(new Font("helvetica",Font.PLAIN,10));
            g2d.drawString("Support: support@vaultware.example", x1, y);
            y += 10;
            g2d.drawString("Customer Service: 800-555-0142", x1, y);
            y += 10;
            g2d.drawString("Website: http://www.vaultware.example", x1, y);
            
            return (PAGE_EXISTS);
        }
    }

    /**
     * Set by the timer on the event thread and disposed by the worker after the scan.
     */
    private JDialog prepareDialog = null;
    /**
     * Waiting notice with a single Cancel button, supplied to EBKDialog through getButtons.
     */
    private class PrepareDialog extends EBKDialog
    {
        private PrepareDialog()
        {
            super(
                StorageCalculatorDialog.this.thisDialog,
                "Vaultware is preparing for your request.",
                "Preparing to Calculate.",
                JOptionPane.INFORMATION_MESSAGE,
                true
            );
            pack();
            SwingUtility.centerComponent(getOwner(),this);
        }

        protected JButton[] getButtons()
        {
            JButton[] btns = {new JButton("Cancel")};
            btns[0].addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        // Closes the notice and the calculator; the outer dispose sets canceled
                        // and terminates the scan callback.
                        PrepareDialog.this.dispose();
                        StorageCalculatorDialog.this.thisDialog.dispose();
                    }
                }
            );
            return btns;
        }
    }

// COMPONENTS
    private static final Insets INSET_COL2 = new Insets(0,0,5,0);
    /**
     * First-column labels get a 15-pixel gap to their values; both columns get 5 pixels below each
     * row.
     */
    private static final Insets INSET_COL1 = new Insets(0,0,5,15);

    /**
     * Filled from the worker through invokeLater, except the buttons, which run enables directly.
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

    /**
     * File path label, progress bar, then a button row. Print and Save start disabled and are
     * enabled only when a pass completes.
     */
    private JPanel createSouthPane()
    {
        JPanel p1 = new JPanel(new BorderLayout(0,0));

        fileLabel = new JLabel();
        p1.add(fileLabel,BorderLayout.NORTH);

        pbar = new JProgressBar();
        pbar.setStringPainted(true);
        pbar.setPreferredSize(new Dimension(375,18));

        p1.add(pbar,BorderLayout.CENTER);

        JPanel p2 = new JPanel(new BorderLayout(0,0));

        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT,0,5));
        
        printButton = new JButton("Print");
        printButton.setEnabled(false);
        printButton.addActionListener(this);
        p3.add(printButton);
        p3.add(Box.createHorizontalStrut(5));
        saveButton = new JButton("Save");
        saveButton.setEnabled(false);
        saveButton.addActionListener(this);
        p3.add(saveButton);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.RIGHT,0,5));
        JButton button = new JButton("Cancel");
        button.addActionListener(SwingUtility.getDisposeWindowListener());
        p4.add(button);

        p2.add(new JSeparator(),BorderLayout.NORTH);
        p2.add(p3,BorderLayout.WEST);
        p2.add(p4,BorderLayout.EAST);
        p2.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
        p1.add(p2,BorderLayout.SOUTH);

        return p1;
    }

    /**
     * Two rows of label and value, for the compression ratio and the space saved.
     */
    private JPanel createCenterPane()
    {
        JPanel p1 = new JPanel(new GridBagLayout());
        
        JPanel p2 = p1;
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = INSET_COL1;

        p2.add(new JLabel("Data Compression Ratio:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        ratioLabel = new JLabel("0%");
        p2.add(ratioLabel,gbc);

        gbc.gridx = gbc.gridx - 1;
        gbc.gridy = gbc.gridy + 1;
        gbc.insets = INSET_COL1;
        p2.add(new JLabel("Space Saved Due to Compression:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        spaceSavedLabel = new JLabel("0");
        p2.add(spaceSavedLabel,gbc);

        p2.setBorder(BorderFactory.createEmptyBorder(10,0,15,0));

        return p1;
    }

    /**
     * Two side-by-side grids. The same constraints are reused for p3, so its cells start at gridx
     * 1, gridy 1, and keep horizontal fill and weight 1. Empty grid rows and columns take no
     * space, so p3 still shows as two rows of two cells.
     */
    private JPanel createNorthPane()
    {
        JPanel p1 = new JPanel(new GridLayout(1,2));

        JPanel p2 = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = INSET_COL1;
        p2.add(new JLabel("Files Requested:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        totalFilesLabel = new JLabel("0");
        p2.add(totalFilesLabel,gbc);

        gbc.gridx = gbc.gridx - 1;
        gbc.gridy = gbc.gridy + 1;
        gbc.insets = INSET_COL1;
        p2.add(new JLabel("Files Complete:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        filesCompleteLabel = new JLabel("0");
        p2.add(filesCompleteLabel,gbc);

        JPanel p3 = new JPanel(new GridBagLayout());

        gbc.insets = INSET_COL1;
        p3.add(new JLabel("Uncompressed Size:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        reqSizeLabel = new JLabel("0");
        p3.add(reqSizeLabel,gbc);
        gbc.gridx = gbc.gridx - 1;
        gbc.gridy = gbc.gridy + 1;
        gbc.insets = INSET_COL1;
        p3.add(new JLabel("Compressed Size:"),gbc);
        gbc.gridx = gbc.gridx + 1;
        gbc.insets = INSET_COL2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        compressSizeLabel = new JLabel("0");
        p3.add(compressSizeLabel,gbc);

        p1.add(p2);
        p1.add(p3);
        p1.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));

        return p1;
    }

}
