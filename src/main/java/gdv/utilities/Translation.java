package gdv.utilities;

import gdv.nachrichten.ElementType;

/**
 *
 * Klasse Translation<br>
 * <br>
 * Uebersetzt einzelne Feldinhalte zwischen dem GDV-Format und dem XML-Format.<br>
 * <br>
 * Erlaeuterungen zum Datenformat:<br>
 * ================================<br>
 * Numerische GDV-Felder werden links mit Nullen aufgefuellt: ein Wert <code>25</code>
 * sieht in einem vierstelligen Feld so aus: <code>0025</code>.<br>
 * Dezimalfelder enthalten keinen Punkt; die letzten Stellen sind die Nachkommastellen.<br>
 * Alphanumerische Felder werden rechts mit Leerzeichen aufgefuellt.
 *
 */
public class Translation {

	/**
	 * Fuellt den Wert typgerecht auf die Feldlaenge auf:<br>
	 * 	- Strings rechts mit &quot; &quot;<br>
	 * 	- Integer und Decimal links bzw. in den Nachkommastellen rechts mit &quot;0&quot;<br>
	 * @param type
	 * @param string
	 * @return Returns string as defined
	 */
	private static String fill(ElementType type, String string) {
		// init
		String result = string;
		// type checks ...
		if (type.isString()) {
			// Types that are none of the three are returned unchanged, including null.
			result = fillString(type, string);
		} else if (type.isInteger()) {
			result = fillInteger(type, string);
		} else if (type.isDecimal()) {
			result = fillDecimal(type, string);
		}
		return result;
	}

	/**
	 * Fuellt einen String rechts mit Leerzeichen auf die Feldlaenge auf
	 * @param type
	 * @param string
	 * @return Returns string as defined
	 */
	private static String fillString(ElementType type, String string) {
		// A null value becomes a field of blanks only.
		if (string == null) {
			string = "";
		}
		String result = string;
		// Feldlaenge
		int length = type.getPositionLength();
		// get length
		int myLength = result.length();
		// fill if needed
		result += getFillCharacters(myLength, length, " ");
		// return
		return result;
	}
	/**
	 * Fuellt eine Ganzzahl links mit Nullen auf die Anzahl der Stellen auf
	 * @param type
	 * @param string
	 * @return Returns string as defined
	 */
	private static String fillInteger(ElementType type, String string) {
		// init
		String result = string;
		if (result == null) {
			result = "";
		}
		// get length
		int myLength = result.length();
		// total digits
		int totalDigits = type.getTotalDigitsAsInt();
		// fill if needed
		result = getFillCharacters(myLength, totalDigits, "0") + result;
		// return
		return result;
	}
/**
 * Fuellt eine Dezimalzahl vor dem Punkt links und nach dem Punkt rechts mit Nullen auf
 * und setzt beide Teile ohne Punkt zusammen
 * @param type
 * @param string
 * @return Returns string as defined
 */
	private static String fillDecimal(ElementType type, String string) {
		// init
		String result = string;
		// total digits
		int totalDigits = type.getTotalDigitsAsInt();
		// fraction digits
		int fractionDigits = type.getFractionDigitsAsInt();
		// check
		if (result == null) {
			result = "";
		}
		// init
		String mySubstring_left;
		String mySubstring_right;
		// check given string
		int myIndex = result.indexOf(".");
		if (myIndex != -1) {
			// . gefunden
			// links ...
			mySubstring_left = result.substring(0, myIndex);
			// rechts ...
			mySubstring_right = result.substring(myIndex + 1);
		} else {
			// no punkt found: left complete, right empty !
			mySubstring_left = result;
			// Without a point the whole value counts as the integer part and the fraction is all
			// zeros. For example, "25" with 6/2 digits becomes "002500".
			mySubstring_right = "";
		}
		// get length
		int myLength_left = mySubstring_left.length();
		int myLength_right = mySubstring_right.length();
		// fill if needed: left
		mySubstring_left = getFillCharacters(myLength_left, totalDigits - fractionDigits, "0") + mySubstring_left;
		// fill if needed ! right
		mySubstring_right = mySubstring_right + getFillCharacters(myLength_right, fractionDigits, "0");
		// recompose the string
		result = mySubstring_left + mySubstring_right;
		// return
		return result;
	}

