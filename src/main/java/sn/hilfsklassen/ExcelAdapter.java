/*
 * Gives a JTable spreadsheet-style copy and paste of tab-separated text. The constructor binds
 * Ctrl+C and Ctrl+V to this listener, and actionPerformed tells the two apart by action command.
 * Copy writes the selected rows and columns to the system clipboard. Paste reads clipboard text
 * and writes it into the table, starting at the first selected cell.
 */
package sn.hilfsklassen;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Strg+C kopiert die markierten Zellen einer Tabelle in die Zwischenablage (Spalten durch TAB,
 * Zeilen durch Zeilenumbruch getrennt), Strg+V fuegt solchen Text ab der markierten Zelle ein.
 */
class ExcelAdapter implements ActionListener
{
  private JTable tabelle;

  public ExcelAdapter(JTable tabelle)
  {
    this.tabelle = tabelle;
    // WHEN_FOCUSED means the keys act only while the table itself has focus.
    tabelle.registerKeyboardAction(this, "Copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
    tabelle.registerKeyboardAction(this, "Paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
  }

  public void actionPerformed(ActionEvent e)
  {
    Clipboard ablage = Toolkit.getDefaultToolkit().getSystemClipboard();
    int[] zeilen = tabelle.getSelectedRows();
    int[] spalten = tabelle.getSelectedColumns();
    // Paste also needs a selection, because it uses the first selected cell as its anchor.
    if (zeilen.length == 0 || spalten.length == 0)
      return;
    if (e.getActionCommand().equals("Copy"))
    {
      StringBuffer text = new StringBuffer();
      for (int z = 0; z < zeilen.length; z++)
      {
        for (int s = 0; s < spalten.length; s++)
        {
          Object wert = tabelle.getValueAt(zeilen[z], spalten[s]);
          // For example, rows {2,3} and columns {0,1} give "a\tb\nc\td\n". Null cells become empty
          // text.
          text.append(s > 0 ? "\t" : "").append(wert == null ? "" : wert);
        }
        text.append("\n");
      }
      StringSelection auswahl = new StringSelection(text.toString());
      ablage.setContents(auswahl, auswahl);
      return;
    }
    try
    {
      // split drops trailing empty strings, so the final newline of a copied block adds no empty
      // row.
      String[] eingabe = ((String) ablage.getData(DataFlavor.stringFlavor)).split("\r?\n");
      for (int z = 0; z < eingabe.length && zeilen[0] + z < tabelle.getRowCount(); z++)
      {
        // Limit -1 keeps trailing empty cells, so "x\t" also clears the next column. Rows and
        // columns beyond the table are cut off.
        String[] werte = eingabe[z].split("\t", -1);
        for (int s = 0; s < werte.length && spalten[0] + s < tabelle.getColumnCount(); s++)
          tabelle.setValueAt(werte[s], zeilen[0] + z, spalten[0] + s);
      }
    }
    catch (Exception ex)
    {
      // Clipboard content that is not text ends up here. Rows already pasted stay written.
      System.out.println("Einfuegen nicht moeglich: " + ex.getMessage());
    }
  }
}
