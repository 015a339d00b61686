package sn.versichererdatenzugriff;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.InputSource;

import sn.hilfsklassen.IniFile;

/** Anbindung zum Versichererdatenzugriff
 *
 */
public class SN_Versichererdatenzugriff {

	/**
	 * Module code of the transport; it has the same value as SN_Zentralrufanbindung.modulcode.
	 */
	public static final int modulcode = 7;

	/**
	 * Return codes of stelleAnfrage; ok means the response has been parsed into the caller's
	 * parser.
	 */
	public static final int ok = 0;
	public static final int fehlerIni = 1;
	public static final int fehlerSocket = 3;
	public static final int fehlerTimeout = 4;
	public static final int fehlerSystem = 9999;

	/** Es wird eine Anfrage an den Versichererdatenzugriff gestellt.
     *
     */
	public static int stelleAnfrage(String anfrage, DOMParser parser, IniFile iniDatei) {

		String tmpIpAdresse1 = "";
		String tmpIpAdresse2 = "";
		InetAddress ipAdresse = null;
		String tmpPort = "";
		int port = 0;
		int timeout = 0;
		Socket socket = null;
		BufferedOutputStream sendeStream = null;
		BufferedInputStream empfangsStream = null;

		/**** IP-Adressen aus Ini-Datei lesen ****/
        tmpIpAdresse1 = iniDatei.getValue("VERSICHERERDATENZUGRIFF","IPADRESSE1");
        tmpIpAdresse2 = iniDatei.getValue("VERSICHERERDATENZUGRIFF","IPADRESSE2");
		// Either address alone is enough; only both empty is a configuration error.
		if(tmpIpAdresse1.length() == 0 && tmpIpAdresse2.length() == 0)
			return(fehlerIni);

		/**** Port aus Ini-Datei lesen ****/
        tmpPort = iniDatei.getValue("VERSICHERERDATENZUGRIFF","PORT");
		if(tmpPort.length() == 0)
			return(fehlerIni);

		try
		{
			// A non-numeric port counts as a configuration error, like a missing one.
			port = Integer.parseInt(tmpPort);
		}
		catch(Exception e)
		{
			return(fehlerIni);
		}

		/** Timeout (in Sekunden) aus der Ini-Datei lesen, falls nicht angegeben, Ini-Fehler **/
        String tmpTimeout = iniDatei.getValue("VERSICHERERDATENZUGRIFF","TIMEOUT");

        if(tmpTimeout.length() == 0)
			return(fehlerIni);

        try
        {
        	timeout = Integer.parseInt(tmpTimeout);
        }
        catch(Exception e)
        {
            return(fehlerIni);
        }

		// The ini value is in seconds and setSoTimeout expects milliseconds, e.g. 30 becomes
		// 30000; 0 disables the read timeout.
		timeout = timeout *1000;

		// Address 1 is always tried first; address 2 is used only if resolving or connecting to
		// address 1 throws.
		if(tmpIpAdresse1.length() != 0)
		{
			try
			{
				ipAdresse = InetAddress.getByName(tmpIpAdresse1);
				socket = new Socket(ipAdresse, port);
			}
			catch (Exception e)
			{
				// Falls 2. IP-Adresse nicht vorhanden/gesetzt, Verbindungsfehler zurückgeben
				if(tmpIpAdresse2.length() != 0)
				{
					// Falls 2. IP-Adresse gesetzt wurde erneut versuchen, verbindungsfehler war nicht terminal
					try
					{
						ipAdresse = InetAddress.getByName(tmpIpAdresse2);
						socket = new Socket(ipAdresse, port);
					}
					catch (Exception f)
					{
						return(fehlerSocket);
					}
				}
				else
				{
					return(fehlerSocket);
				}
			}
		}
		else
		{
			// Wenn nur 2. IP-Adresse gesetzt wurde
			if(tmpIpAdresse2.length() != 0)
			{
				// Verbindungsaufbau und/oder Verbindungsabruch
				try
				{
					ipAdresse = InetAddress.getByName(tmpIpAdresse2);
					socket = new Socket(ipAdresse, port);
				}
				catch (Exception f)
				{
					return(fehlerSocket);
				}
			}
			else
			{
				return(fehlerSocket);
			}

		}

		/** Timeout setzen **/
		try
		{
            // This limits each read while parsing the response, not the connect above.
            socket.setSoTimeout(timeout);
			sendeStream = null;
			empfangsStream = null;
		}
		catch(SocketException sex)
		{
			return(fehlerSocket);
		}

		/** Verbindung zum Versichererdatenzugriff aufbauen **/
		try
		{
			sendeStream = (new BufferedOutputStream(socket.getOutputStream()));
			empfangsStream = (new BufferedInputStream(socket.getInputStream()));

			/** XML-Ausgangsdokument an den Kfz-Versichererdatenzugriff senden **/
			sendeStream.write(anfrage.getBytes("ISO-8859-1"));
			// Without flush the request can stay in the buffer, and the parse below would wait for
			// a response until the timeout.
			sendeStream.flush();
		}
		catch(Exception ex)
		{
			/** Verbindungsabbruch bzw. nicht erreichbar **/
			try { socket.close(); } catch(Exception x) { }
			return(fehlerSocket);
		}

		try
		{
			// Features must be set before parse to take effect.
			parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);

			// Keine externen Entitaeten oder DTDs aus der Antwort nachladen
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// Reads the response straight from the socket; afterwards parser.getDocument() holds
			// the result for the caller.
			parser.parse(new InputSource(empfangsStream));
		}
		catch (Exception e)
		{
			// Timeout / Parser-Fehler werden als Timeout behandelt
			try { socket.close(); } catch(Exception x) { }
			return(fehlerTimeout);
		}

		/** Verbindung schliessen **/
		try
		{
			sendeStream.close();
			empfangsStream.close();
			socket.close();
		}
		catch(Exception ex)
		{
			return(fehlerSocket);
		}

		// ok is returned only after streams and socket were closed without error.
		return(ok);
	}

}
