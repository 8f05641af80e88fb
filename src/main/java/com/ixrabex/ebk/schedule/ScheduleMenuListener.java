/*
 * Rebuilds a schedule submenu each time its popup is about to show, with one item per registered
 * schedule, and empties it when the popup hides. op selects the action: 0 edits, 1 deletes, and
 * any other value starts a backup. The schedule map is locked while it is read.
 */
package com.ixrabex.ebk.schedule;

import com.ixrabex.ebk.EBKIcons;
import com.ixrabex.ebk.actions.ActionManager;

import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ScheduleMenuListener implements PopupMenuListener
{
  private int op;
  private JMenu menu;

  public ScheduleMenuListener(int op)
  {
    this.op = op;
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent event)
  {
    Schedule s = null;

    if (menu == null)
    {
      // Found lazily, on the first show, from the popup's invoker and then reused.
      menu = (JMenu)((JPopupMenu)event.getSource()).getInvoker();
    }

    synchronized (ScheduleManager.scheduleMap)
    {
      Iterator it = ScheduleManager.scheduleMap.values().iterator();
      Action action;

      while (it.hasNext())
      {
        s = (Schedule)it.next();

        if (op == 0)
        {
          action = ActionManager.getEditScheduleAction(s);
        }
        else if (op == 1)
        {
          action = ActionManager.getDeleteScheduleAction(s);
        }
        else
        {
          action = ActionManager.getBackupScheduleAction(s);
        }

        JMenuItem mi = new JMenuItem(action);
        mi.setText(s.getDisplayName());
        mi.setIcon(EBKIcons.get("schedule.png"));
        menu.add(mi);
      }
    }

    // s is still null only if the map had no entries, so the disabled "[Empty]" item stands in for
    // the list.
    if (s == null)
    {
      JMenuItem mi = new JMenuItem("[Empty]");
      mi.setEnabled(false);
      menu.add(mi);
    }
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
  {
    if (menu != null)
    {
      // Clearing here keeps the next show from adding duplicate items.
      menu.removeAll();
    }
  }

  public void popupMenuCanceled(PopupMenuEvent event)
  {
  }
}
