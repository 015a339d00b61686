/*
 * Captures an SN_PanelTree and a node at construction and, when run, passes that node to
 * selektiereBlatt.
 */
package sn.nachrichtendarstellung;

import javax.swing.tree.DefaultMutableTreeNode;

class runnableSelekt implements Runnable
{
  DefaultMutableTreeNode  meinNode;
  SN_PanelTree            meister;
  runnableSelekt(SN_PanelTree meister, 
                 DefaultMutableTreeNode node)
  {
    meinNode                = node;
    this.meister            = meister;
  }
  
  public void run()
  {
    meister.selektiereBlatt(meinNode);
  }
}
