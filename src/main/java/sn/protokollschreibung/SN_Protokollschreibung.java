package sn.protokollschreibung;

import java.io.FileWriter;

/**
 * Writes log entries by appending to a file, with a limited number of retries.
 */
public class SN_Protokollschreibung
{
	protected static int MAXVERSUCHE = 5;

	/**
	   Schreibt den Protokolleintrag in die uebergebene Protokolldatei. Bei
	   Fehlern wird bis MAXVERSUCHE-Mal wiederholt. Es wird angehaengt.
	   @param protokolldateiname  Name der Protokolldatei
	   @param  protokolleintrag   Protokolleintrag
	   @return                   0:   Ok
	   -1:   nicht ok
	 */
	public final short schreibeEintrag( String protokolldateiname, String protokolleintrag )
	{

		int zaehler = 0;
		short rueckgabewert = -1;

		/* Zeilenumbruch anhaengen */
		protokolleintrag += "\r\n";

		while ( rueckgabewert == -1 && zaehler < MAXVERSUCHE )
		{
			zaehler++;

			try
			{
				// Assumed ok before each attempt; any exception while opening, writing or closing
				// sets it back to -1 and forces another attempt.
				rueckgabewert = 0;
				try ( FileWriter ausgabe = new FileWriter( protokolldateiname, true ) )
				{
					ausgabe.write( protokolleintrag, 0, protokolleintrag.length() );
				}
			}
			catch ( Exception e )
			{
				rueckgabewert = -1;
			}
			// Pauses one second between attempts but not after the last; MAXVERSUCHE 5 means at
			// most five attempts and four pauses.
			if ( rueckgabewert == -1 && zaehler < MAXVERSUCHE )
			{
				/* Problem, Wiederholung. Warten. */
				try
				{
					Thread.sleep( 1000 );
				}
				catch ( Exception e )
				{
				}
			}
		}

		return rueckgabewert;
	}

}
