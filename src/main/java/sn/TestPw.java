/*
 * Command-line front end to PwVerschluesselung: the first argument, compared case-insensitively,
 * picks E to decrypt or V to encrypt the second argument, and both input and result are printed.
 */
package sn;

import sn.hilfsklassen.PwVerschluesselung;

public class TestPw
{

	/**
	 * Ver- bzw. entschluesselt den uebergebenen Schluessel.
	 * 
	 * @param args
	 *            [E|V] [Schluessel]
	 */
	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: <E>ntschluesseln oder <V>erschluesseln>");
			System.out.println("        <Schluessel>");
			return;
		}
		else if (args.length == 2)
		{
			// Any first argument other than E or V prints nothing.
			if (args[0].toUpperCase().equals("E"))
			{

				PwVerschluesselung pwv = new PwVerschluesselung();
				String e = pwv.entschluesseln(args[1]);
				System.out.println("Entschluesselt: ");
				System.out.println(args[1] + "   >   " + e);
			}
			if (args[0].toUpperCase().equals("V"))
			{
				PwVerschluesselung pwv = new PwVerschluesselung();
				String v = pwv.verschluesseln(args[1]);
				System.out.println("Verschluesselt: ");
				System.out.println(args[1] + "   >   " + v);
			}
		}

	}

}
