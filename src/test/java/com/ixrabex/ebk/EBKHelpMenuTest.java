/*
 * Drives the main window's Help menu from a test thread and reads back what a user would see.
 * menuItem calls the private createMenuBar by reflection and picks an item from the last menu.
 * click presses the item on its own thread, so that a modal message can be caught, closed and
 * returned. waitForTopic polls the frames for a showing Help window whose editor pane holds a text
 * and has hyperlink listeners, and clickLink then sends mouse events to that pane on the event
 * thread. closeHelp runs after each test and within one test, so that a later wait only matches a
 * Help window opened after it.
 */
package com.ixrabex.ebk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrabex.ebk.actions.HelpAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.After;
import org.junit.Test;

/**
 * The main window's Help menu: View Documentation opens the placeholder PDF of
 * the run folder, Help opens the Help window on the topics in help/.
 */
public class EBKHelpMenuTest {
	@After
	public void closeHelp() {
		// Disposes every frame whose title ends in "Help", so that no showing Help window is left
		// for the next wait.
		for(Frame frame : Frame.getFrames())
			if(frame.getTitle().endsWith("Help"))
				frame.dispose();
	}

	@Test
	public void viewDocumentationOpensThePdfOfTheRunFolder() throws Exception {
		// The expected PDF is named after Brand.TITLE and sits in the canonical working directory,
		// and the messages below embed this full path.
		File pdf = new File(new File(".").getCanonicalPath(), Brand.TITLE + ".pdf");
		// A null message means no dialog appeared while the click thread ran, for up to about ten
		// seconds.
		String message = click(menuItem("View Documentation"));
		// opened by the PDF viewer where there is one, else the program says where the file is
		if(hasPdfViewer())
			assertNull(message, message);
		else
			assertEquals("Unable to open the documentation. You may open the file here:\n\n" + pdf, message);

		// Moving the PDF aside makes the missing-file message appear, and the finally block moves
		// it back so later runs still find it.
		File moved = new File(pdf.getPath() + ".moved");
		assertTrue(pdf.renameTo(moved));
		try {
			assertEquals("File is not exists:\n" + pdf, click(menuItem("View Documentation")));
		} finally {
			moved.renameTo(pdf);
		}
	}

	@Test
	public void helpShowsATopicAndFollowsItsLinks() throws Exception {
		// waitForTopic also waits for hyperlink listeners, so the link click below is not sent
		// before the pane can follow links.
		click(menuItem("Help"));
		JEditorPane pane = waitForTopic("The main window shows two trees");
		final List<String> threads = Collections.synchronizedList(new ArrayList<String>());
		// The pane fires a "document" property change when its document is replaced, and this
		// records the name of any thread other than the event thread that does so.
		pane.addPropertyChangeListener("document", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if(!SwingUtilities.isEventDispatchThread())
					threads.add(Thread.currentThread().getName());
			}
		});

		clickLink(pane, "Files to Backup");
		waitForTopic("Check the files and folders this schedule backs up");
		assertEquals("the topic's document is set on the event thread", Collections.emptyList(), threads);

		closeHelp();
		// A topic file name given to HelpAction opens Help on that topic, and the action is called
		// here with a null event.
		new HelpAction("swiz_advopts.html").actionPerformed(null);
		waitForTopic("Mirror complete paths");
	}

	/** Whether xdg-open has a program for PDF files here. */
	private static boolean hasPdfViewer() {
		try {
			// Any non-blank output from the default-application query counts as a PDF viewer, and
			// any failure to run it counts as none.
			Process p = new ProcessBuilder("xdg-mime", "query", "default", "application/pdf").start();
			return new String(p.getInputStream().readAllBytes()).trim().length() > 0;
		} catch(Exception e) {
			return false;
		}
	}

	private static JMenuItem menuItem(String text) throws Exception {
		// createMenuBar is private and static, so it is invoked with a null target after
		// setAccessible.
		Method create = EBK.class.getDeclaredMethod("createMenuBar");
		create.setAccessible(true);
		JMenuBar bar = (JMenuBar)create.invoke(null);
		// Help is taken to be the last menu, and items match on trimmed text; the method returns
		// null when none matches.
		JMenu help = bar.getMenu(bar.getMenuCount() - 1);
		for(int i = 0; i < help.getItemCount(); i++)
			if(help.getItem(i).getText().trim().equals(text))
				return help.getItem(i);
		return null;
	}

	/** Clicks the item and returns the message it shows (closing it), or null when it shows none. */
	private static String click(final JMenuItem item) throws Exception {
		// doClick runs off the test thread because the item may show a modal dialog that blocks
		// until closed, and the loop polls every 100 ms for up to 100 rounds while that thread
		// lives.
		Thread click = new Thread() {
			public void run() {
				item.doClick();
			}
		};
		click.start();
		for(int i = 0; i < 100 && click.isAlive(); i++, Thread.sleep(100))
			for(Window window : Window.getWindows())
				if(window instanceof JDialog && window.isShowing()) {
					// The showing dialog is taken to be an option pane dialog whose content pane's
					// first child is the JOptionPane, and disposing it unblocks the click thread.
					JOptionPane pane = (JOptionPane)((JDialog)window).getContentPane().getComponent(0);
					window.dispose();
					return (String)pane.getMessage();
				}
		return null;
	}

	/** Clicks the link with the text, finding it on the event thread, where the pane lays out its views. */
	private static void clickLink(final JEditorPane pane, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Rectangle link;
				try {
					// One past the start of the link text puts the position inside the link, so
					// modelToView gives that character's box; a bad position fails as an
					// AssertionError.
					link = pane.modelToView(text(pane).indexOf(text) + 1);
				} catch(Exception e) {
					throw new AssertionError(e);
				}
				// Press, release and click go to the vertical middle of that box with button 1, as
				// a real click would.
				int x = link.x, y = link.y + link.height / 2;
				for(int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
					pane.dispatchEvent(new MouseEvent(pane, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** Waits until the Help window shows a topic with the text and follows links. */
	private static JEditorPane waitForTopic(String text) throws Exception {
		for(int i = 0; i < 100; i++, Thread.sleep(100))
			for(Frame frame : Frame.getFrames()) {
				// The first JEditorPane is found depth-first in each showing frame whose title
				// ends in "Help", and polling lasts about ten seconds.
				JEditorPane pane = frame.isShowing() && frame.getTitle().endsWith("Help") ? (JEditorPane)find(frame, JEditorPane.class) : null;
				if(pane != null && text(pane).contains(text) && pane.getHyperlinkListeners().length > 0)
					return pane;
			}
		throw new AssertionError("no Help topic with: " + text);
	}

	private static String text(JEditorPane pane) throws Exception {
		Document document = pane.getDocument();
		return document.getText(0, document.getLength());
	}

	private static Component find(Container container, Class type) {
		for(Component child : container.getComponents()) {
			// The search is depth-first in component order and returns the first match; the
			// container passed in is not itself tested.
			Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container)child, type) : null;
			if(found != null)
				return found;
		}
		return null;
	}
}
