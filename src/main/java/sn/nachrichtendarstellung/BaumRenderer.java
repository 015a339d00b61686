package sn.nachrichtendarstellung;

import java.awt.Font;

import javax.swing.tree.DefaultTreeCellRenderer;

/**<b>Klasse BaumRenderer</b>: Darstellung der Knoten der Baumstruktur in der eingestellten
 * Schriftgroesse.
 */
class BaumRenderer extends DefaultTreeCellRenderer {

  BaumRenderer(int schriftGroesse) {
    setFont(new Font("Dialog", Font.PLAIN, schriftGroesse));
  }
}
