/*
 * Snapshots the regular files of one directory as SN_Datei objects in name order, for reading by
 * index and count. aufraeumen then calls loeschen with the archive path on each entry whose
 * istVersendet is true, and keeps only the unsent ones.
 */
package sn.transportclient;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import sn.hilfsklassen.SN_Datei;
import sn.hilfsklassen.SN_Exception;

public class SN_DateiListe
{
	private Vector dateiListe;
	private File verzeichnis;
	private String verzeichnisName;
	
	/**
	 * Fails before listing when the path is missing or is not a directory. Subdirectories are
	 * skipped, and names are sorted by String order, so uppercase names come before lowercase
	 * ones.
	 */
	public SN_DateiListe( String pfad ) throws SN_Exception
	{
		String[] dateiNamen;
		dateiListe = new Vector();
		verzeichnis = new File(pfad);
		verzeichnisName = pfad;
		
		if ( verzeichnis.exists() == false )
			throw new SN_Exception("Das Verzeichnis '" + pfad +"' existiert nicht!");

		if ( verzeichnis.isDirectory() == false )
			throw new SN_Exception("'" + pfad +"' ist kein Verzeichnis!");

		dateiNamen = verzeichnis.list();
		Arrays.sort(dateiNamen);
		
		for ( int i=0 ; i<dateiNamen.length ; ++i )
		{	
			File tmpDatei = new File( pfad + File.separator + dateiNamen[i] );
		
			if ( tmpDatei.isFile() == true )
			  dateiListe.addElement( new SN_Datei(tmpDatei) );
		}  
	}
  
	public void aufraeumen( String archivPfad )
	{
		int anzahlDateien = dateiListe.size();
		SN_Datei datei;
		Vector nichtVersendete = new Vector();

		for ( int i=0 ; i<anzahlDateien ; ++i )
		{
			datei = (SN_Datei)dateiListe.elementAt(i);
	  
			if ( datei.istVersendet() == false )
				nichtVersendete.addElement(datei);
			else
				datei.loeschen(archivPfad);
		}

		dateiListe = nichtVersendete;
	}
  
	/**
	 * Valid numbers run from 0 to groesse() minus one; any other number makes Vector.elementAt
	 * throw.
	 */
	public SN_Datei gibDatei(int nummer)
	{
		return (SN_Datei)dateiListe.elementAt(nummer);
	}
	
	public int groesse()
	{
		return dateiListe.size();
	}
}
