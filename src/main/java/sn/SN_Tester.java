/*
 * Manual test driver: prints values read from the ini file named by the first argument, then
 * exercises three field classes from sn.plausipruefung on one byte buffer. It prints what each
 * class's gibWert and gibWert1 return after setzeWert and fuelle.
 */
package sn;

import sn.hilfsklassen.IniFile;
import sn.plausipruefung.SN_FeldartDatum;
import sn.plausipruefung.SN_FeldartFliess;
import sn.plausipruefung.SN_FeldartNumerisch;


public class SN_Tester
{

    public static void main(String[] args)
 	{
        // Every call uses offset 0 and length 8, so each field overwrites the bytes written by the
        // one before.
        byte [] nachr = new byte[100]; 

        // args[0] must be present; without an argument this throws ArrayIndexOutOfBoundsException.
        IniFile testIni = new IniFile(args[0], false);

        testIni.getVariables("ObjektArt");
        String wert = testIni.getValue("ObjektArt", " ");
        System.out.println(wert);
        String wert1 = testIni.getValue("Abrechnungsart", "   ");
        System.out.println(wert1);
        String s = "   ";
        // A blank-only string is reduced to a single blank before it is passed to getValue.
        if (s.trim().length() == 0) { s=" ";}
        String wert2 = testIni.getValue("Abrechnungsart", s);
        System.out.println(wert2);
        
        SN_FeldartDatum feld = new SN_FeldartDatum();
        feld.setzeWert("25.12.2001", nachr, 0, 8);
        // The result of this call is discarded; the next line calls it again to print it.
        feld.gibWert( nachr, 0, 8);
        System.out.println(feld.gibWert( nachr, 0, 8));
        // Passes null as the last argument and then prints gibWert1 on the same range.
        feld.fuelle( nachr, 0, 8, null);
        System.out.println(feld.gibWert1( nachr, 0, 8));
        

        SN_FeldartFliess feldf = new SN_FeldartFliess(3);

        feldf.setzeWert("123,45", nachr, 0, 8);
        System.out.println(feldf.gibWert( nachr, 0, 8));
        feldf.fuelle( nachr, 0, 8, null);
        System.out.println(feldf.gibWert1( nachr, 0, 8));
        
        SN_FeldartNumerisch feldn = new SN_FeldartNumerisch();
        feldn.setzeWert("1.234", nachr, 0, 8);
        System.out.println(feldn.gibWert( nachr, 0, 8));
        feldn.fuelle( nachr, 0, 8, null);
        System.out.println(feldn.gibWert1( nachr, 0, 8));
        
    }
}
