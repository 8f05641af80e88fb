package com.ixrabex.ebk.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrabex.ebk.actions.MKDIRAction;
import com.ixrabex.io.Shell;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.TreeModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The remote tree pane places New Directory in its tool bar and Rename in the file popup, where
 * the popup's code enables item 1 for files of Today; the folder chooser's tree finds its path.
 */
public class TreePaneTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void remotePaneOffersNewDirectoryAndRename() throws Exception
	{
		UIManager.setLookAndFeel(new IxrabexLookAndFeel()); // as EBK sets it at start
		EBKTree tree = new EBKTree(new EBKTreeModel(null, ObjectFilterFactory.createFileFilter()), false);
		TreePane pane = new TreePane(tree, false);
		assertTrue(hasMKDIRButton(pane));

		JPopupMenu popup = null;
		for (MouseListener l : tree.getMouseListeners())
		{
			if (l.getClass().getName().startsWith(TreePane.class.getName()))
			{
				Field f = l.getClass().getDeclaredField("val$filePopup");
				f.setAccessible(true);
				popup = (JPopupMenu) f.get(l);
			}
		}
		assertEquals("Rename", ((JMenuItem) popup.getComponent(1)).getText());
	}

	/** The restore job's folder chooser: its tree takes the model on the event thread and selects the path */
	@Test
	public void directoryTreeSelectsItsPathOnTheEventThread() throws Exception
	{
		UIManager.setLookAndFeel(new IxrabexLookAndFeel());
		Shell.init(); // as EBK.rocks does at start
		final String path = tmp.newFolder("restore", "here").getPath();
		final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
		final DirectoryTree[] tree = new DirectoryTree[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				tree[0] = new DirectoryTree(path, true)
				{
					public void setModel(TreeModel model)
					{
						if (model != null && !SwingUtilities.isEventDispatchThread())
							threads.add(Thread.currentThread().getName());
						super.setModel(model);
					}
				};
			}
		});
		for (int i = 0; i < 100 && !path.equals(tree[0].getDirectory()); i++)
			Thread.sleep(100);
		assertEquals(path, tree[0].getDirectory());
		assertEquals("the model is set on the event thread", Collections.emptyList(), threads);
	}

	private static boolean hasMKDIRButton(Container c)
	{
		for (Component child : c.getComponents())
		{
			if ((child instanceof AbstractButton && ((AbstractButton) child).getAction() instanceof MKDIRAction)
				|| (child instanceof Container && hasMKDIRButton((Container) child)))
				return true;
		}
		return false;
	}
}
