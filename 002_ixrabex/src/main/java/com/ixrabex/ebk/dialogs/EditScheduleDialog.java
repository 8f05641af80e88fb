/*
 * A modal editor for a Schedule that works on a copy (newSchedule) and leaves the original
 * untouched until a commit. Pages from ScheduleManager edit the copy, and each update of type 2
 * rechecks every listed page, enabling Save only when all are valid. Save runs
 * CommitChangesWorker, which saves the copy, swaps it into ScheduleManager in place of the old
 * schedule, makes it the current schedule and points the pages at a fresh copy for further edits.
 * A stats pane counts files, folders and size through DirStatWorker; two callbacks alternate so a
 * running count can be terminated when a new one starts. dispose runs its cleanup once, detaching
 * pages and callbacks, and drops the schedule if nothing was committed.
 */
package com.ixrabex.ebk.dialogs;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.schedule.ErrorPage;
import com.ixrabex.ebk.schedule.FilePage;
import com.ixrabex.ebk.schedule.Schedule;
import com.ixrabex.ebk.schedule.ScheduleManager;
import com.ixrabex.ebk.schedule.SchedulePage;
import com.ixrabex.io.DirStat;
import com.ixrabex.io.DirStatCallback;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.ComponentFactory;
import com.ixrabex.swing.IxrabexHyperlink;
import com.ixrabex.swing.IxrabexStripedPanel;
import com.ixrabex.swing.GlassPane;
import com.ixrabex.swing.Page;
import com.ixrabex.swing.PageEvent;
import com.ixrabex.swing.PageListener;
import com.ixrabex.swing.SwingUtility;
import com.ixrabex.swing.SwingWorker;
import com.ixrabex.swing.TableBuilder;
import com.ixrabex.swing.border.IxrabexEtchedBorder;
import com.ixrabex.swing.border.RoundedLineBorder;
import com.ixrabex.swing.plaf.ixrabex.IxrabexColor;
import com.ixrabex.swing.tree.CheckBoxTreeNode;
import com.ixrabex.swing.tree.FileTreeNode;
import com.ixrabex.util.Str;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EditScheduleDialog extends JDialog implements PageListener
{
	/**
	 * Floors enforced by the resize listener; they are also the dialog's starting size.
	 */
	private static final int MIN_DIALOG_WIDTH = 515;
	private static final int MIN_DIALOG_HEIGHT = 380;
	private static final String TITLE = "Edit Schedule - ";
	
	/**
	 * Holds -1 while the list has no selection, for example after the Errors link clears it.
	 */
	private int pageIndex = 0;
	private JPanel pagePane;
	private Schedule schedule;
	private Schedule newSchedule;
	private Page currentPage;
	private JList pageList;
	private JLabel fileLabel;
	private JLabel sizeLabel;
	private JLabel errorLabel;
	private JLabel folderLabel;
	private JTextArea descTextArea;
	private JButton saveButton;
	
	/**
	 * dispose may be called more than once; this keeps the cleanup below to a single run.
	 */
	private boolean doneCleanup;
	/**
	 * Set only by a successful commit; without it dispose nulls schedule so getSchedule reports
	 * that nothing was saved.
	 */
	private boolean haveCommittedChanges;
	
	private FilePage filePage;
	/**
	 * Created lazily on the first click of the Errors link and not held in the page list, so the
	 * PageIterator loops never reach it.
	 */
	private SchedulePage errorPage;
	
	private int dsCallbackIndex = 0;
	/**
	 * loadStats terminates the callback in use and switches to the other, so a superseded count
	 * can be stopped while a new one runs.
	 */
	private DirStatCallback[] dsCallbacks = { new DirStatCallback(), new DirStatCallback() };

	public EditScheduleDialog(JDialog dialog, Schedule schedule)
	{
		super(dialog, null, true);
		initComponents(schedule);
	} 
	
	public EditScheduleDialog(Frame owner, Schedule schedule)
	{
		super(owner,null, true);
		initComponents(schedule);
	}
	
	/**
	 * Page Listener.  This fires whenever the user changes a page setting.
	 */
	public void pageUpdated(PageEvent evt)
	{
		// Only type-2 events recheck validity; the Enable Schedule check box sends the same type.
		// One invalid page is enough to disable Save.
		if (evt.getType() == 2)
		{
			for (PageIterator pages = new PageIterator(); pages.hasNext();)
			{
				if (!pages.nextPage().isPageValid())
				{
					saveButton.setEnabled(false);
					return;
				}
			}
			saveButton.setEnabled(true);
		}
	}
	
	private void switchPage()
	{
		pageIndex = pageList.getSelectedIndex();
		// A cleared selection leaves the current page in place instead of removing it.
		if (pageIndex < 0)
		{
			return;
		}
		Page page = (Page) pageList.getModel().getElementAt(pageIndex);
		
		// On the first call there is no page to remove and nothing to revalidate yet.
		boolean doValidate = (currentPage != null);
		if (doValidate)
		{
			pagePane.remove(currentPage);
		}
		
		pagePane.add((currentPage = page), BorderLayout.CENTER);
		descTextArea.setText(currentPage.getDescription());
		currentPage.pageShown();

		if (doValidate)
		{
			pagePane.revalidate();
			pagePane.repaint();
		}
	}
	
	/**
	 * Returns the schedule associated with this dialog.
	 */
	public Schedule getSchedule()
	{
		return (schedule == null)? null : schedule;
	}
    
    public void dispose()
    {
    	// The window is disposed first; the guarded cleanup follows.
    	super.dispose();
        
        if (doneCleanup)
        {
            return;
        }
        doneCleanup = true;
        if (!haveCommittedChanges)
        {
        	schedule = null;
        }
        
        // clean up the PageListener
		
    	for (PageIterator pages = new PageIterator(); pages.hasNext();)
		{
			SchedulePage page = pages.nextPage();
			page.removePageListener(this);
			page.setSchedule(null);
		}
		((DefaultListModel) pageList.getModel()).removeAllElements();
		
		if (errorPage != null)
		{
			errorPage.removePageListener(this);
			errorPage.setSchedule(null);
		}
		// After a commit this is the fresh copy made by the worker, not the saved schedule.
		newSchedule.dispose(); // clean up
		
		// terminate the callbacks

		for (int i = 0; i < dsCallbacks.length; i++)
		{
			// Stops any stats count still running for this dialog.
			dsCallbacks[i].terminate();
		}
    }
	
	private void setTitle()
	{
        setTitle(TITLE + newSchedule.getDisplayName());
	}
	
	private void block(boolean block)
	{
		((GlassPane) getGlassPane()).block(block);
	}
	
  	private void initComponents(Schedule schedule)
	{
  		this.schedule = schedule;
  		// All edits go to this copy; the original is replaced only in CommitChangesWorker.
  		this.newSchedule = this.schedule.copy();
  		
		setGlassPane(new GlassPane());
        setTitle();
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(true);
		addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				EditScheduleDialog d = (EditScheduleDialog) evt.getSource();
				int w = (int) d.getWidth(), h = (int) d.getHeight();
				
				// Clamps each side independently, e.g. a drag to 400x500 is reset to 515x500.
				w = (w < MIN_DIALOG_WIDTH)? MIN_DIALOG_WIDTH : w;
				h = (h < MIN_DIALOG_HEIGHT)? MIN_DIALOG_HEIGHT : h;
				
				d.setSize(w,h);
			}
		});
        
        JPanel leftPane = new IxrabexStripedPanel(new BorderLayout(0, 0));
        leftPane.add((pageList = createPageList()), BorderLayout.CENTER);
		leftPane.add(createStatPane(), BorderLayout.SOUTH);
		leftPane.setBorder(new IxrabexEtchedBorder(false,false,false,true));
		
		descTextArea = ComponentFactory.createDisplayTextArea();
		descTextArea.setBorder(new EmptyBorder(0,0,15,0));
		
        pagePane = new JPanel(new BorderLayout(0, 0));
        pagePane.add(descTextArea, BorderLayout.NORTH);
        pagePane.setBorder(new EmptyBorder(5,5,5,5));

		JPanel rightPane = (JPanel) getContentPane();
		rightPane.add(leftPane, BorderLayout.WEST);
		rightPane.add(pagePane, BorderLayout.CENTER);

		// bottom bar
		
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT,5,5));
		buttonPane.add((saveButton = new JButton("Save Changes")));
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				boolean doDispose;
				
				// Save is disabled both at start and after a commit, so a disabled button means no
				// unsaved edits and the dialog closes without asking.
				if (!saveButton.isEnabled())
				{
					doDispose = true;
				}
				else
				{
					doDispose = EBKDialog.showQuestion(pagePane.getParent(), "Do you want to cancel changes you made to the schedule?",
							"Cancel Changes", EBKIcons.get("schedule_edit.png"), new String[] { "Yes", "No" }) == 0;
				}
				if (doDispose)
				{
					SwingUtility.getDisposeWindowListener().actionPerformed(evt);
				}
			}
		});
		buttonPane.add(closeButton);
		
		JCheckBox enableCheckBox = new JCheckBox("Enable Schedule");
		enableCheckBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				boolean enabled = (evt.getStateChange() == ItemEvent.SELECTED);
				newSchedule.setEnabled(enabled);
				// During construction no page is shown yet, so the initial setSelected below
				// updates the copy without enabling Save.
				if (currentPage != null)
				{
					pageUpdated(new PageEvent(evt.getSource(), evt, 2, (enabled)?
							Boolean.TRUE : Boolean.FALSE));

				}
			}
		});
		enableCheckBox.setSelected(newSchedule.isEnabled());
		JPanel bottomPane = new JPanel(new FlowLayout(FlowLayout.LEFT,5,5));
		bottomPane.add(enableCheckBox);
		
		JPanel bar = new JPanel(new BorderLayout(0, 0));
		bar.add(new JSeparator(), BorderLayout.NORTH);
		bar.add(buttonPane, BorderLayout.EAST);
		bar.add(bottomPane, BorderLayout.WEST);
		rightPane.add(bar, BorderLayout.SOUTH);

		// Selecting the first page runs switchPage; Save is disabled afterwards so any events
		// fired while the page appears cannot leave it enabled.
		pageList.setSelectedIndex(0);
		saveButton.setEnabled(false);
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// The glass pane blocks input until the worker's finished unblocks it.
				block(true);
				new CommitChangesWorker(EditScheduleDialog.this).start();
			}
		});
		setSize(MIN_DIALOG_WIDTH, MIN_DIALOG_HEIGHT);
		SwingUtility.centerComponent(getOwner(), this);
		// Starts the first background count with the copy's source files.
		loadStats();
	}

	/*
	 * Statistics Pane (files, folders, size and errors).
	 */
	private JPanel createStatPane()
	{
		TableBuilder tb = new TableBuilder(4, new int[] { 55, 0 });
		tb.setColumnSpacing(0);
		tb.setRowSpacing(2);
		
		tb.add(new JLabel("Files:"));
		tb.add((fileLabel = new JLabel()));
		
		tb.add(new JLabel("Folders:"));
		tb.add((folderLabel = new JLabel()));
		
		tb.add(new JLabel("Size:"));
		tb.add((sizeLabel = new JLabel()));
		
		tb.add(new JLabel("Errors:"));
		tb.add((errorLabel = new IxrabexHyperlink(null)));
		SwingUtility.setFontSize(errorLabel, 11);
		((IxrabexHyperlink) errorLabel).addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// A second click while the error page is showing does nothing.
				if (currentPage == errorPage)
				{
					return;
				}
				// Clearing fires switchPage with index -1, which returns early, so the manual swap
				// below is not undone.
				pageList.clearSelection(); // remove selection

				if (errorPage == null)
				{
					errorPage = new ErrorPage(newSchedule);
					errorPage.addPageListener(EditScheduleDialog.this);
				}
				
				pagePane.remove(currentPage);
				pagePane.add((currentPage = errorPage), BorderLayout.CENTER);
				descTextArea.setText(currentPage.getDescription());
				currentPage.pageShown();

				pagePane.revalidate();
				pagePane.repaint();
			}
		});
		
		JPanel statPane = (JPanel) tb.build();
		statPane.setBackground(new Color(248,248,248));
		statPane.setBorder(new RoundedLineBorder(new Color(218,218,218)));
		
		JLabel statLabel = new JLabel("Stats",JLabel.LEFT);
		statLabel.setBorder(null);
		statLabel.setForeground(IxrabexColor.darkBlue);
		SwingUtility.setFontBold(statLabel);
		
		JPanel tmp = new JPanel(new BorderLayout(0,0));
		tmp.setOpaque(false);
		tmp.add(statLabel, BorderLayout.NORTH);
		tmp.add(statPane, BorderLayout.CENTER);
		return tmp;
	}
	
	private void loadStats()
	{
		sizeLabel.setText("Loading ...");
		fileLabel.setText("Loading ...");
		folderLabel.setText("Loading ...");
		
		// The link is active only when the schedule has missing files to list.
		if (newSchedule.hasMissingFiles())
		{
			errorLabel.setText("Show Errors");
			errorLabel.setEnabled(true);
		}
		else
		{
			errorLabel.setText("No Errors");
			errorLabel.setEnabled(false);
		}
		
		dsCallbacks[dsCallbackIndex].terminate();
		// Flips between the two slots, e.g. slot 0 is terminated and the new worker gets slot 1.
		dsCallbackIndex = (dsCallbackIndex == 0)? 1 : 0;
		
		new DirStatWorker(this, dsCallbacks[dsCallbackIndex]).start();
	}
	
	private JList createPageList()
	{
		DefaultListModel dlm = new DefaultListModel(); // create pages

 		Page[] pages = ScheduleManager.createSchedulePages(newSchedule, false);
 		// The page at index 1 is cast to FilePage; the commit worker reads its file tree.
 		filePage = (FilePage) pages[1]; // save a reference 
 		
 		for (int i = 0; i < pages.length; i++)
 		{
 			pages[i].addPageListener(this);
 			dlm.add(i,pages[i]);
 		}
 		
        JList pageList = new JList(dlm);
        pageList.setOpaque(false);
        pageList.setPreferredSize(new Dimension(140,1));
        pageList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pageList.addListSelectionListener(new ListSelectionListener()
        {
        	public void valueChanged(ListSelectionEvent evt)
        	{
        		// Ignores the interim events of a drag so a page is switched only once per
        		// selection.
        		if (!evt.getValueIsAdjusting())
        		{
	        		switchPage();
        		}
        	}
        });
        
        return pageList;
	}
	
	/**
	 * Iterates through the SchedulePages.
	 */
	private class PageIterator implements Iterator
	{
		private int cursor = 0;
		
		public boolean hasNext()
		{
			return (cursor < pageList.getModel().getSize());
		}
		
		public SchedulePage nextPage()
		{
			return (SchedulePage) next();
		}
		
		public Object next()
		{
			Object o = pageList.getModel().getElementAt(cursor);
			cursor++;
			return o;
		}
		
		public void remove()
		{
			// not supported
		}
	}
	
	private static class CommitChangesWorker extends SwingWorker
	{
		private final EditScheduleDialog dialog;
		
		private CommitChangesWorker(EditScheduleDialog dialog)
		{
			this.dialog = dialog;
		}
		
		public Object construct()
		{
 			try
 			{	
 				// Make sure a source was set i.e. at least one file
 				
 				if (dialog.newSchedule.getSourceFileCount() == 0 &&
 					dialog.newSchedule.getFilteredFileCount() == 0)
 				{
			 		Collection nodes = dialog.filePage.fileTree.getCheckedNodes((CheckBoxTreeNode)
			 				dialog.filePage.fileTree.getModel().getRoot());
			 		
			 		if (nodes != null && nodes.size() > 0)
			 		{
						FileTreeNode fn;
						for (Iterator i = nodes.iterator(); i.hasNext();)
						{
							fn = (FileTreeNode) i.next();
							dialog.newSchedule.addSourceFile(fn.getFile());
						}
			 		}
 				}
				// Any exception returns null, which finished reports; ScheduleManager and the
				// dialog's state stay unchanged on that path.
				dialog.newSchedule.save();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			
	        // Remove the old Schedule from the Manager
	        // and add the new Schedule to the Manager
	        
	        ScheduleManager.removeSchedule(dialog.schedule);
	        ScheduleManager.addSchedule(dialog.newSchedule);
	        
	        // If auto-remove was just turned on, clean up the Schedule now
	        
	        if (!dialog.schedule.isAutoRemove() && dialog.newSchedule.isAutoRemove())
	        {
	        	dialog.newSchedule.removeMissingFiles();
	        }

	        // Set the Schedule objects
	        
	        dialog.schedule.dispose();
	        // The saved copy becomes the committed schedule, and a new copy takes its place for
	        // further edits, so the pages never hold the object in the manager.
	        dialog.schedule = dialog.newSchedule;
	        dialog.newSchedule = dialog.schedule.copy();

	        // change the schedule pointer in the pages to reflect the new one
			
	    	for (PageIterator pages = dialog.new PageIterator(); pages.hasNext();)
			{
	    		pages.nextPage().setSchedule(dialog.newSchedule);
			}
	    	
			if (dialog.errorPage != null && dialog.newSchedule.hasMissingFiles())
			{
				dialog.errorPage.setSchedule(dialog.newSchedule);
			}
            // From now on dispose keeps schedule for getSchedule.
            dialog.haveCommittedChanges = true;
			
			return Boolean.TRUE;
		}
		
		public void finished()
		{
			dialog.block(false);
			// A null result means the save threw an exception.
			if (get() == null)
			{
				EBKDialog.showError(dialog, 
						"An error occurred saving this Schedule",
						"Error Saving Schedule");
			}
			else
			{
				// Save is disabled because the pages now match the committed schedule; stats are
				// recounted for the new copy.
				dialog.saveButton.setEnabled(false);
				dialog.setTitle();
				dialog.loadStats();
				
				// If the error page is showing and the new copy has no missing files, the view
				// returns to the first page.
				if (dialog.errorPage != null &&
					dialog.currentPage == dialog.errorPage &&
					!dialog.newSchedule.hasMissingFiles())
				{
					// switch back to the first page
					
					dialog.pageList.setSelectedIndex(0);
				}
			}
		}
	}

	/*
	 * Disk Statistics.
	 */
	private static class DirStatWorker extends SwingWorker
	{
		private DirStatCallback dsCallback;
		private final EditScheduleDialog dialog;
		
		private DirStatWorker(EditScheduleDialog dialog, DirStatCallback dsCallback)
		{
			this.dialog = dialog;
			this.dsCallback = dsCallback;
			// Clears totals from any earlier run so counts do not pile up in a reused callback.
			this.dsCallback.clear();
		}
		
		public Object construct()
		{
			DirStat dirStat = null;
			File[] srcFiles = dialog.newSchedule.getSourceFiles();
			File[] exFiles = dialog.newSchedule.getExcludeFiles();
			// All source trees add into the same callback, so the totals cover every source; one
			// failed walk ends the count with null.
			for (int i = 0; i < srcFiles.length; i++)
			{
				if (!Shell.performDirStat(srcFiles[i], dsCallback, exFiles))
				{
					return null;
				}
			}
			dirStat = dsCallback.getDirStat();
			return dirStat;
		}
		
		public void finished()
		{
			DirStat dirStat = (DirStat) get();
			// A null result with a terminated callback belongs to a superseded count, so the
			// labels are left for the newer worker; otherwise a failure shows zeros.
			if (dirStat != null)
			{
				dialog.fileLabel.setText(Str.toCommaFormat(dirStat.files));
				dialog.folderLabel.setText(Str.toCommaFormat(dirStat.dirs));
				dialog.sizeLabel.setText(Str.toBytes(dirStat.filesize, true));
			}
			else if(!dsCallback.isTerminated())
			{
				dialog.fileLabel.setText("0");
				dialog.folderLabel.setText("0");
				dialog.sizeLabel.setText("0 bytes");
			}
		}
	}
}
