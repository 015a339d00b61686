package sn.plausipruefung;

import java.util.Hashtable;

/**
 * Diese klasse erzeugt (und spechert) alle vorkommenden Feldarten.
 * <p>
 * @version $Revision: 1.2 $
 */
  
public class SN_FeldartenFabrik {
  /**
   * Identifikation CVS-Server
   */
    public static final String 
        cvsId = "$Id: SN_FeldartenFabrik.java,v 1.2 1999/07/21 22:07:00 nutzer3 Exp $";
	/**
	 * Hashtablle, die alle Feldarten enthalten soll
	 */
	private static Hashtable feldArten = null;

	/**
	 * Set only at the end of initialisiere, so after a completed run further calls do nothing.
	 */
	private static boolean initialisiert = false;

	public static void initialisiere() {
		if (initialisiert)
			return;
		feldArten = new Hashtable(9, 1);
		feldArten.put(new String("n"), new SN_FeldartNumerisch());
		feldArten.put(new String("an"), new SN_FeldartAlphaNumerisch());
		// One instance serves both u4 and u6, and one serves both d6 and d8. The input length
		// picks the format, and any state held in an instance is shared between its keys.
		SN_FeldartUhrzeit uz = new SN_FeldartUhrzeit();
		SN_FeldartDatum dat = new SN_FeldartDatum();
		feldArten.put(new String("u4"), uz);
		feldArten.put(new String("u6"), uz);
		feldArten.put(new String("d6"), dat);
		feldArten.put(new String("d8"), dat);
		// The number is the count of decimal places.
		feldArten.put(new String("f1"), new SN_FeldartFliess(1));
		feldArten.put(new String("f2"), new SN_FeldartFliess(2));
		feldArten.put(new String("f3"), new SN_FeldartFliess(3));
		feldArten.put(new String("f4"), new SN_FeldartFliess(4));
		initialisiert = true;
	}

  /**
   * Mit Hilfe dieser Methode wird die zu einem bestimmten (durch <code>name</code>
   * beschriebenen) Feld gehoerige Feldart heraussuchen und zurueckgeben
   */
  public static SN_Feldart gibFeldart(String name) {
    // The table is built on the first lookup.
    if (!initialisiert) initialisiere();
    SN_Feldart rueckgabe = (SN_Feldart) (feldArten.get(name)); 
    // An unknown name is reported on stderr and null is returned, so callers must check the
    // result. A null name makes Hashtable throw NullPointerException.
    if (rueckgabe == null) {
      System.err.println("Feldart: "+name+ " nicht gefunden");
    }
    return rueckgabe;
  }
}
