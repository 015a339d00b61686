/*
 * Describes one attachment as a slice of a message's byte array, given by offset, length and a
 * once-set base offset, together with the file name it maps to. schreibeAnhang copies that slice
 * from the message into the file pfadName plus anhangName. liesAnhang reads up to laenge bytes of
 * that file into a caller's stream. Names pass through nameUmsetzen, so the name part holds no
 * slashes, backslashes or spaces. Errors in either transfer are printed and shown through
 * errorDlg.
 */
package sn.hilfsklassen;

import diverse.errorDlg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SN_AnhangInfo{

    /**
     * Passed as the second argument to every error dialog raised here.
     */
    public final static String cvsId = "$Id: SN_AnhangInfo1.java,v 1.4 1999/10/21 14:00:55 jdoe Exp $";
    private StringBuffer
        pfadName,
        anhangName,
        anhangNameLang;
    private String suffix = "";
    private String satznr = "";
    private int
        laenge = 0,
        offset = 0;
    private boolean
        istLoeschbar = false;
    /**
     * Added to offset when writing; zero means not yet set.
     */
    private int basisoffset = 0;

    /**
     * Leaves pfadName and both names null. pfadName can only come from the other constructor, and
     * gibName, schreibeAnhang and liesAnhang need it set.
     */
    public SN_AnhangInfo(int offset,int laenge){
        this.offset = offset;
        this.laenge = laenge;
    }

    public SN_AnhangInfo(
        int offset,
        int laenge,
        StringBuffer pName,
        StringBuffer dName,
        boolean loeschbar){

        this(offset,laenge);
        // Copies the buffer's content, so later changes to the caller's buffer do not affect this
        // object.
        pfadName = new StringBuffer(pName.toString());
        anhangName = nameUmsetzen(dName);
        anhangNameLang = new StringBuffer();
        istLoeschbar = loeschbar;
    }

    public void setzeBasis(int basis){
        // Only the first non-zero basis sticks; a call with 0 leaves it open for a later call.
        if(basisoffset == 0)basisoffset = basis;
    }

    /**
     * Each slash, backslash and space becomes an underscore, so a b/c\d.txt becomes a_b_c_d.txt.
     */
    public static StringBuffer nameUmsetzen(StringBuffer dName){
        StringBuffer anhang = new StringBuffer(dName.toString().replace('/','_'));
        anhang = new StringBuffer(anhang.toString().replace('\\','_'));
        anhang = new StringBuffer(anhang.toString().replace(' ','_'));
        return anhang;
    }

    public StringBuffer gibName(boolean mitPfad){
        if(mitPfad){
            return new StringBuffer(pfadName.toString() + anhangName.toString());
        }
        else{
            // Hands out the internal buffer itself, so a caller's edits change this object's name.
            return anhangName;
        }
    }

    public String gibNameKurz(){
        return gibName(false).toString();
    }

    public String gibNameLang(){
        return anhangNameLang.toString();
    }

    public StringBuffer gibPfadName(){
        return pfadName;
    }

    public boolean gibLoeschbar(){
        return istLoeschbar;
    }

    public int gibLaenge(){
        return laenge;
    }

    public int gibOffset(){
        return offset;
    }

    public void schreibeAnhang(SN_Nachrichteninfo nachrichtenInfo){

        try{
            StringBuffer name = new StringBuffer(pfadName.toString() + anhangName.toString());
            File anhangDatei = new File(name.toString());
            FileOutputStream fos = new FileOutputStream(anhangDatei);
            try{
                // Writes laenge bytes starting at offset + basisoffset; with offset 10 and basis
                // 100 that starts at index 110. An existing file is overwritten.
                fos.write(nachrichtenInfo.gibNachricht().bytearray,offset + basisoffset,laenge);
            }
            finally{
                fos.close();
            }
        }
        catch(Exception e){
            e.printStackTrace();
            errorDlg.zeigeFehlerdialog("Anhang-Schreiben " + e.getMessage(),cvsId);
        }
    }

    public void liesAnhang(SN_Nachrichteninfo nachrichtenInfo,FileOutputStream fOS){
        try{
            StringBuffer name = new StringBuffer(pfadName.toString());
            name.append(anhangName.toString());
            File anhangDatei = new File(name.toString());
            FileInputStream fis = new FileInputStream(anhangDatei);
            byte[] buf = new byte[laenge];
            int gelesen;
            try{
                // Reads at most laenge bytes, fewer if the file is shorter, and passes on only the
                // bytes actually read. fOS is left open for the caller.
                gelesen = fis.readNBytes(buf,0,laenge);
            }
            finally{
                fis.close();
            }
            fOS.write(buf,0,gelesen);
        }
        catch(Exception e){
            e.printStackTrace();
            errorDlg.zeigeFehlerdialog("Anhang-lesen " + e.getMessage(),cvsId);
        }
    }

    public void setzeDateiInfos(String nameLang,String nameKurz,String suffix,String satznr){
        // Replaces both names through nameUmsetzen; pfadName stays as it was.
        this.anhangNameLang = nameUmsetzen(new StringBuffer(nameLang));
        this.anhangName = nameUmsetzen(new StringBuffer(nameKurz));
        this.suffix = suffix;
        this.satznr = satznr;
    }

    public String gibSatznr(){
        return satznr;
    }

    public String gibSuffix(){
        return suffix;
    }
}
