package gdv.utilities;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Diese Klasse liefert verschiedene Debugausgaben auf einen definierten Ausgabegeraet.
 * Die Klasse ist fuer die Programmentwicklung gedacht.
 * Ueber die statischen Methoden wird auf das globale Trace-Objekt zugegriffen,
 * das mit "setTrace(...)" ersetzt werden kann.
 * Die Ausgabe wird ueber den Debuglevel gesteuert.
 */
public class Trace  
{

	/**
	 * Die Trace-Klasse mit der die statischen Trace-Methoden
	 * auf das eigentliche Trace-Objekt vererben.
	 */
	private static Trace trace = new Trace();

	//***********************************************************/
	/** Format fuer die Datumsausgabe. */
	private static DateFormat myDateFormat =
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Name der Standardlogdatei, wenn keine andere gesetzt worden ist. */
	private static final String DEFAULT_LOGFILE = "stderr";
	/** Name der Logdatei */
	private String myLogFile;
	/** Writer, der die Log-Meldungen ausgibt. */
	private Writer myLogWriter;
	/** Fehler-Suchlevel. */
	private int debugLevel = 0;
	/** Ausgabe ist geoeffnet. */
	private int open = 0;
	/**
	 * Das Datum mit ausgeben.
	 */
	private boolean addDate = true;
	/**
	 * Den Prozess-Thread mit ausgeben.
	 */
	private boolean addThread = true;

	/**
	 * Static, so setFlush on any instance changes the behaviour of all instances.
	 */
	private static boolean flush = false;

	//***********************************************************/
	/**
	 * Standardkonstruktor.
	 */
	public Trace() {}

