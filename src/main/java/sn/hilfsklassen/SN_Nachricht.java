package sn.hilfsklassen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Klasse fuer die Verwaltung der Nachrichten.
 * Sie stellt Funktionen zum Einlesen und Speichern von Nachrichten bereit
 *
 *
 */
public class SN_Nachricht {
    private byte[] daten = null;
    private String fName = null;
    private File datei = null;

    /**
     * Konstruktor fuer das Einlesen von Nachrichten.
     *
     * @param dat           enthaelt die zu lesende Datei
     * @exception       SN_Exception, falls die Datei nicht existiert
     */
    public SN_Nachricht(File dat) throws SN_Exception {
        // For a missing file, dat.length() is 0. The delegated constructor's existence check then
        // raises SN_Exception before anything is read.
        this(dat, 0, (int) dat.length());
    }

    /**
     * Konstruktor fuer das Abspeichern von Nachrichten.
     *
     * @param feld          enthaelt die Daten, die abgespeichert werden sollen
     */
    public SN_Nachricht(byte[] feld) {
        daten = feld;
    };

    /**
     * Konstruktor fuer das Einlesen von Nachrichten bzw. Nachrichtenteilen. Hier
     * koennen ganze Dateien oder Ihre Bestandteile eingelesen werden.
     *
     * @param dat           enthaelt die zu lesende Datei
     * @param bytePos       Position, ab der gelesen werden soll
     * @param anz           Anzahl der Bytes die gelesen werden sollen
     * @exception       SN_Exception, falls die Datei nicht existiert
     */
    public SN_Nachricht(File dat, int bytePos, int anz) throws SN_Exception {

        datei = dat;
        if (!datei.exists()) {
            throw new SN_Exception("Datei " + datei.getName() + " existiert nicht");
        }
        // fName is kept only for the error text in leseDatei. The byte[] and no-argument
        // constructors leave datei and fName null, so leseDatei needs a file constructor first.
        fName = new String(datei.getName());
        this.leseDatei(bytePos, anz);
    };

    /**
     * daten stays null until setzeInhalt is called.
     */
    public SN_Nachricht() {
        daten = null;
    };

    /**
     * Liest einen Datenbereich aus der Datei.
     *
     * @param bytePos       Position, ab der gelesen werden soll
     * @param anz           Anzahl der Bytes die gelesen werden sollen
     *
     * @exception           SN_Exception Fehler bei Dateizugriff
     */
    public void leseDatei(int bytePos, int anz) throws SN_Exception {

        // anz must not be negative. A negative value throws NegativeArraySizeException, which is
        // not wrapped in SN_Exception.
        byte[] nachrDaten = new byte[anz];
        //Datei als Byte lesen
        try {
            FileInputStream fis = new FileInputStream(datei);
            try {
                fis.skipNBytes(bytePos);
                if (fis.readNBytes(nachrDaten, 0, anz) < anz) {
                    throw new IOException("Dateiende erreicht");
                }
                // The buffer replaces daten before the stream is closed. An IOException from close
                // therefore still leaves the new content set.
                setzeInhalt(nachrDaten);
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            throw new SN_Exception("Datei " + fName + " kann nicht gelesen werden " + e.toString());
        }
    };

    /**
     * Liefert den Inhalt einer Datei zurueck.
     *
     * @return  enthaelt die Dateidaten als byte[]
     */
    public byte[] gibInhalt() {
        return daten;
    };

    /**
     * Speichert die Daten in den Nachrichtenbuffer.
     *
     * @param   inhalt  enthaelt die zu speichernden Daten
     */
    public void setzeInhalt(byte[] inhalt) {
        daten = inhalt;
    };

    /**
    * Erzeugt eine Datei aus dem Datenbereich.
    * Existiert die Datei bereits, wird eine Exception ausgeloest.
    *
    * @param datei         die zu schreibende Datei
    *
    * @exception           SN_Exception, falls die Datei nicht angelegt werden kann
    */
    public void schreibeDatei(File datei)
            throws SN_Exception {

        // Never overwrites. An existing file raises SN_Exception and is left untouched.
        if (datei.exists()) {
            throw new SN_Exception("Datei " + datei.getName() + " existiert bereits");
        }
        //Datei als Byte schreiben
        try {
            FileOutputStream fos = new FileOutputStream(datei);
            boolean geschrieben = false;
            try {
                // daten is written as is. If daten is null, write throws NullPointerException, which
                // the IOException handler does not catch.
                fos.write(daten);
                geschrieben = true;
            } finally {
                try {
                    fos.close();
                } finally {
                    if (!geschrieben) {
                        datei.delete();
                    }
                }
            }
        } catch (IOException ex) {
            throw new SN_Exception("Konnte Datei " + datei.getName() + " nicht schreiben");
        }
    };


    /**
    * Erzeugt eine Datei aus dem Datenbereich unter dem angegebenen Dateinamen.
    */
    public void schreibeDatei(String dateiName)
            throws SN_Exception {
        File datei = new File(dateiName);
        schreibeDatei(datei);
    }
}
