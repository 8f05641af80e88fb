/*
 * print(Document) puts the document into an offscreen JEditorPane, using an HTMLEditorKit for HTML
 * documents, and hands this object to the printer job. The job then calls print(Graphics, ...)
 * once per page. The first of those calls runs paginate, which lays the pane out to the imageable
 * width and records page tops at line ends so no text line is cut across pages. Later calls reuse
 * pageTops, which print(Document) clears for each new job. Each page shifts the graphics so its
 * top lands at the imageable origin and clips to that page's slice.
 */
package com.ixrabex.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.text.Document;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Prints a text document (HTML or plain): lays it out to the page width and
 * breaks the pages between lines.
 */
public class DocumentRenderer implements Printable {
	private JEditorPane pane;
	/**
	 * Ascending y offsets of each page top, plus the document height as a final entry, so the page
	 * count is size minus one.
	 */
	private List pageTops;

	/** Shows the print dialog, then prints the document. */
	public void print(Document document) {
		pane = new JEditorPane();
		pane.setBorder(null);
		if (document instanceof HTMLDocument) {
			pane.setEditorKit(new HTMLEditorKit());
		}
		pane.setDocument(document);
		// Cleared so the next job paginates again for its own page format.
		pageTops = null;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				e.printStackTrace();
			}
		}
	}

	public int print(Graphics g, PageFormat format, int pageIndex) {
		if (pageTops == null) {
			paginate((int) format.getImageableWidth(), (int) format.getImageableHeight());
		}
		// For example, pageTops [0, 650, 1200] holds two pages, so index 2 returns NO_SUCH_PAGE.
		if (pageIndex >= pageTops.size() - 1) {
			return NO_SUCH_PAGE;
		}
		int top = ((Integer) pageTops.get(pageIndex)).intValue();
		int bottom = ((Integer) pageTops.get(pageIndex + 1)).intValue();
		Graphics2D g2 = (Graphics2D) g;
		// Moves document y = top up to the imageable origin; the clip below then hides everything
		// outside [top, bottom).
		g2.translate(format.getImageableX(), format.getImageableY() - top);
		g2.clip(new Rectangle(0, top, pane.getWidth(), bottom - top));
		pane.print(g2);
		return PAGE_EXISTS;
	}

	/** Lays the document out width wide and fills pageTops with the page tops and the document's end. */
	private void paginate(int width, int pageHeight) {
		// A huge height first lets the preferred height be computed for this width; the pane is
		// then set to exactly that height.
		pane.setSize(width, Short.MAX_VALUE);
		int height = pane.getPreferredSize().height;
		pane.setSize(width, height);
		SortedSet lineEnds = new TreeSet();
		View root = pane.getUI().getRootView(pane);
		root.setSize(width, height);
		addLineEnds(root, new Rectangle(0, 0, width, height), lineEnds);
		pageTops = new ArrayList();
		for (int top = 0; top < height;) {
			pageTops.add(Integer.valueOf(top));
			// Ends the page at the lowest line end in (top, top + pageHeight]: with pageHeight
			// 700, top 0 and line ends {300, 650, 720}, the next top is 650. A line taller than a
			// page has no end in range, so the page is cut at top + pageHeight.
			SortedSet ends = lineEnds.subSet(Integer.valueOf(top + 1), Integer.valueOf(top + pageHeight + 1));
			top = ends.isEmpty() ? top + pageHeight : ((Integer) ends.last()).intValue();
		}
		// Closing entry, so the last page's bottom is the document's end.
		pageTops.add(Integer.valueOf(height));
	}

	private static void addLineEnds(View view, Shape allocation, SortedSet lineEnds) {
		// Leaf views (text runs, images) mark the bottom of their area as a place a page may end.
		if (view.getViewCount() == 0) {
			Rectangle r = allocation.getBounds();
			lineEnds.add(Integer.valueOf(r.y + r.height));
		}
		for (int i = 0; i < view.getViewCount(); i++) {
			Shape a = view.getChildAllocation(i, allocation);
			// Children with no allocation are skipped.
			if (a != null) {
				addLineEnds(view.getView(i), a, lineEnds);
			}
		}
	}
}
