/*
 * Reads every file that the directory filter accepts and pulls out the value of an anbieter="..."
 * attribute. When the plain text lacks it, the content between the HexBinaryDaten tags is
 * Base64-decoded and searched instead. The constructor lists the files and opens do.bat.
 * untersuche writes one "name value" line per hit and closes the output, so it can run only once
 * per instance. A failure on one file is printed and the loop continues.
 */
package sn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

import org.apache.xerces.impl.dv.util.Base64;

import sn.hilfsklassen.SN_Exception;

public class SN_ZfAAnalyser
{
	String[] fListe = null;

	File verzeichnis = null;

	PrintWriter prot = null;

	public SN_ZfAAnalyser(String name)
	{
		File f = new File(name);
		verzeichnis = f;
		fListe = f.list(new MeinFilter());
		try
		{
			// do.bat is created in the working directory, overwriting any earlier one; if it
			// cannot be opened, the program exits with status 1.
			prot = new PrintWriter(new FileOutputStream("do.bat"));
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}

	public static void main(String[] args)
	{
		if (args.length != 1)
		{
			System.out.println("Pfadname fehlt");
			System.exit(1);
		}
		SN_ZfAAnalyser za = new SN_ZfAAnalyser(args[0]);
		za.untersuche();
	}

	private void untersuche()
	{
		String name = null;
		for (int i = 0; i < fListe.length; i++)
		{
			try
			{

				name = fListe[i];
				File nachrichtenDatei = new File(verzeichnis, name);
				// A missing file also has length 0, so both cases raise SN_Exception, which the
				// catch below reports before going on to the next file.
				if (nachrichtenDatei.length() == 0)
				{
					throw new SN_Exception("Nachrichtendatei " + name + " nicht gefunden");
				}
				char[] nachricht = new char[(int) nachrichtenDatei.length()];
				BufferedReader fis = new BufferedReader(new FileReader(nachrichtenDatei));
				fis.read(nachricht, 0, (int) nachrichtenDatei.length());
				fis.close();
				String test = new String(nachricht);
				String s = findeString(test, "anbieter=\"", "\"");
				if (s == null)
				{

					// Second attempt: the HexBinaryDaten content is Base64-decoded and the decoded
					// text is searched for the same attribute.
					s = findeString(konvert(findeString(test, "<HexBinaryDaten>", "</HexBinaryDaten>"), true), "anbieter=\"", "\"");
				}
				if (s != null)
				{
					prot.write(name + " " + s + "\n");
				}
			}
			catch (Exception e)
			{
				System.out.println("Fehler : " + name + " " + e.getMessage());
			}

		}
		prot.close();
	}

	/**
	 * Returns the text between suchA and the next suchB, or null when suchA is absent. The search
	 * for suchB starts right after suchA; e.g. for anbieter="X1" the match is at 0, the
	 * search starts at 10 and yields X1.
	 */
	private String findeString(String sB, String suchA, String suchB)
	{
		String treffer = null;
		int von = sB.indexOf(suchA);
		if (von != -1)
		{
			von = sB.indexOf(suchA, von);
			int bis = sB.indexOf(suchB, von + suchA.length());
			// If suchB does not follow suchA, bis is -1 and substring throws, which untersuche
			// reports as an error for that file.
			treffer = sB.substring(von + suchA.length(), bis);
		}
		return treffer;
	}

	private String konvert(String s, boolean decode)
	{
		String anhangInhalt = null;
		if (decode)
		{
			anhangInhalt = new String(Base64.decode(s));
		}
		else
		{
			anhangInhalt = new String(Base64.encode(s.getBytes()));
		}
		return anhangInhalt;
	}
}
