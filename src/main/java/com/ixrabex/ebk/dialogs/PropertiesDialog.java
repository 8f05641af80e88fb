/*
 * Builds a non-modal dialog that describes one file, folder or volume: its icon and display name,
 * a type row, then either volume label and file system or a location, then sizes, timestamps and
 * disabled read/write/hidden checkboxes, all placed by absolute coordinates inside a single tab.
 * For a directory, the sizes and the file and folder counts come from a background SwingWorker,
 * and the labels show a loading text until it finishes; for a plain file the sizes are set at
 * once. The constructor must create the size labels before createCenterPane positions them.
 * Closing calls dispose, which terminates the shared DirStatCallback so a late worker result is
 * not written to the labels.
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
import javax.swing.SwingConstants;

public class PropertiesDialog extends JDialog {
	/**
	 * Also sets the separator length (dialogWidth - 10, leaving 5 px each side) and the preferred
	 * width of the info panel.
	 */
	private static final int dialogWidth = 365;
	
	private static final int rowHeight = 20;
	/**
	 * Captions sit at x in a 75 px column; their values start at x + columnOneWidth in a 280 px
	 * column.
	 */
	private static final int columnOneWidth = 75;
	private static final int columnTwoWidth = 280;
	
	private static final String LOADING_STRING =
		"<html><b>Loading ...</b></html>";
	
	private Icon icon32;
	private File file;
	
	private JLabel diskSizeLabel;
	private JLabel size;
	private JLabel contains;
	/**
	 * Shared by the worker thread, which fills it, and by dispose, which terminates it; finished()
	 * checks it before touching the labels.
	 */
	private DirStatCallback dsCallback = new DirStatCallback();
	
	public PropertiesDialog(File file, Icon icon32) {
		super(EBK.frame, "File Properties", false);

		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		this.icon32 = icon32;
		this.file = file;
		
		// The contains label is created only here, so it stays null for plain files, and
		// createCenterPane places it only when isDirectory is true.
		if (file.isDirectory()) {
			size = new JLabel(LOADING_STRING);
			contains = new JLabel(LOADING_STRING);
			diskSizeLabel = new JLabel(LOADING_STRING);	
			
			new SwingWorker() {
				public Object construct() {
					// Runs off the event thread; performDirStat fills the callback, and the
					// DirStat returned here is what get() yields in finished().
					Shell.performDirStat(file, dsCallback);
					return dsCallback.getDirStat();
				}
				
				public void finished() {
					// After dispose() has called terminate(), the labels are left as they are.
					if (!dsCallback.isTerminated()) {
						DirStat ds = (DirStat)get();
						
						setSizeDisplay(ds.filesize, ds.disksize);
						contains.setText(Str.toCommaFormat(ds.files) +
							" Files, " + Str.toCommaFormat(ds.dirs) +
							" Folders");
					}
				}
			}.start();
		} else {
			size = new JLabel();
			diskSizeLabel = new JLabel();
			
			// The size comes from File.length and the on-disk size from Shell.getDiskSize.
			setSizeDisplay(file.length(), Shell.getDiskSize(file));
		}
		
		JPanel contentPane = (JPanel)this.getContentPane();
	    contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    
	    contentPane.add(createCenterPane(), BorderLayout.CENTER);
        contentPane.add(createButtonPane(), BorderLayout.SOUTH);
	    
		pack();
	}
	
	/**
	 * Terminates the callback before the normal dispose, so a directory scan still running cannot
	 * update the dialog afterwards.
	 */
	public void dispose() {
		dsCallback.terminate();
		super.dispose();
	}
	
	private JPanel createButtonPane() {
        JPanel buttonPane = new JPanel(new BorderLayout(0, 0));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        
        JButton button = new JButton("Close");
        button.addActionListener(SwingUtility.getDisposeWindowListener());
        
        buttonPane.add(button, BorderLayout.EAST);
        
        getRootPane().setDefaultButton(button);
        
        return buttonPane;
    }
	
	/**
	 * Each label shows the Str.toBytes text followed, in parentheses, by the Str.toCommaFormat
	 * count and the word bytes.
	 */
	private void setSizeDisplay(long filesize, long disksize) {
		size.setText(Str.toBytes(filesize) + " (" +
			Str.toCommaFormat(filesize) + " bytes)");

		diskSizeLabel.setText(Str.toBytes(disksize) + " (" +
			Str.toCommaFormat(disksize) + " bytes)");
	}
	
	private Container createCenterPane() {
		// y is the running top edge; a normal row advances it by rowHeight + 5, which is 25 px.
		int x = 5, y = 5;
		int displacement = columnOneWidth;
		
		JPanel contentPane = new JPanel(null);
		
		// The header row is 32 px tall when there is no icon, otherwise as tall as the icon.
		int h = 32;
		if (icon32 != null) h = icon32.getIconHeight();
		
		JLabel fileLogo = new JLabel(icon32, SwingConstants.LEFT);
		fileLogo.setVerticalAlignment(SwingConstants.CENTER);
		fileLogo.setBounds(x, y, displacement, h);
		contentPane.add(fileLogo);
		
		String name = Shell.getDisplayName(file);
		// Falls back to File.getName when the shell gives no name or one beginning with
		// "ShellFolder".
		if (name == null || name.startsWith("ShellFolder")) {
			name = file.getName();
		}
		
		JLabel filename = new JLabel(name, SwingConstants.LEFT);
		filename.setVerticalAlignment(SwingConstants.CENTER);
		filename.setBounds(x + displacement, y, columnTwoWidth, h);
		contentPane.add(filename);
		
		y += h;
		
		addSeparator(contentPane, x, y);
		
		// The separator is drawn at y + 9 with a height of 2, so 15 px leaves a small gap before
		// the next row.
		y += 15;
		
		JLabel typeLabel = new JLabel("Type:");
		typeLabel.setBounds(x, y, displacement, rowHeight);
		contentPane.add(typeLabel);
		
		Volume volume = null;
		
		// Media type codes are passed to Shell.getVolume / Volume.getMediaString
		String type2 = "File Folder";
		// Checks run in this order and the first match wins; volume stays non-null only if one of
		// the getVolume lookups returned a volume, and that choice later selects the volume rows
		// over the location row.
		if (file.isFile()) {
			type2 = Shell.getFileExtension(name).toUpperCase() + " File";
			// An extension that comes with its dot, e.g. ".txt", gives ".TXT File", which is
			// trimmed to "TXT File".
			if (type2.startsWith(".")) {
				type2 = new String(type2.substring(1));
			}
		} else if ((volume = Shell.getVolume(file, 3)) != null) {
			type2 = volume.getMediaString();
		} else if (Shell.isFloppyDrive(file)) {
			type2 = Volume.getMediaString(1);
		} else if ((volume = Shell.getVolume(file, 2)) != null) {
			type2 = volume.getMediaString();
		} else if ((volume = Shell.getVolume(file, 6)) != null) {
			type2 = volume.getMediaString();
		} else if (Shell.isVirtual(file)) {
			type2 = "Virtual Folder";
		}
		
		JLabel type = new JLabel(type2);
		type.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
		contentPane.add(type);
		
		y += rowHeight + 5;
		
		if (volume != null) {
			String volumeLabel = volume.getLabel();
			if (volumeLabel != null && volumeLabel.length() > 0) {
				typeLabel = new JLabel("Label:");
				typeLabel.setBounds(x, y, displacement, rowHeight);
				contentPane.add(typeLabel);
				
				type = new JLabel(volumeLabel);
				type.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
				contentPane.add(type);
				
				y += rowHeight + 5;
			}
			
			typeLabel = new JLabel("FileSystem:");
			typeLabel.setBounds(x, y, displacement, rowHeight);
			contentPane.add(typeLabel);
			
			type = new JLabel(volume.getFsType());
			type.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
			contentPane.add(type);
			
			y += rowHeight + 5;
		} else {
			JLabel locationLabel = new JLabel("Location:");
			locationLabel.setBounds(x, y, displacement, rowHeight);
			contentPane.add(locationLabel);
			
			String parent = file.getParent();
			// The location falls back to the file's own path, then to an empty string when that
			// path also begins with "ShellFolder".
			if (parent == null || parent.startsWith("ShellFolder")) {
				parent = file.getPath();
				if (parent.startsWith("ShellFolder")) {
					parent = "";
				}
			}
			
			JLabel location = new JLabel(parent);
			// A tooltip carries the full path only when the text is wider than the 280 px column
			// and would be cut off.
			if (location.getPreferredSize().width > columnTwoWidth) {
				location.setToolTipText(parent);
			}
			location.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
			contentPane.add(location);
			
			y += rowHeight + 5;
		}
		
		JLabel sizeLabel = new JLabel("Size:");
		sizeLabel.setBounds(x, y, displacement, rowHeight);
		contentPane.add(sizeLabel);
		
		size.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
		contentPane.add(size);
		
		y += rowHeight + 5;
		
		JLabel sizeOnDiskLabel = new JLabel("Size On Disk:");
		sizeOnDiskLabel.setBounds(x, y, displacement, rowHeight);
		contentPane.add(sizeOnDiskLabel);
		
		diskSizeLabel.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
		contentPane.add(diskSizeLabel);
		
		y += rowHeight + 5;
		
		if (file.isDirectory()) {
			JLabel containsLabel = new JLabel("Contains:");
			containsLabel.setBounds(x, y, displacement, rowHeight);
			contentPane.add(containsLabel);
			
			contains.setBounds(x + displacement, y, columnTwoWidth, rowHeight);
			contentPane.add(contains);
			
			y += rowHeight + 5;
		}
		
		// Steps back 10 px from the last row's trailing gap, so the separator at y + 9 sits just
		// below that row.
		y -= 10;
		
		addSeparator(contentPane, x, y);

		y += 15;
		
		// Volumes show only the Modified time; other entries also show the created or changed time
		// and the accessed time.
		if (volume == null) {
			addTimeLabel(0, contentPane, x, y);
			y += rowHeight + 5;
		}
		
		addTimeLabel(1, contentPane, x, y);
		y += rowHeight + 5;
		
		if (volume == null) {
			addTimeLabel(2, contentPane, x, y);
			y += rowHeight + 5;
		}
		
		y -= 10;
		
		addSeparator(contentPane, x, y);
		
		y += 15;
		
		JLabel attributesLabel = new JLabel("Attributes:");
		attributesLabel.setBounds(x, y, displacement, rowHeight);
		contentPane.add(attributesLabel);
		
		JPanel attributes = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		attributes.setBorder(null);
		
		JCheckBox read = new JCheckBox("Read", file.canRead());
		read.setEnabled(false);
		attributes.add(read);
		
		JCheckBox write = new JCheckBox("Write", file.canWrite());
		write.setEnabled(false);
		attributes.add(write);
		
		JCheckBox hidden = new JCheckBox("Hidden", file.isHidden());
		hidden.setEnabled(false);
		attributes.add(hidden);
		
		attributes.setBounds(x + displacement - 13, y, columnTwoWidth, rowHeight);
		contentPane.add(attributes);
		
		y += rowHeight + 5;
		
		// The panel has no layout manager, so pack() needs this explicit size; the height is the
		// final y plus a 5 px margin.
		contentPane.setPreferredSize(new Dimension(dialogWidth, y + 5));
		
		JTabbedPane tp = new JTabbedPane();
		tp.addTab("My Computer", contentPane);
		
		return tp;
	}
	
	private void addSeparator(JPanel contentPane, int x, int y) {
		JSeparator seperator = new JSeparator();
		seperator.setBounds(x, y + 10 - 1, dialogWidth - 10, 2);
		contentPane.add(seperator);
	}
	
	/**
	 * type 0 gives "Created:" on Win32 and "Changed:" elsewhere, with Shell.getCTime; 1 gives
	 * File.lastModified; any other value gives Shell.lastAccessed.
	 */
	private void addTimeLabel(int type, JPanel contentPane, int x, int y) {
		String s = Shell.isWin32() ? "Created:" : "Changed:";
		
		JLabel timeLabel = new JLabel(
			type == 0 ? s : (type == 1 ? "Modified:" : "Accessed:"));
			
		timeLabel.setBounds(x, y, columnOneWidth, rowHeight);
		contentPane.add(timeLabel);
		
		long ms = type == 0 ? 
			Shell.getCTime(file.getPath()) :
			(type == 1 ?  file.lastModified() :
				Shell.lastAccessed(file.getPath()));
		
		// FULL date style with MEDIUM time style, in the default locale.
		DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.FULL, DateFormat.MEDIUM);
		
		JLabel time = new JLabel(df.format(new Date(ms)));
		time.setBounds(x + columnOneWidth, y, columnTwoWidth, rowHeight);
		contentPane.add(time);
	}
}
