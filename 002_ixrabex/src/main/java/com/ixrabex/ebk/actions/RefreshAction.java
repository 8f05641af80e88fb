/*
 * Reloads either the local or the EFS tree, chosen by the constructor flag, through
 * EBK.reloadTree.
 */
package com.ixrabex.ebk.actions;

import com.ixrabex.ebk.EBK;
import com.ixrabex.ebk.EBKIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RefreshAction extends AbstractAction
{
    boolean isLocal;

    public RefreshAction(boolean isLocal)
    {
        super("Refresh",EBKIcons.get("refresh.png"));
        this.isLocal = isLocal;
    }

    public void actionPerformed(ActionEvent e)
    {
        (new Thread() {
            public void run()
            {
                EBK.reloadTree(isLocal);
            }
        }).start();
    }
}
