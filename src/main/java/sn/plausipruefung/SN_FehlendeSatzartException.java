/*
 * Adds no behaviour of its own: it inherits the file-name prefix in toString and exception number
 * 2, and the one-argument form passes no group.
 */
package sn.plausipruefung;

public class SN_FehlendeSatzartException extends SN_DatensatzDateiException
{
	public static final String cvsId = "$Id: SN_FehlendeSatzartException.java,v 1.1 1999/08/24 15:27:05 autor1 Exp $";

	public SN_FehlendeSatzartException(String fBesch, String grp)
	{
		super(fBesch, grp);
	}

	public SN_FehlendeSatzartException(String fBesch)
	{
		super(fBesch, null);
	}
}