	/**
	 * Konstruktor.
	 */
	public Trace(Trace pTrace) throws IOException
	{
		// Copies the settings and opens the same log target again. The old writer is flushed first
		// so its buffered output comes before the new writer's.
		debugLevel = pTrace.debugLevel;
		addDate = pTrace.addDate;
		addThread = pTrace.addThread;
		String logFile = pTrace.getLogFile();
		if (pTrace.myLogWriter != null)
		{
			pTrace.myLogWriter.flush();
		}
		setLogFile(logFile);
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 */
	public static void In(Object pObject, String pMethod)
	{
		// Every overload checks the level before building its array, so nothing is allocated while
		// tracing is off.
		if (trace.showMsg(pObject, pMethod, 2))
		{
			// A bare null picks the Object[] overload, so the line ends after "-> " with no
			// parameters.
			In(pObject, pMethod, null);
		}
	}
	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParm1 Methodenparameter.
	 */
	public static void In(Object pObject, String pMethod, Object pParm1)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			In(pObject, pMethod, new Object[] { pParm1 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParm1 Methodenparameter.
	 * @param pParm2 Methodenparameter.
	 */
	public static void In(
		Object pObject,
		String pMethod,
		Object pParm1,
		Object pParm2)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			In(pObject, pMethod, new Object[] { pParm1, pParm2 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParm1 Methodenparameter.
	 * @param pParm2 Methodenparameter.
	 * @param pParm3 Methodenparameter.
	 */
	public static void In(
		Object pObject,
		String pMethod,
		Object pParm1,
		Object pParm2,
		Object pParm3)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			In(pObject, pMethod, new Object[] { pParm1, pParm2, pParm3 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParm1 Methodenparameter.
	 * @param pParm2 Methodenparameter.
	 * @param pParm3 Methodenparameter.
	 * @param pParm4 Methodenparameter.
	 */
	public static void In(
		Object pObject,
		String pMethod,
		Object pParm1,
		Object pParm2,
		Object pParm3,
		Object pParm4)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			In(
				pObject,
				pMethod,
				new Object[] { pParm1, pParm2, pParm3, pParm4 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParm1 Methodenparameter.
	 * @param pParm2 Methodenparameter.
	 * @param pParm3 Methodenparameter.
	 * @param pParm4 Methodenparameter.
	 * @param pParm5 Methodenparameter.
	 */
	public static void In(
		Object pObject,
		String pMethod,
		Object pParm1,
		Object pParm2,
		Object pParm3,
		Object pParm4,
		Object pParm5)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			In(
				pObject,
				pMethod,
				new Object[] { pParm1, pParm2, pParm3, pParm4, pParm5 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pParms Methodenparameter.
	 */
	public static void In(Object pObject, String pMethod, Object[] pParms)
	{
		// INFO output needs debug level 2 or higher. With the default level 0 it is suppressed.
		if (trace.showMsg(pObject, pMethod, 2))
		{
			StringBuffer msg = new StringBuffer();
			createName(pObject, pMethod, msg);
			msg.append("-> ");
			createParms(pParms, msg);
			trace.write(msg.toString());
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject Name des Objekts, das die Meldung absendet.
	 * @param pMethod Name der Methode, die die Meldung absendet.
	 * @param pLevel Ausgebener Debuglevel.
	 */
	public static void Log(Object pObject, String pMethod, int pLevel)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			// A bare null picks the Object[] overload, so only the name part is written.
			Log(pObject, pMethod, pLevel, null);
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject Name des Objekts, das die Meldung absendet.
	 * @param pMethod Name der Methode, die die Meldung absendet.
	 * @param pLevel Ausgebener Debuglevel.
	 * @param pAttr1 Das erste Attribut (ein Objekt).
	 * Dieses Objekt wird mittels <i>ToString()</i> ausgegeben.
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object pAttr1)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			Log(pObject, pMethod, pLevel, new Object[] { pAttr1 });
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject Name des Objekts, das die Meldung absendet.
	 * @param pMethod Name der Methode, die die Meldung absendet.
	 * @param pLevel Ausgebener Debuglevel.
	 * @param pAttr1 Das erste Attribut (ein Objekt).
	 * Dieses Objekt wird mittels <i>ToString()</i> ausgegeben.
	 * @param pAttr2 Das zweite Attribut (ein Objekt).
	 * Dieses Objekt wird mittels <i>ToString()</i> ausgegeben.
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object pAttr1,
		Object pAttr2)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			Log(pObject, pMethod, pLevel, new Object[] { pAttr1, pAttr2 });
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject
	 * @param pMethod
	 * @param pLevel
	 * @param pAttr1
	 * @param pAttr2
	 * @param pAttr3
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object pAttr1,
		Object pAttr2,
		Object pAttr3)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			Log(
				pObject,
				pMethod,
				pLevel,
				new Object[] { pAttr1, pAttr2, pAttr3 });
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject
	 * @param pMethod
	 * @param pLevel
	 * @param pAttr1
	 * @param pAttr2
	 * @param pAttr3
	 * @param pAttr4
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object pAttr1,
		Object pAttr2,
		Object pAttr3,
		Object pAttr4)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			Log(
				pObject,
				pMethod,
				pLevel,
				new Object[] { pAttr1, pAttr2, pAttr3, pAttr4 });
		}
	}
	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject
	 * @param pMethod
	 * @param pLevel
	 * @param pAttr1
	 * @param pAttr2
	 * @param pAttr3
	 * @param pAttr4
	 * @param pAttr5
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object pAttr1,
		Object pAttr2,
		Object pAttr3,
		Object pAttr4,
		Object pAttr5)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			Log(
				pObject,
				pMethod,
				pLevel,
				new Object[] { pAttr1, pAttr2, pAttr3, pAttr4, pAttr5 });
		}
	}

	/**
	 * Protokolliert die uebergebenen Parameter auf dem mitgegebenen
	 * Debuglevel.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pLevel Debuglevel der Ausgabe.
	 * @param pAttr Methodenattribute.
	 */
	public static void Log(
		Object pObject,
		String pMethod,
		int pLevel,
		Object[] pAttr)
	{
		if (trace.showMsg(pObject, pMethod, pLevel))
		{
			StringBuffer msg = new StringBuffer();
			createName(pObject, pMethod, msg);
			createParms(pAttr, msg);
			trace.write(msg.toString());
		}
	}

	/**
	 * Kapselt den Debuglevel INFO. Diese Methode kann einfach innerhalb
	 * einer Methode mit return vor Rueckgabe des Ergebnisses aufgerufen
	 * werden.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 */
	public static void Out(Object pObject, String pMethod)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			Out(pObject, pMethod, new Object[] {
			});
		}
	}

	/**
	 * Kapselt den Debuglevel INFO. Diese Methode kann einfach innerhalb
	 * einer Methode mit return vor Rueckgabe des Ergebnisses aufgerufen
	 * werden.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pResult1 Methodenparameter.
	 */
	public static void Out(Object pObject, String pMethod, Object pResult1)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			Out(pObject, pMethod, new Object[] { pResult1 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO. Diese Methode kann einfach innerhalb
	 * einer Methode mit return vor Rueckgabe des Ergebnisses aufgerufen
	 * werden.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pResult1 Methodenparameter.
	 * @param pResult2 Methodenparameter.
	 */
	public static void Out(
		Object pObject,
		String pMethod,
		Object pResult1,
		Object pResult2)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			Out(pObject, pMethod, new Object[] { pResult1, pResult2 });
		}
	}

	/**
	 * Kapselt den Debuglevel INFO. Diese Methode kann einfach innerhalb
	 * einer Methode mit return vor Rueckgabe des Ergebnisses aufgerufen
	 * werden.
	 * @param pObject Referenz auf das aufrufende Objekt.
	 * @param pMethod Referenz auf die protokollierte Methode.
	 * @param pResult Rueckgabewert.
	 */
	public static void Out(Object pObject, String pMethod, Object[] pResult)
	{
		if (trace.showMsg(pObject, pMethod, 2))
		{
			StringBuffer msg = new StringBuffer();
			createName(pObject, pMethod, msg);
			msg.append("<- ");
			createParms(pResult, msg);
			trace.write(msg.toString());
		}
	}

	/**
	 * Schliesst die Ausgabedatei, falls eine geoeffnet ist.
	 * @throws IOException falls beim schliessen ein Fehler auftritt
	 */
	public synchronized void close() throws IOException
	{
		// Only file writers (open 2) are closed. Standard error and standard output stay open.
		Writer w = myLogWriter;
		myLogWriter = null;
		if (open == 2)
		{
			w.close();
		}
		// Setting open to 0 makes the next write reopen the target through setLogFile.
		open = 0;
	}

	/**
	 * Builds "name.method: ". A String object is used as the name itself, other objects give their
	 * class name, e.g. "Parser" and "run" give "Parser.run: ".
	 */
	private static void createName(Object pObject, String pMethod, StringBuffer sb)
	{
		if (pObject == null)
		{
			if (pMethod != null)
			{
				sb.append(pMethod);
			}
		}
		else
		{
			String t;
			if (pObject instanceof String)
			{
				t = pObject.toString();
			}
			else
			{
				t = pObject.getClass().getName();
			}
			if (pMethod == null)
			{
				sb.append(t);
			}
			else
			{
				sb.append(t);
				sb.append('.');
				sb.append(pMethod);
			}
		}
		sb.append(": ");
	}

	/**
	 * Parameters are separated by ", ", and null entries are written as "null".
	 */
	private static void createParms(Object[] pParms, StringBuffer sb)
	{
		if (pParms != null)
		{
			for (int i = 0; i < pParms.length; i++)
			{
				if (i > 0)
				{
					sb.append(", ");
				}
				Object o = pParms[i];
				if (o == null)
				{
					sb.append("null");
				}
				else
				{
					sb.append(o.toString());
				}
			}
		}
	}

	/**
	 * Liefert zurueck, ob das aktuelle Datum ausgegeben wird.
	 * @return ob das aktuelle Datum ausgegeben wird.
	 */
	public boolean getAddDate()
	{
		return addDate;
	}

	/**
	 * Liefert zurueck, ob der Name des Prozessfadens ausgegeben wird.
	 * @return ob der Name des Prozessfadens ausgegeben wird.
	 */
	public boolean getAddThread()
	{
		return addThread;
	}

	/**
	 * Liefert den Debuglevel zurueck.
	 * @return Debuglevel.
	 */
	public int getDebugLevel()
	{
		return debugLevel;
	}
	/**
	 * Gibt eine Referenz auf den Flag-Zustand zurueck
	 * @return Referenz auf den Flag-Zustand.
	 */
	public boolean getFlush()
	{
		return flush;
	}

	/**
	 * Liefert den Namen der Logdatei zurueck.
	 * @return Name der Logdatei, oder "stderr" falls die Standardausgabe
	 * als Ausgabe gesetzt ist.
	 */
	public synchronized String getLogFile()
	{
		// Without an explicit file the name is "stderr", which setLogFile opens as standard error.
		return myLogFile != null ? myLogFile : DEFAULT_LOGFILE;
	}

	/**
	 * Gibt eine Referenz auf das globale Trace-Objekt zurueck.
	 * @return Referenz auf das globale Trace-Objekt.
	 */
	public static Trace getTrace()
	{
		return trace;
	}
	/**
	 * Setzt zurueck, ob das Datum ausgegeben wird.
	 * @param addDate ob das Datum ausgegeben wird.
	 */
	public void setAddDate(boolean addDate)
	{
		this.addDate = addDate;
	}
	/**
	 * Setzt zurueck, ob der Name des Prozessfadens ausgegeben wird.
	 * @param addThread ob der Name des Prozessfadens gegeben wird.
	 */
	public void setAddThread(boolean addThread)
	{
		this.addThread = addThread;
	}
	/**
	 * Setzt den Debuglevel.
	 * @param l Debuglevel.
	 */
	public void setDebugLevel(int l)
	{
		debugLevel = l;
	}

	/**
	 * Setzt den Debuglevel.
	 * @param l Debuglevel.
	 */
	public static void setzeDebugLevel(int l)
	{
		trace.setDebugLevel(l);
	}

	/**
	 * Setzt die Flag, mit der erzwungen wird, dass die Logdatei nach
	 * jedem Schreiben gesichert wird.
	 * @param pFlush Flag die gesetzt wird, mit der erzwungen wird, dass
	 * die Log-Datei nach jede Sicherung gesichert wird.
	 */
	public void setFlush(boolean pFlush)
	{
		flush = pFlush;
	}

	/**
	 * Setzt den Namen der Logdatei.
	 * @param pFile Logdatei, "stderr" fuer Standardfehlerausgabe,
	 * "stdout" fuer Standardausgabe.
	 */
	public synchronized void setLogFile(String pFile)
	{
		try
		{
			close();
			// Names are compared case-insensitively. "STDERR" is stored as "stderr", while file
			// names keep their case.
			String pf = pFile.toLowerCase();
			if (pf.equals("stderr"))
			{
				myLogWriter = new OutputStreamWriter(System.err);
				myLogFile = pf;
				open = 1;
			}
			else if (pf.equals("stdout"))
			{
				myLogWriter = new OutputStreamWriter(System.out);
				myLogFile = pf;
				open = 1;
			}
			else
			{
				// Opened in append mode, so existing log content is kept.
				myLogWriter = new FileWriter(pFile, true);
				myLogFile = pFile;
				open = 2;
			}
		}
		catch (Exception e)
		{
			// On failure open stays 0, because close reset it, so the next write tries to open the
			// target again.
			e.printStackTrace(System.err);
		}
	}

	/**
	 * Setzt eine Referenz auf das globale Trace-Objekt.
	 * @param t Gibt an, welches globale Trace - Objekt gesetzt werden soll.
	 */
	public static void setTrace(Trace t)
	{
		// From now on all static methods use the new object. The previous one is not closed.
		trace = t;
	}
	/**
	 * Markiert, ob eine Meldung auszugeben ist.
	 * @param pObject
	 * @param pMethod
	 * @param pLevel
	 * @return <b>true</b>, falls eine Meldung auszugeben ist.
	 */
	public boolean showMsg(Object pObject, String pMethod, int pLevel)
	{
		// A message is shown when the configured level is at least the message level, e.g. level 3
		// shows levels 0 to 3.
		if (debugLevel >= pLevel)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Gibt die uebergebene Meldung aus.
	 * @param pMsg Die Ausgabemeldung.
	 */
	public synchronized void write(String pMsg)
	{
		try
		{
			// The target is opened lazily on the first write after construction or close.
			if (open == 0)
			{
				// Versuch, Ausgabewriter zu oeffnen
				setLogFile(getLogFile());
			}
			if (addDate)
			{
				myLogWriter.write(myDateFormat.format(new Date()));
				myLogWriter.write(", ");
			}
			if (addThread)
			{
				myLogWriter.write(Thread.currentThread().getName());
				myLogWriter.write(", ");
			}
			myLogWriter.write(pMsg);
			// Each message ends in CR LF regardless of platform.
			myLogWriter.write("\r\n");
			// Standard error and standard output are flushed after every message, as the
			// console streams did before; a file only when flush is set.
			if (flush || open == 1)
			{
				myLogWriter.flush();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}

}
