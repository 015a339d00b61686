package sn.hilfsklassen;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Hilfsklasse fuer die Anzeige der Nachrichten-Empfaenger
 *
 *
 */

public class SN_TeilnehmerAnzeige extends JFrame
{
  String[] spalten = new String[] { "VU-Nr./DL-Nr.", "Sachgebiet", "Test/Produktion", "Empfaenger VU/DL"};

  String[] vvudl;
  String[] dvudl;
  String[] vevudl;
  String[] devudl;
  String[] veevudl;
  String[] deevudl;
  String sG;
  String system;
  /**
   * Next free row in daten. It is never reset, so rows from all tabelleFuellen calls on this
   * instance accumulate.
   */
  int j=0;
  String[][] daten;

/**
 * Konstruktor.
 */
  public SN_TeilnehmerAnzeige()
  {
    super("Übersicht Teilnehmer");
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param vtab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setVVUDL(String[] vtab)
  {
    vvudl = vtab;
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param dtab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setDVUDL(String[] dtab)
  {
    dvudl = dtab;
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param vetab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setVEVUDL(String[] vetab)
  {
    vevudl = vetab;
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param detab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setDEVUDL(String[] detab)
  {
    devudl = detab;
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param veetab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setVEEVUDL(String[] veetab)
  {
    veevudl = veetab;
  }

/**
 * Funktion zum Setzen einer Tabelle.
 *
 * @param deetab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
  public void setDEEVUDL(String[] deetab)
  {
    deevudl = deetab;
  }

/**
 * Funktion zum Setzen des Sachgebiets.
 *
 * @param sG        enthaelt den Wert, der in die Tabelle eingetragen werden soll
 */
  public void setSG(String sG)
  {
    this.sG = sG;
  }

/**
 * Funktion zum Setzen des Systems.
 *
 * @param system        enthaelt den Wert, der in die Tabelle eingetragen werden soll
 */
  public void setSystem(String system)
  {
    this.system = system;
  }

/**
 * In dieser Funktion wird eine Tabelle mit den Teilnehmer-Informationen gefüllt und dargestellt.
 */
 public void teilnehmerAnzeigen()
 {
   // All six arrays, sG and system must be set before this call. veevudl and deevudl only fill
   // column 3 and need at least as many entries as vevudl and devudl.
   int i = vvudl.length + dvudl.length + vevudl.length + devudl.length;
   daten = new String[i][4];
   tabelleFuellen1(vvudl);
   tabelleFuellen2(vevudl, veevudl);
   tabelleFuellen1(dvudl);
   tabelleFuellen2(devudl, deevudl);
   // Sorts by the id in column 0 only. Arrays.sort on objects is stable, so equal ids keep their
   // fill order.
   Arrays.sort(daten, new SV_XrefComparator());
   JTable table = new JTable(daten, spalten);
   table.setCellSelectionEnabled(true);
   JScrollPane scrollpane = new JScrollPane(table);
   getContentPane().add(scrollpane);
   addWindowListener(new WindowClosingAdapter(true));
   setSize(400,400);
   new ExcelAdapter(table);
   this.setVisible(true);
 }

/**
 * Hilfsfunktion fuer SN_TeilnehmerAnzeige.
 *
 * @param tab        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 */
 public void tabelleFuellen1(String[] tab)
 {
   for (int i=0; i<tab.length; i++)
   {
     daten[j][0] = tab[i];
     daten[j][1] = sG;
     daten[j][2] = system;
     // A single space marks rows that have no assigned receiver.
     daten[j][3] = " ";
     j++;
   }
 }

/**
 * Hilfsfunktion fuer SN_TeilnehmerAnzeige.
 *
 * @param tab1        enthaelt die Werte, die in die Tabelle eingetragen werden sollen
 * @param tab2        enthaelt die zugehoerigen Empfaenger
 */
 public void tabelleFuellen2(String[] tab1, String[] tab2)
 {
   for (int i=0; i<tab1.length; i++)
   {
     daten[j][0] = tab1[i];
     daten[j][1] = sG;
     daten[j][2] = system;
     // Receivers pair with ids by position, so tab2[i] belongs to tab1[i].
     daten[j][3] = tab2[i];
     j++;
   }
 }

  class SV_XrefComparator implements Comparator
  {
      public SV_XrefComparator() {}

      public int compare(Object o1, Object o2)
      {
          String[] s1 = (String[])o1;
          String[] s2 = (String[])o2;
          return s1[0].compareTo(s2[0]);
      }

      /**
       * Arrays.sort uses only compare and never consults this equals.
       */
      public boolean equals(Object obj)
      {
          return true;
      }
  }

}
