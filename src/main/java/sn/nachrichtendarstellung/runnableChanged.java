/*
 * Captures a tree model and a node at construction and, when run, calls nodeChanged on that model
 * for that node.
 */
package sn.nachrichtendarstellung;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class runnableChanged implements Runnable
{
  DefaultMutableTreeNode          meinNode;
  DefaultTreeModel                meinModell;
  runnableChanged(DefaultTreeModel modell, DefaultMutableTreeNode node)
  {
    meinNode                = node;
    meinModell              = modell;
  }
  
  public void run()
  {
    meinModell.nodeChanged(meinNode);
  }
}
