package sn.queueueberwachung;

import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;

import sn.fehlerbehandlung.SN_Fehlerbehandlung;
import sn.hilfsklassen.IniFile;

/**
 * Each run makes one pass over all configured queues. It checks queue depth against maxAnzahl and
 * each waiting message's age against maxAlter, and reports violations through SN_Fehlerbehandlung.
 */
public class SN_QueueUeberwachung extends Thread
{
	public static final int modulcode = 1; // Modulcode für Fehlerbehandlung
	/**
	 * 60,000 ms per minute, used to turn message age from milliseconds into minutes.
	 */
	private static final int multiplikator = (1000 * 60); // Umwandlung Minuten in Millisekunden

	private int wartezeit;
	private int maxAlter;
	private int maxAnzahl;
	private String[] queueNamen;
	private IniFile iniDatei;
	private int waechterNummer;

	private MQQueueManager qMgr;

	public SN_QueueUeberwachung( int wz, int mAlter, int mAnzahl, String[] queues,
	                             MQQueueManager manager, IniFile iniFile, int nr )
	{

		wartezeit = wz;
		maxAlter = mAlter;
		maxAnzahl = mAnzahl;
		qMgr = manager;
		queueNamen = queues;
		iniDatei = iniFile;
		waechterNummer = nr;
		System.out.println( "Wartezeit (Minuten)                  :  " + wartezeit );
		System.out.println( "Maximales Nachrichtenalter (Minuten) :  " + maxAlter );
		System.out.println( "Maximale Anzahl wartender Nachrichten:  " + maxAnzahl );
		System.out.println( "Betrachtete Queues:" );
		for ( int i = 0; i < queueNamen.length; i++ )
		{
			System.out.println( queueNamen[i] );
		}
		System.out.println( "" );
	}

	/**
	   In dieser Methode wird der Ablauf des Threads definiert.
	   Alle Warteschlangen die inspiziert werden sollen, werden hier durchlaufen.

	 */
	public void run()
	{
		boolean fehlerAufgetreten = false;

		if ( fehlerAufgetreten )
		{
			System.out.println( "" );
			fehlerAufgetreten = false;
		}

		for ( int i = 0; i < queueNamen.length; i++ )       //alle Queues
		{
			if ( !analysiereQueue( i ) )
			{
				fehlerAufgetreten = true;
			}
		}

	}

	/**
	   Organisiert und steuert die Analyse der Nachrichten in einer speziellen Warteschlange.

	   @param queueNummer Nummer der Warteschlange in der queueNamen-Liste

	   @return boolean   false, wenn bei dem Durchgehen der Queue ein Fehler aufgetreten ist. True, wenn alles ok ist.

	 */
	private synchronized boolean analysiereQueue( int queueNummer )
	{

		// Stops the MQ classes from writing their own exception log, so failures are reported only
		// through SN_Fehlerbehandlung.
		MQException.log = null; // Keine Fehlerprotokolle ueber MQException

		MQQueue queue; // Einzelne Warteschlange

		boolean keinFehler = true;

		// getCurrentDepth needs MQOO_INQUIRE, and the browse-next gets below need MQOO_BROWSE.
		int openOptionen = MQC.MQOO_BROWSE // Open the queue
		                   + MQC.MQOO_INPUT_AS_Q_DEF // to read the messages, and to browse the messages
		                   + MQC.MQOO_INQUIRE;          // warning! important!

		try
		{
			queue = qMgr.accessQueue( queueNamen[queueNummer], openOptionen, null, null, null );
		}
		catch ( Exception e )
		{
			SN_Fehlerbehandlung.behandleFehler( modulcode, 9999,
			                                    "Queue " + queueNamen[queueNummer]
			                                    + " liess sich nicht oeffnen",
			                                    iniDatei );
			return false;
		}

		MQMessage nachricht = new MQMessage(); // Einzelnachricht

		/* Optionen fuer das Lesen einer Nachricht */
		MQGetMessageOptions gmo
		        = new MQGetMessageOptions();
		// Browsing leaves the messages on the queue. Only the put time is needed, so a truncated
		// body is accepted.
		gmo.options
		        = MQC.MQGMO_ACCEPT_TRUNCATED_MSG // No exception if msg is too big for buffer
		          + MQC.MQGMO_BROWSE_NEXT; // must open with MQOO_BROWSE option
		gmo.matchOptions = MQC.MQMO_NONE; // No selection criteria


		try
		{
			// Depth is read once, so messages arriving later are not looked at in this run. If
			// messages leave the queue meanwhile, the browse fails and the outer catch reports it.
			int anzahlNachrichten = queue.getCurrentDepth();


			// Too many messages is reported, but the ages are still checked.
			if ( anzahlNachrichten > maxAnzahl )
			{
				System.out.println( "Zu Viele Nachrichten "
				                    + anzahlNachrichten + " > " + maxAnzahl );
				keinFehler = false;
				SN_Fehlerbehandlung.behandleFehler( modulcode, waechterNummer,
				                                    "Zu viele Nachrichten in Queue " + queueNamen[queueNummer],
				                                    iniDatei );
			}
			for ( int i = 0; i < anzahlNachrichten; i++ )
			{
				/* Naechste Nachricht der Queue ansehen (ohne sie zu entfernen) */
				try
				{
					queue.get( nachricht, gmo );
				}
				catch ( MQException ex ) // Warnungen (z.B. abgeschnittene Nachricht) werden ignoriert
				{
					// Completion code 1 is MQCC_WARNING, for example a truncated message; the
					// header is filled, so the message is still checked. Any other code goes to
					// the outer catch.
					if ( ex.completionCode != 1 )
					{
						throw ex;
					}
				}
				/* Zeit der Nachricht bestimmen */

				Calendar einstellCalendar = nachricht.putDateTime;
				// Offset 0 because queue managers record put times in UTC.
				einstellCalendar.setTimeZone( new SimpleTimeZone( 0,
				                                                  "ECT" ) );

				Date einstellZeit = nachricht.putDateTime.getTime();


				Date jetzt = new Date();
				// Integer division truncates, so 179,999 ms gives 2 minutes. Only ages strictly
				// above maxAlter count, and each such message is reported separately.
				long alter = jetzt.getTime() - einstellZeit.getTime();
				alter = alter / multiplikator;
				if ( alter > maxAlter )
				{
					System.out.println( queueNamen[queueNummer] + ": Nr.: "
					                    + i + " Zeit.: " + einstellZeit + " Alter:"
					                    + alter + " Minuten, zu alt" );

					keinFehler = false;

					SN_Fehlerbehandlung.behandleFehler( modulcode, waechterNummer,
					                                    "Nachrichten mit " + "Einstellzeit " + einstellZeit + " zu alt in Queue " + queueNamen[queueNummer],
					                                    iniDatei );
				}

			} // FOR ENDE
			queue.close();
			return keinFehler;
		}
		catch ( MQException e )
		{


			SN_Fehlerbehandlung.behandleFehler( modulcode, 9999,
			                                    "Queue " + queueNamen[queueNummer] + "  "
			                                    + e.toString(), iniDatei );
			try
			{
				queue.close();
			}
			catch ( MQException ex )
			{
				SN_Fehlerbehandlung.behandleFehler( modulcode, 9999,
				                                    "Queue " + queueNamen[queueNummer] + "  "
				                                    + ex.toString(), iniDatei );
			}
			return false;

		}
	}
}
