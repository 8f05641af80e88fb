/*
 * Shows a modeless, fixed-size properties window for one EFSFile. It lists the name and icon,
 * type, location, sizes, contents count and modification time, plus four read-only attribute
 * boxes. The constructor builds every label once in an absolutely positioned panel and then calls
 * update, which fills the labels and can be called again to show another file. For a folder, a
 * background SwingWorker computes the sizes and counts while the labels show a loading text; for a
 * file they are read directly.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.efs.EFSException;
import com.ixrabex.efs.EFSFile;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.SwingConstants;

public class EFSPropertiesDialog extends JDialog{
	private static final int dialogWidth = 365;
	private static final int rowHeight = 20;
	private static final int columnOneWidth = 75;
	private static final int columnTwoWidth = 280;
	private static final String LOADING_STRING = "<html><b>Loading ...</b></html>";
	
	private Icon icon;
	private boolean isFile;
	
	EFSFile efsFile;
	private JLabel fileSizeLabel;
	JLabel containsLabel;
	private JLabel diskSizeLabel;
	private JLabel iconLabel;
	private JLabel filenameLabel;
	private JLabel fileTypeLabel;
	private JLabel locationLabel;
	private JLabel mtimeLabel;
	private JCheckBox readCheck;
	private JCheckBox writeCheck;
	private JCheckBox hiddenCheck;
	private JCheckBox brokenCheck;
	
	/**
	 * The dialog has no owner frame and is modeless. The panes are built before update because
	 * update writes into their labels.
	 */
	public EFSPropertiesDialog(EFSFile file, Icon icon) {
		super((Frame)null, "File Properties", false);
		
		setResizable(false);
			
		JPanel contentPane = (JPanel)getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));	
		contentPane.add(createCenterPane(),   BorderLayout.CENTER);
		contentPane.add(createButtonPane(), BorderLayout.SOUTH);
		update(file, icon);
	}
	
	/**
	 * If isFile throws, isFile keeps its previous value, which is false on the first call, so the
	 * entry is then treated as a folder.
	 */
	public void update(EFSFile file, Icon icon) {

		this.icon = icon;
		this.efsFile = file;
		
		try {
			isFile = efsFile.isFile();
		} catch (EFSException e) { }
		
		if (!isFile) {
			fileSizeLabel.setText(LOADING_STRING);
			diskSizeLabel.setText(LOADING_STRING);
			containsLabel.setText(LOADING_STRING);
			
			// Directory statistics are gathered in the background
			SwingWorker worker = new SwingWorker() {
				// If getDirStat fails, the trace is printed and an empty DirStat is displayed
				// instead.
				public Object construct() {
					try {
						return efsFile.getDirStat();
					} catch (EFSException e) {
						e.printStackTrace();
						return new DirStat();
					}
				}
				
				// Replaces the loading text set above with the computed totals.
				public void finished() {
					DirStat stat = (DirStat)get();
					setSizeDisplay(stat.filesize, stat.disksize);
					containsLabel.setText(Str.toCommaFormat(stat.files) + 
											" Files, " + Str.toCommaFormat(stat.dirs) + " Folders");
				}
			};
			worker.start();
		} else {
			// Sizes stay 0 if either length call fails; a plain file always shows 0 files and 0
			// folders.
			long len=0, blen=0;
			try {
				len = file.length();
				blen = file.diskLength();
			} catch (EFSException e) {}
			containsLabel.setText("0 Files, 0 Folders");
			setSizeDisplay(len, blen);
		}
	
		iconLabel.setIcon(this.icon);
		filenameLabel.setText(efsFile.getDisplayName());
		fileTypeLabel.setText(getFileType());
		String dparent = efsFile.getDisplayParent();
		locationLabel.setText(dparent);	
		// The tooltip carries the full path only when the text is wider than the 280-pixel value
		// column; otherwise it is cleared so an earlier file's tooltip does not remain.
		if (locationLabel.getPreferredSize().width > columnTwoWidth)
			locationLabel.setToolTipText(dparent);
		else
			locationLabel.setToolTipText(null);
		
		try {
			// Long date with medium time, in the default locale.
			DateFormat formatter = 
					DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM);
			mtimeLabel.setText(formatter.format(new Date(efsFile.lastModified())));
		} catch (EFSException e) {
			mtimeLabel.setText("Load Error");
		}
		
		// A single try covers all four boxes, so a failure leaves that box and the ones after it
		// showing their earlier state.
		try {
			readCheck.setSelected(efsFile.canRead());
			writeCheck.setSelected(efsFile.canWrite());
			hiddenCheck.setSelected(efsFile.isHidden());
			brokenCheck.setSelected(efsFile.isBroken());	
		} catch (EFSException e) {}
		// Resizes the window to fit after each update.
		pack();
	}
		
	/**
	 * Each label shows Str.toBytes of the value, followed by the Str.toCommaFormat count and the
	 * word bytes in parentheses.
	 */
	final void setSizeDisplay(long filelen, long disklen) {
		fileSizeLabel.setText(Str.toBytes(filelen) + " (" + Str.toCommaFormat(filelen) + " bytes)");
		diskSizeLabel.setText(Str.toBytes(disklen) + " (" + Str.toCommaFormat(disklen) + " bytes)");
	}
	
	/**
	 * Folders give "File Folder". For a file whose extension comes back as ".txt", upper-casing
	 * gives ".TXT File" and the leading dot is then dropped, leaving "TXT File".
	 */
	private String getFileType() {
		String fileType = "File Folder";
		if (isFile) {
			fileType = Shell.getFileExtension(efsFile.getName()).toUpperCase() + " File";
			if (fileType.startsWith(".")) 
				fileType = new String(fileType.substring(1));
		} 
		return fileType;
	}
	
	/**
	 * Drops the references to the file and icon before normal disposal.
	 */
	public void dispose() {
		efsFile = null;
		icon = null;
		super.dispose();
	}
	
	private JPanel createButtonPane() {
		JButton close = new JButton("Close");
		close.addActionListener(SwingUtility.getDisposeWindowListener());
		JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		p.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		p.add(close, BorderLayout.EAST);
		
		getRootPane().setDefaultButton(close);
		return p;
	}
	
	/**
	 * Places fixed rows with a null layout: a 75-pixel caption column at x 5 and a 280-pixel value
	 * column, with 20-pixel rows starting 25 apart. Tracing y: the header runs from 5 to 37, then
	 * Type sits at 52, Location 77, Size 102, Size On Disk 127, Contains 152, Modified 182 and
	 * Attributes 212. The preferred size is therefore 365 by 242.
	 */
	private Container createCenterPane() {
		int x = 5, y = 5;
		
		JPanel main = new JPanel(null);
		
		iconLabel = new JLabel((Icon)null, SwingConstants.LEFT);
		iconLabel.setVerticalAlignment(SwingConstants.CENTER);
		iconLabel.setBounds(x, y, columnOneWidth, 32);
		main.add(iconLabel);
		
		filenameLabel = new JLabel("", SwingConstants.LEFT);
		filenameLabel.setVerticalAlignment(SwingConstants.CENTER);
		filenameLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 32);
		main.add(filenameLabel);
				
		y += 32;
		
		addSeparator(main, x, y);
		
		y += 15;
		
		JLabel typeLabel = new JLabel("Type:");
		typeLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(typeLabel);
		
		fileTypeLabel = new JLabel();
		fileTypeLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(fileTypeLabel);
		
		y += 25;
		
		// Local caption labels shadow the fields of the same name; the this-qualified labels are
		// the value labels that update fills.
		JLabel locationLabel = new JLabel("Location:");
		locationLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(locationLabel);
		
		this.locationLabel = new JLabel();
		this.locationLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(this.locationLabel);
		
		y += 25;
		
		JLabel sizeLabel = new JLabel("Size:");
		sizeLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(sizeLabel);
		
		fileSizeLabel = new JLabel();
		fileSizeLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(fileSizeLabel);
		
		y += 25;
		
		JLabel diskSizeLabel = new JLabel("Size On Disk:");
		diskSizeLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(diskSizeLabel);
		
		this.diskSizeLabel = new JLabel();
		this.diskSizeLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(this.diskSizeLabel);
		
		y += 25;
		
		JLabel containsLabel = new JLabel("Contains:");
		containsLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(containsLabel);
		
		this.containsLabel = new JLabel();
		this.containsLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(this.containsLabel);
		
		y += 25;
		
		// Backs up 10 pixels so this separator's line falls at 176, between the Contains row (152
		// to 172) and Modified (182).
		y -= 10;
		
		addSeparator(main, x, y);
		
		y += 15;
		
		JLabel modifiedLabel = new JLabel("Modified:");
		modifiedLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(modifiedLabel);
		
		mtimeLabel = new JLabel();
		mtimeLabel.setBounds(x + columnOneWidth, y, columnTwoWidth, 20);
		main.add(mtimeLabel);
		
		y += 25;
		
		y -= 10;
		
		addSeparator(main, x, y);
		
		y += 15;
		
		JLabel attrLabel = new JLabel("Attributes:");
		attrLabel.setBounds(x, y, columnOneWidth, 20);
		main.add(attrLabel);
		
		// The widest check box sets the width of all of them
		brokenCheck = createCheckBox("Broken");
		// Every box gets the preferred width of "Broken" plus 5; x moves 3 pixels left of the
		// value column for the boxes.
		int checkWidth = brokenCheck.getPreferredSize().width + 5;
		x -= 3;
		
		readCheck = createCheckBox("Read");
		readCheck.setBounds(x + columnOneWidth, y, checkWidth, 20);
		main.add(readCheck);
		
		writeCheck = createCheckBox("Write");
		writeCheck.setBounds(x + columnOneWidth + checkWidth, y, checkWidth, 20);
		main.add(writeCheck);
		
		hiddenCheck = createCheckBox("Hidden");
		hiddenCheck.setBounds(x + columnOneWidth + checkWidth * 2, y, checkWidth, 20);
		main.add(hiddenCheck);
		
		brokenCheck.setBounds(x + columnOneWidth + checkWidth * 3, y, checkWidth, 20);
		main.add(brokenCheck);
		
		y += 25;
		
		main.setPreferredSize(new Dimension(dialogWidth, y + 5));
		
		JTabbedPane tabbed = new JTabbedPane();
		tabbed.addTab(EFSFile.DISPLAY_ROOT, main);
		
		return tabbed;
	}
	
	private static JCheckBox createCheckBox(String text) {
		JCheckBox check = new JCheckBox(text, false);
		// Disabled, so the boxes only display the attributes.
		check.setEnabled(false);
		return check;
	}
	
	private void addSeparator(JPanel main, int x, int y) {
		JSeparator sep = new JSeparator();
		// Centers a 2-pixel line in a 20-pixel row (offset 9) across both columns, 355 pixels
		// wide.
		sep.setBounds(x, y + rowHeight / 2 - 1, columnOneWidth + columnTwoWidth, 2);
		main.add(sep);
	}
}
