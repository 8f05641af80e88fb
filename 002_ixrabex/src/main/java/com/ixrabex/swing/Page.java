/*
 * Abstract panel that reports two kinds of PageEvent to its PageListeners. A help-tip event (type
 * 1) fires when a registered component gains focus and carries that component's tip from a client
 * property. A validity event (type 2) fires when text is inserted into or removed from a
 * registered text component and carries isPageValid() as a Boolean. Subclasses register components
 * through addHelpTipListenerTo and addDocumentListenerTo. One listener of each kind is created
 * lazily and shared by all registered components. Page listeners are kept in an EventListenerList
 * under the PageListener class, which is looked up by name once and cached in a static field.
 */
package com.ixrabex.swing;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.JTextComponent;

public abstract class Page extends JPanel {
  public static final String HELPTIP_PROPERTY = "helpTextProperty";

  public static final int TEXT_WIDTH = 175;
  public static final int TEXT_WIDTH_LONG = 225;
  public static final int LABEL_COLUMN_WIDTH = 85;

  private FocusListener helpTipListener;
  private DocumentListener pageDocListener;

  private EventListenerList listeners = new EventListenerList();

  protected Page() {
    super();
  }
  protected Page(LayoutManager layout) {
    super(layout);
  }

  public abstract void pageShown();

  protected void addDocumentListenerTo(JTextComponent c) {
    // One handler serves every registered document, so each text change fires exactly one validity
    // event per registration.
    if(pageDocListener == null) {
      pageDocListener = new PageDocumentHandler();
    }

    c.getDocument().addDocumentListener(pageDocListener);
  }

  private class PageDocumentHandler implements DocumentListener {

    /**
     * Attribute-only changes do not alter the text, so they fire no validity event.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    public void insertUpdate(DocumentEvent e) {
      firePageEvent(createPageValidEvent(e));
    }

    public void removeUpdate(DocumentEvent e) {
      firePageEvent(createPageValidEvent(e));
    }

  }


  protected void addHelpTipListenerTo(JComponent c, String tip) {
    if(helpTipListener == null) {
      helpTipListener = new HelpTipListener(this);
    }
    c.addFocusListener(helpTipListener);

    // A null tip keeps any tip already stored on the component. The focus listener is still added,
    // so gaining focus still fires a help-tip event.
    if(tip != null) {
      c.putClientProperty(HELPTIP_PROPERTY, tip);
    }
  }

  public String getHelpTip(JComponent comp) {

    // With a null component, the tip comes from whichever component currently owns focus, provided
    // it is a JComponent.
    if(comp != null)
      return (String) comp.getClientProperty(HELPTIP_PROPERTY);
    else {
      Component owner = FocusManager.getCurrentManager().getFocusOwner();
      if((owner != null) && (owner instanceof JComponent))
        return (String) ((JComponent) owner).getClientProperty(HELPTIP_PROPERTY);
    }

    return null;
  }

  public abstract String getTitle();
  public abstract String getHelpTopicID();
  public abstract String getDescription();

  public abstract boolean isPageValid();

  public String getSubTitle() {
    return getTitle();
  }


  public void addPageListener(PageListener listener) {
    // The class is resolved the first time any Page needs it. If the class is missing,
    // classForName throws NoClassDefFoundError.
    listeners.add(pageListenerClass == null ?
                  (pageListenerClass = classForName("com.ixrabex.swing.PageListener")) :
                  pageListenerClass, listener);
  }

  public void removePageListener(PageListener listener) {
    listeners.remove(pageListenerClass == null ?
                     (pageListenerClass = classForName("com.ixrabex.swing.PageListener")) :
                     pageListenerClass, listener);
  }

  public void removePageListeners() {
    PageListener[] children = getPageListeners();
    for(int i = 0; i < children.length; i++) {
      removePageListener(children[i]);
    }
  }

  public PageListener[] getPageListeners() {
    return (PageListener[]) listeners.getListeners(pageListenerClass == null ?
                                  (pageListenerClass = classForName("com.ixrabex.swing.PageListener")) :
                                  pageListenerClass);
  }

  protected void firePageEvent(PageEvent e) {
    PageListener[] lstnrs = getPageListeners();
    // Listeners are walked from last to first, so the most recently added listener is notified
    // first.
    for(int i = lstnrs.length - 1; i >= 0; --i) {
      lstnrs[i].pageUpdated(e);
    }
  }

  protected PageEvent createHelpTipEvent(Object source) {

    String tip = null;

    // The tip is read from the component that sent the event. If that yields no tip, the current
    // focus owner is tried instead.
    if(source instanceof EventObject) {
      Object eventSource = ((EventObject) source).getSource();
      if(eventSource instanceof JComponent) {
        tip = getHelpTip((JComponent) eventSource);
      }
    }

    if(tip == null)
      tip = getHelpTip(null);

    return new PageEvent(this, source, 1, tip);

  }

  protected PageEvent createPageValidEvent(Object source) {
    Boolean flag = isPageValid() ? Boolean.TRUE : Boolean.FALSE;
    return new PageEvent(this, source, 2, flag);
  }


  private static class HelpTipListener extends FocusAdapter {

    private final Page page;

    private HelpTipListener(Page p) {
      page = p;
    }

    public void focusGained(FocusEvent e) {
      page.firePageEvent(page.createHelpTipEvent(e));
    }
  }

/*
Looks up a class by name, throwing NoClassDefFoundError instead of
ClassNotFoundException on failure.
*/
  static Class classForName(String className) {
    try {
      return(Class.forName(className));
    } catch(ClassNotFoundException exc) {
      throw(new NoClassDefFoundError(exc.getMessage()));
    }
  }
  static Class pageListenerClass;
}
