/*
 * Reports an error in the record definition file: toString puts the file name and, when a group is
 * set, that group in front of the inherited message text.
 */
package sn.plausipruefung;

public class SN_DatensatzDateiException extends SN_IniFileException
{
	public static final String cvsId = "$Id: SN_DatensatzDateiException.java,v 1.6 1999/08/24 15:26:14 autor1 Exp $";

	/**
	 * Static, so setzeDateiname changes the prefix for every instance and subclass at once.
	 */
	protected static String dateiName = "Datensatzdatei";

	public SN_DatensatzDateiException(String fBesch, String grp)
	{
		super(fBesch, grp);
	}

	public SN_DatensatzDateiException(String fBesch)
	{
		super(fBesch, null);
	}

	public String toString()
	{
		if (gruppe == null)
		{
			return(dateiName+ ":" + super.toString());
		}
		else
		{
			return(dateiName + "," + gruppe + ":" + super.toString());
		}
	}

	public static void setzeDateiname(String datensatz)
	{
		dateiName = datensatz;
	}

	public int gibExceptionNummer()
	{
		return 2;
	}

}
