/*
 * A checked exception whose only state is the message passed to Exception.
 */
package gdv.utilities;

public class NachrichtenException extends Exception 
{
	public NachrichtenException(String s)
	{
		super(s);
	}
}
