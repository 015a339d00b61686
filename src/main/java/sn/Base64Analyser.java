/*
 * Searches message files for a provider attribute, either in plain text or inside Base64 blocks,
 * or converts one file to or from Base64, writing the results into do.bat. The constructor fixes
 * the file list and opens do.bat. main then runs either untersuche over all files or konvert1 on
 * the first argument, and both close do.bat, so each instance serves one pass.
 */
package sn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.apache.xerces.impl.dv.util.Base64;

public class Base64Analyser {
	
	/**
	 * Paths to process; this is null if the directory cannot be listed.
	 */
	String[] fListe = null ;

	PrintWriter prot = null  ;
	
	/**
	 * A file name gives a one-element list; otherwise the entries accepted by MeinFilter1 are
	 * listed with the directory in front. do.bat is created in the directory or next to the file,
	 * and if it cannot be created the JVM exits.
	 */
	public Base64Analyser(String name) {
		File f = new File(name) ;
		if(f.isFile())
		{
			fListe = new String[1] ;
			fListe[0] = name ;
		}
		else
		{
			fListe = f.list(new MeinFilter1()) ;
			for (int i = 0; fListe != null && i < fListe.length; i++) fListe[i] = new File(f, fListe[i]).getPath() ;
		}
		try
		{
			prot = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(f.isDirectory() ? f : f.getAbsoluteFile().getParentFile(), "do.bat")), StandardCharsets.ISO_8859_1)) ;
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace(); 
			System.exit(1) ;
		}
	}
	public static void main(String[] args) {

		if(args.length < 1)
		{
			System.out.println("Parameter: Pfad- oder Dateiname [<D>ecodieren <C>odieren] fehlt") ;
			System.exit(1); 
		}

		try
		{
			Base64Analyser za = new Base64Analyser(args[0]);
			if(args.length == 1)
			{
				/*
				 * ohne weitere Parameter -> Versuch einer Analyse bzw. eines Entpackens
				 */
				za.untersuche() ;
			}
			else
			{
				/*
				 * mit 2. Parameter D|C -> Datei wird konvertiert
				 */
				za.konvert1(za.leseDatei(args[0]), args[1].equalsIgnoreCase("D")) ;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.out.println("Fehler beim Konvert "+e.getMessage()); 
		}

	}

	private void untersuche()
	{
		/*
		 * Datei(en) durchsuchen
		 */
		final String[] treffer={"nicht gefunden", "ZfA Klartext", "ZfA-Base 64" , "Schadennetz Anhang"} ;
		String name = null ;
		String test = null;
		// Three checks run in order and the first hit wins: an anbieter value in the raw text
		// (type 1), an anbieter value inside the decoded HexBinaryDaten block (type 2), or any
		// decodable Inhalt block (type 3, with its Anhangsart printed). For types 1 and 2 only the
		// attribute value is written to do.bat, for type 3 the whole decoded content. An error in
		// one file is printed and the loop continues with the next.
		for(int i=0;i<fListe.length;i++)
		{
			try
			{
				name = fListe[i] ;
				test = leseDatei(name) ;
				String s=findeString(test,"anbieter=\"","\"") ;
				int typ =0 ;
				String dateityp=null ;
				if(s!=null)
				{
					typ = 1 ;
				}
				else
				{
					s=findeString(konvert(findeString(test,"<HexBinaryDaten>","</HexBinaryDaten>"),true),"anbieter=\"","\"");
					if(s!=null)
					{
						typ = 2 ;
					}
					else
					{
						s=konvert(findeString(test,"<Inhalt>","</Inhalt>"),true) ;
						if(s!=null)
						{
							typ = 3 ;
							dateityp = findeString(test,"<Anhangsart>","</Anhangsart>") ;
						}
					}
				}
				if(s!=null)
				{
					System.out.println(treffer[typ]+":  "+name) ; 
					prot.write(s);
					if(typ==3)
						System.out.println("Datei ist vom Typ "+dateityp); 

				}
			}
			catch(Exception e)
			{
				System.out.println("Fehler : "+name+" "+e.getMessage()); 
			}
		}
		prot.close();
		System.out.println("do.bat als Protokoll geschrieben"); 
	}

	private String leseDatei(String name) throws Exception
	{

		/*
		 * Nachricht einlesen
		 */

		File nachrichtenDatei = new File(name);
		// A missing file also has length 0, so both cases raise the same exception. ISO-8859-1
		// maps each byte to exactly one char.
		if (nachrichtenDatei.length() == 0)
		{
			throw(new Exception("Nachrichtendatei "+name+" nicht gefunden"));

		}
		byte[] nachricht = new byte[(int)nachrichtenDatei.length()];
		try (FileInputStream fis = new FileInputStream(nachrichtenDatei))
		{
			fis.read(nachricht,0, (int)nachrichtenDatei.length());
		}

		return(new String(nachricht, StandardCharsets.ISO_8859_1)) ;
	}

	/**
	 * Returns the text between the first suchA and the next suchB after it, or null if either is
	 * absent or sB is null; e.g. x anbieter="AB" y, searched with anbieter=" and a quote, gives
	 * AB.
	 */
	private String findeString(String sB,String suchA, String suchB)
	{
		String treffer = null ;
		if(sB==null)
			return(treffer); 
		int von = sB.indexOf(suchA);
		if (von!=-1)
		{
			von = sB.indexOf(suchA,von);
			int bis = sB.indexOf(suchB,von+suchA.length());
			if (bis!=-1)
				treffer = sB.substring(von+suchA.length(),bis);
		}
		return(treffer);
	}

	/**
	 * Null input gives null, and a null result from Base64.decode also gives null, which
	 * untersuche treats as no hit.
	 */
	private String konvert(String s,boolean decode)
	{
		String anhangInhalt = null;
		if (s==null)
			return(anhangInhalt); 

		if(decode)
		{
			byte[] b = Base64.decode(s) ;
			if(b!=null)
				anhangInhalt = new String(b, StandardCharsets.ISO_8859_1);
		}
		else
			anhangInhalt = new String(Base64.encode(s.getBytes(StandardCharsets.ISO_8859_1)));

		return(anhangInhalt);
	}

	/**
	 * Writes the result only when it is non-null, and closes do.bat in either case.
	 */
	private void konvert1(String s,boolean decode)
	{
		String anhangInhalt = konvert(s,decode) ;
		if(anhangInhalt!=null)
		{
			prot.write(anhangInhalt); 
		}
		prot.close();
	}

}
