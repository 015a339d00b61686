package sn;

import sn.protokollschreibung.SN_Protokollschreibung;

public class SN_Protokollschreiber
  {
  /**
   * Erzeugt in der Klasse SN_Protokollschreibung ein Schreibobjekt und stellt die
   * Parameter zum Protokolldateinamen und zum Protokolleintrag bereit.
   * Mit der Methode schreibeEintrag wird der uebergebe Protokolleintrag
   * in die Datei mit angegebenen Namen geschrieben.
   *
   *
   * @param args[0] Name der Protokolldatei
   * @param args[1] Der einzutragende Protokolleintrag
   */
  public static void main(java.lang.String[] args)
    {
    // Exactly two arguments are required; an entry containing blanks must be quoted as a single
    // argument.
    int anzahlArgumente = args.length;
    if (anzahlArgumente != 2)
      {
      System.out.println("FEHLER - Falsche Anzahl Parameter!");
      System.out.println("Syntax: SN_Protokollschreiber <PROTOKOLLDATEINAME> <PROTOKOLLEINTRAG>");
      return;
      }
    SN_Protokollschreibung einProtokoll = new SN_Protokollschreibung();
    // A nonzero return signals that the entry was not written.
    if (einProtokoll.schreibeEintrag(args[0],args[1])!= 0)
    {
    System.out.println("FEHLER - SN_Protokollschreiber konnte den Eintrag " +
                        args[1] + " nicht in die Datei");
    System.out.println(args[0] + " schreiben!");
    }
    }
  }
