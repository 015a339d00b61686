/*
 * Reads a file into a char buffer, decodes it with a repeating key shift, scans lines and tag
 * pairs, and writes it back encoded after moving the old file to a .sik backup. All methods share
 * pBuffer, and pbLaenge sets how far konvert and getln go. dateiLesen must run first to fill the
 * buffer. putln writes lines into it, and dateiSpeichern takes the new length, encodes a copy and
 * writes that many chars.
 */
package diverse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Beinhaltet Meodus zum Lesen oder Schreiben von Dateien |
 * Verschlusseln | und entschlusseln.
 */
public class parseBuffer {

	private char[] pBuffer;

	private File pbDatei;

	private String pfad;

	private String datei;

	private Long pbLaenge;

	public static char CR = 13;

	public static char LF = 10;

	/** Create buffer of 20 times the input file size */
	public parseBuffer(String pf, String dat) {
		pfad = pf;
		datei = dat;
		pbDatei = new File(pfad + datei);
		// Example: a 1,000-byte file gives 20,000 chars.
		Long l = new Long(pbDatei.length() * 20);
		setzeLaenge(l);
		pBuffer = new char[l.intValue()];
	}

	public void dateiLesen() {
		try {
			FileInputStream fi_pb = new FileInputStream(pbDatei);
			InputStreamReader d_pb = new InputStreamReader(fi_pb);

			// A single read call is made; any position it does not fill keeps its initial zero
			// char.
			d_pb.read(pBuffer);
			d_pb.close();
			// Decoding covers the whole pbLaenge, not only the chars that were read.
			pBuffer = konvert(false, pBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * alte sik löschen | quelldatei nach sik umbenennen | target speichern
	 * I/O Funktionen sind prinzipiell über Routine zur Fehlerbehandlung abgefangen
	 */
	public boolean dateiSpeichern(int groesse) {
		try {
			// Cuts at the first dot, so "a.b.dat" gives "a.sik"; a name without a dot makes
			// substring throw, which the catch turns into false.
			String sikname = datei.substring(0, datei.indexOf(".")) + ".sik";
			File sikDatei = new File(pfad + sikname);
			if (sikDatei.exists()) {
				boolean b = sikDatei.delete();
				if (!b)
					return false;
			}

			File LoginDatei = new File(pfad + datei);
			if (LoginDatei.exists()) {
				// The old backup is deleted before the rename, and either step failing returns
				// false before the original file is written.
				boolean b = LoginDatei.renameTo(sikDatei);
				if (!b)
					return false;
				LoginDatei = new File(pfad + datei);
			}

			// groesse sets how many chars are encoded and written.
			setzeLaenge(new Long(groesse));
			// Encodes a clone so that pBuffer stays decoded for later reads.
			char[] ausgabe = konvert(true, pBuffer.clone());
			FileOutputStream fo_Login = new FileOutputStream(LoginDatei);
			OutputStreamWriter d_Login = new OutputStreamWriter(fo_Login);

			d_Login.write(ausgabe, 0, gibLaenge().intValue());

			d_Login.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** Ersatzweise werden die Zeichen über addiert oder subtrahiert */
	private char[] konvert(boolean enc, char[] Buff) {
		// Schlüsselbytes hier eintragen
		byte[] schluess = {
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0,
			0 };
		long groesse = gibLaenge().longValue();
		int i_schluess = 0;
		if (enc) {
			for (int i = 0; i < groesse; i++) {
				// Encoding subtracts the key byte and wraps negative results by adding 256; for
				// example, char 5 with a key byte of 10 gives -5, stored as 251.
				int zw = Buff[i] - schluess[i_schluess];
				if (zw < 0) {
					zw += 256;
				}

				Buff[i] = (char)zw;
				i_schluess++;
				// The key index cycles through the ten key entries.
				if (i_schluess == schluess.length) {
					i_schluess = 0;
				}
			}
		} else {
			for (int i = 0; i < groesse; i++) {
				// Decoding adds the key byte and subtracts 256 from sums above 256; for example,
				// 251 plus 10 gives 261, which becomes 5 again.
				int zw = Buff[i] + schluess[i_schluess];
				if (zw > 256) {
					zw -= 256;
				}

				Buff[i] = (char)zw;
				i_schluess++;
				if (i_schluess == schluess.length) {
					i_schluess = 0;
				}
			}
		}
		return Buff;
	}

	/* <tail> ::= CR|LF|CR+LF(>) */
	public int getln(int ab) {
		// Returns the index of the line's terminator, using the LF when CR is followed by LF, so
		// the next line starts one past the result; it returns -1 if no terminator occurs before
		// pbLaenge. Example: "ab\r\ncd" from 0 finds CR at 2 and LF at 3, and returns 3.
		long laenge = gibLaenge().longValue();
		while (true) {
			if (ab >= laenge)
				return -1;
			if (pBuffer[ab] == CR || pBuffer[ab] == LF)
				break;
			ab++;
		}
		ab++; 
		if (ab < laenge)
			if (pBuffer[ab] == LF)
				ab++;
		return ab - 1; 
	}

	public int putln(StringBuffer zeile, int ab) {
		// The copy loop does not check the buffer end, so the caller must make sure that ab plus
		// the line length fits; CR and LF are added only while room remains, and the index after
		// the last char written is returned.
		for (int j = 0; j < zeile.length(); j++) {
			pBuffer[ab] = zeile.charAt(j);
			ab++;
		}
		if (ab < pBuffer.length) {
			pBuffer[ab] = CR;
			ab++;
		}
		if (ab < pBuffer.length) {
			pBuffer[ab] = LF;
			ab++;
		}
		return ab;
	}

	/* Suche nach der m. paarung des StringElemets <EL1>..</EL1>oder (<EL2>..</EL2>) */
	public StringBuffer xgibWert(String vgl, StringBuffer src, int anz) {
		// Returns the text between the end of vgl and the next "/"+vgl for the anz-th pair, or
		// null when fewer pairs exist; an anz of 0 or 1 both give the first pair. Example: in
		// "Ax/A" with vgl "A", ortv is 0, ortb is 2, and the result is "x".
		StringBuffer sb = null;
		int ortb, ortv, treffer = 0;
		int ab = 0;
		int l = vgl.length();
		do {
			ortv = src.toString().indexOf(vgl, ab);
			ortb = src.toString().indexOf("/" + vgl, ab);
			if (ortv >= 0 && ortb >= 0) {
				sb = new StringBuffer(src.substring(ortv + l, ortb));
				treffer++; 
				// The next search starts just past the closing marker "/"+vgl.
				ab = ortb + l + 1; 
			}
		} while (ortv >= 0 && ortb >= 0 && treffer < anz);
		if (ortv >= 0 && ortb >= 0)return sb;
		else return null;
        
	}

	public Long gibLaenge() {
		return pbLaenge;
	}

	public void setzeLaenge(Long l) {
		pbLaenge = l;
	}

	public char[] gibBuffer() {
		return pBuffer;
	}

}
