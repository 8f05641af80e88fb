/*
 * Fills a submenu with one item per schedule each time its popup is about to show, and empties it
 * when the popup hides. op picks the action: 0 edits, 1 deletes, and any other value backs up. The
 * items come from ScheduleManager.scheduleMap while holding its lock. When there are no schedules,
 * a disabled "[Empty]" item appears instead.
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

public class ScheduleMenuListener implements PopupMenuListener{

    private int op;
    private JMenu menu;
    
    public ScheduleMenuListener(final int op){
        this.op = op;
    }
    
    public void popupMenuWillBecomeVisible(final PopupMenuEvent evt) {
        Schedule s = null;
        // The menu is found from the popup's invoker the first time it is shown, which expects
        // that invoker to be a JMenu.
        if(menu == null)
            menu = (JMenu)((JPopupMenu)evt.getSource()).getInvoker();
        synchronized(ScheduleManager.scheduleMap){
            Iterator iter = ScheduleManager.scheduleMap.values().iterator();
            while(iter.hasNext()){
                s = (Schedule)iter.next();
                Action action;
                if(op == 0)
                    action = ActionManager.getEditScheduleAction(s);
                else if(op == 1)
                    action = ActionManager.getDeleteScheduleAction(s);
                else
                    action = ActionManager.getBackupScheduleAction(s);
                JMenuItem mi = new JMenuItem(action);
                mi.setText(s.getDisplayName());
                mi.setIcon(EBKIcons.get("schedule.png"));
                menu.add(mi);
            }
        }
        // s stays null only when the map had no entries.
        if(s == null){
            JMenuItem item = new JMenuItem("[Empty]");
            item.setEnabled(false);
            menu.add(item);
        }
    }

    /**
     * Clearing on hide keeps items from piling up, because each show adds a fresh set.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
        if(menu != null) menu.removeAll();
    }

    public void popupMenuCanceled(PopupMenuEvent e) {}
}
