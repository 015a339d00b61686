/*
 * Captures an SN_PanelTree and a node at construction and, when run, passes that node to
 * markiereKnoten.
 */
package sn.nachrichtendarstellung;

import javax.swing.tree.DefaultMutableTreeNode;

class runnableMark implements Runnable
{
  DefaultMutableTreeNode      meinNode;
  SN_PanelTree                meister;
  runnableMark(SN_PanelTree meister, 
               DefaultMutableTreeNode node)
  {
    meinNode                = node;
    this.meister            = meister;
  }
  
  public void run()
  {
    meister.markiereKnoten(meinNode);
  }
}