	/**
	 * delivers the right amount of the given filler strings<br>
	 * @param valueLength = length of the value which should be filled, e.g. "3" (for "3.12")
	 * @param definedLength = maximum length which should be filled, e.g. "6"
	 * @param filler = the string you want to fill, e.g. " " (blank) ...
	 * @return the filler repeated (definedLength - valueLength) times, or "" if nothing is missing
	 */
	private static String getFillCharacters(int valueLength, int definedLength, String filler) {
		String result = "";
		// length present ?
		if (valueLength < definedLength) {
			// The filler is added (definedLength - valueLength) times. A value that is already as
			// long as definedLength, or longer, gets nothing and is not shortened.
			for (int i=1; i<=definedLength - valueLength; i++) {
				result += filler;
			}
		    return result;
		}
		// return
		return result;
	}

	/**
	 * Methode wird zur Uebersetzung der GDV-Vorgaben nach XML-Vorgaben verwendet
	 *
	 * @param gdvFeld
	 * @param elementType
	 * @return
	 */
	public static String translateToXml(String gdvFeld, ElementType elementType) {
		// The result stays null for an empty gdvFeld and for types that are none of string,
		// integer or decimal.
		String returnString = null;
		if (gdvFeld.length() > 0) {

			if (elementType.isString()) {
				// bei Strings kann einfach trim() angewandt werden !
				returnString = gdvFeld.trim();
			}
			// bei Integer muessen zusaetzlich nur Nullen am Anfang geloescht werden
			else if (elementType.isInteger()) {
				// erst .trim()
				gdvFeld = gdvFeld.trim();
				// auf ''-Inhalt pruefen
				if (gdvFeld.isEmpty()) {
					// A blank integer field stays empty instead of becoming "0".
					returnString = "";
				} else {
					// fuehrende Nullen im String loeschen
					returnString = streicheFuehrendeNull(gdvFeld);
				}
			}
			// bei Decimal muessen zusaetzlich nur die Nachkommastellen abgetrennt und Nullen
			// am Anfang geloescht werden
			else if (elementType.isDecimal()) {
				// init
				String mySubstring_left = null;
				String mySubstring_right = null;

				// only translate if not empty !
				if (gdvFeld.trim().length() > 0) {

					// Anzahl aller Stellen
					int totalDigits = elementType.getTotalDigitsAsInt();
					// Anzahl der Nachkommastellen
					int fractionDigits = elementType.getFractionDigitsAsInt();
					// sicherstellen, dass dies nicht 0 ergibt
					if (totalDigits > 0 && fractionDigits > 0) {
						// linke Stelle ...
						mySubstring_left = gdvFeld.substring(0, totalDigits - fractionDigits);
						// nun muessen noch Nullen vorne geloescht werden !
						// left um Nullen bereinigen ...
						String returnString_left = streicheFuehrendeNull(mySubstring_left);
						// right: nun wird der RightString aufgebaut
						// right (substring ...)
						mySubstring_right = gdvFeld.substring(totalDigits - fractionDigits);
						// returnstring bauen...
						returnString = returnString_left + "." + mySubstring_right;
					}
				} else {
					// A blank decimal field becomes "" so it is not cut into substrings.
					returnString = "";
				}
			}
		}
		return returnString;
	}

	/**
	 * Entfernt ALLE fuehrenden Nullen eines Strings
	 *
	 * @param wert
	 * @return
	 */
	public static String streicheFuehrendeNull(String wert) {
		boolean zahlNull = false;
		// entfernen aller fuehrenden Nullen
		String returnString = wert;
		while (!zahlNull) {
			// Only zeros at position 0 are removed, and a leading blank stops the loop. This is
			// why the integer branch trims before calling this method.
			int i = returnString.indexOf("0");
			if (i == 0) {
				// entfernen
				returnString = returnString.substring(1);
			} else {
				// keine fuehrende Null mehr -> fertig
				zahlNull = true;
			}
		}
		// jetzt muss nur noch ueberprueft werden, ob der Wert evtl."" ist, weil z.B. 0000 zu loeschen war
		// check "0000" empty
		if (returnString.isEmpty()) {
			// A value made only of zeros, or an empty one, yields "0", so "0000" becomes "0".
			returnString = "0";
		}
		return returnString;
	}

	/**
	 * Methode wird zur Uebersetzung des XML-Feldes ins GDV-Feld verwendet !
	 *
	 * @param xmlElementText Inhalt des XML-Elements
	 * @param elementType Typ des Feldes
	 * @return
	 */
	public static String translateToGdv(String xmlElementText, ElementType elementType) {
		// init
		String feldInhalt = null;
		// fill
		feldInhalt = fill(elementType, xmlElementText);
		// return
		return feldInhalt;
	}
}
