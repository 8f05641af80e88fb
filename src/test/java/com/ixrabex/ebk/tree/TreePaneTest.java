package com.ixrabex.ebk.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrabex.ebk.actions.MKDIRAction;
import com.ixrabex.swing.plaf.ixrabex.IxrabexLookAndFeel;
import com.ixrabex.util.ObjectFilterFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseListener;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * The remote tree pane places New Directory in its tool bar and Rename in the file popup, where
 * the popup's code enables item 1 for files of Today.
 */
public class TreePaneTest
{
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
			// The listener is an anonymous class within TreePane, and the popup is the local it
			// captures. Renaming the local filePopup breaks this lookup by name.
			if (l.getClass().getName().startsWith(TreePane.class.getName()))
			{
				Field f = l.getClass().getDeclaredField("val$filePopup");
				f.setAccessible(true);
				popup = (JPopupMenu) f.get(l);
			}
		}
		// If no listener matched, popup is still null and this line throws.
		assertEquals("Rename", ((JMenuItem) popup.getComponent(1)).getText());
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
