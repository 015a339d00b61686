/*
 * Builds fixed-width text fields whose type code selects a fill character and an alignment from a
 * lookup table. erzeuge, also used by the two-argument constructor, resolves the type through
 * setzeTyp and istTyp, then fills a buffer with laenge fill characters. belege then overwrites
 * that buffer with a value, cut to the field length and placed left or right. Each public setter
 * records its outcome in status and returns it as one of the codes below. belege needs a prior
 * successful erzeuge, since it works on the buffer that erzeuge creates.
 */
package sn.fehlernachrichtenerzeugung;

public class SN_FNE_Feld
  {
  	public static final String cvsId = "$Id: SN_FNE_Feld.java,v 1.4 1999/07/26 19:12:56 entwickler Exp $";

    public static final int OK = 0;
    public static final int UNBEKANNTER_FELDTYP = 1;
    public static final int FELD_ZU_KURZ = 2;
    public static final int FELDORIENTIERUNG_UNBEKANNT = 3;
    public static final int KEIN_TYP_DEFINIERT = 4;


  // Befuellregel
    private static String RECHTSBUENDIG = "r";
    private static String LINKSBUENDIG = "l";

  // Belegung und Bedeutung der Feldtypen
    //                   Typ     default     linksbuendig/rechtsbuendig
    //                 ----------------------------------------------------------------
    private static String feldtyp[][] = {
                                            { "",   "",  RECHTSBUENDIG   },
                                            { "n",  "0", RECHTSBUENDIG   },
                                            { "an", " ", LINKSBUENDIG    },
                                            { "d8", "0", LINKSBUENDIG    },
                                            { "d6", "0", LINKSBUENDIG    },
                                            { "u6", "0", LINKSBUENDIG    },
                                            { "u4", "0", LINKSBUENDIG    },
                                        };

  // Instanzvariablen
    int status = OK;
    String typ = "";
    int indexTyp = -1;
    int laenge = 0;
    StringBuffer feld = null;

  // Konstruktoren
    public SN_FNE_Feld ()
      {
      	setzeStatus (OK);
        setzeTyp ("");
        indexTyp = -1;
        setzeLaenge (0);
        feld = null;
      }

    public SN_FNE_Feld (String typ, int laenge)
      {
      	erzeuge (typ, laenge);
      }

  // Methoden
    public int setzeTyp (String t)
      {
      	// istTyp only searches while indexTyp is -1, so it must be reset here or a previous match
      	// would be returned unchanged.
      	indexTyp = -1;
        // Lowercasing makes type codes case-insensitive, e.g. "AN" resolves to row 2.
        t = t.toLowerCase();
        indexTyp = istTyp (t);
        // Unknown type: typ is cleared while indexTyp stays -1.
        if (indexTyp == -1)
          {
            typ = "";
            setzeStatus (UNBEKANNTER_FELDTYP);
            return gibStatus();
          }
        typ = t;

        setzeStatus (OK);
        return gibStatus();
      }

    public String gibTyp ()
      {
        return typ;
      }

    public int setzeLaenge (int l)
      {
      	laenge = l;
      	setzeStatus (OK);
        return gibStatus();
      }

    public int gibLaenge ()
      {
        return laenge;
      }

    private int setzeStatus (int s)
      {
        status = s;
        return OK;
      }

    private int gibStatus ()
      {
        return status;
      }

    public int erzeuge (String t, int l)
      {
      	int erg = OK;
        erg = setzeTyp (t);
        // On an unknown type the method returns before the length is set or a buffer is created.
        if (erg != OK)
          return erg;
        setzeLaenge (l);
        // A fresh buffer holds laenge copies of the type's fill character, e.g. type "n" with
        // length 5 gives "00000"; a length of zero or less gives an empty buffer.
        feld = new StringBuffer();
        for (int i=0;i<laenge;i++)
          {
            feld.append (feldtyp[indexTyp][1]);
          }
        setzeStatus (OK);
        return OK;
      }

    private int istTyp (String typ)
      {
      	// The loop stops at the first row whose code matches; with no match indexTyp stays -1.
      	for (int i=0;i<feldtyp.length && indexTyp == -1;i++)
          {
            if (typ.equals (feldtyp[i][0]))
              indexTyp = i;
          }
        return indexTyp;
      }

    public int belege (String wert)
      {
      	// An empty value leaves the fill content untouched and counts as success.
      	if (wert.equals(""))
          {
            setzeStatus(OK);
            return gibStatus();
          }
        // Row 0 has the empty code, so setzeTyp("") succeeds but leaves typ empty; this check
        // treats that as no type.
        if (typ.equals(""))
          {
          	setzeStatus(KEIN_TYP_DEFINIERT);
            return gibStatus();
          }

        // Longer values are cut to the field length, e.g. "abcdef" in a 5-character "an" field
        // becomes "abcde".
        if (feld.length() < wert.length())
          {
            wert = wert.substring (0, feld.length());
          }

        // Left-aligned types overwrite from position 0 and keep the trailing fill; right-aligned
        // ones overwrite the tail, so "12" in a 5-character "n" field gives "00012".
        if (feldtyp[indexTyp][2].equals(LINKSBUENDIG))
          replace (feld, 0, wert.length(), new StringBuffer(wert));
        else if (feldtyp[indexTyp][2].equals(RECHTSBUENDIG))
          replace (feld, feld.length()-wert.length(), feld.length(), new StringBuffer(wert));
        else
          {
            setzeStatus (FELDORIENTIERUNG_UNBEKANNT);
            return gibStatus();
          }
        setzeStatus (OK);
        return gibStatus();
      }

    public int replace (StringBuffer ziel, int start, int end, StringBuffer quelle)
      {
        // Copies the first end-start characters of quelle into ziel from start and refuses when
        // quelle has fewer; belege always passes a range equal to the value's length, so it never
        // reaches the refusal.
        if (quelle.length() < end - start)
          {
            return FELD_ZU_KURZ;
          }
        else
          {
            for (int i=start ; i < end; i++)
              {
                ziel.setCharAt (i, quelle.charAt(i-start));
              }
            return OK;
          }
      }

    public byte[] gibBytes ()
      {
        // Encodes with the platform's default charset.
        return feld.toString().getBytes ();
      }

    public String gibString ()
      {
        return feld.toString();
      }

    public StringBuffer gibStringBuffer ()
      {
        // Returns the internal buffer itself, so edits through it change the field.
        return feld;
      }


  // Testmethode
    public static void main (String[] args)
      {
      	SN_FNE_Feld n;
        SN_FNE_Feld an;

        n = new SN_FNE_Feld ("n", 5);
        an = new SN_FNE_Feld ("an", 5);

        // Prints '12345' for the numeric field and 'abcde' for the alphanumeric one, whose sixth
        // character is cut.
        n.belege ("12345");
        an.belege ("abcdef");

        System.out.println ("     numerisch, 5 Zeichen: '" + n.gibString() + "'");
        System.out.println ("alphanumerisch, 5 Zeichen: '" + an.gibString() + "'");
      }
  }
