/*
 * Reads queue statistics messages in PCF format from an MQ queue and writes one database row per
 * queue group found in them. The constructor loads the database and MQ settings from the
 * properties file and exits with code 1 when a required entry is empty. start() opens the JDBC
 * connection with autocommit off, then loops: connect to the queue manager, open the queue, get
 * one message, parse it, commit, disconnect. parseMessage() fills instance fields from the PCF
 * parameters and calls schreibeInDatenbank() whenever a gets-failed value is seen; that method
 * inserts the row and clears the per-queue fields. The loop ends with a final commit once no
 * message is available.
 */
package sn;

import com.ibm.mq.MQEnvironment;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.MQConstants;
import com.ibm.mq.headers.pcf.MQCFGR;
import com.ibm.mq.headers.pcf.MQCFH;
import com.ibm.mq.headers.pcf.MQCFIL;
import com.ibm.mq.headers.pcf.MQCFIL64;
import com.ibm.mq.headers.pcf.PCFParameter;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;

import sn.hilfsklassen.MQStatistikProperties;
import sn.hilfsklassen.PwVerschluesselung;
import sn.mqshilfsklassen.SN_MQSManager;

public class SN_Statistikdatenausleser
{
	/**
	 * main replaces this name with its single argument and exits on any other argument count, so
	 * this default is never used for a run.
	 */
	public static final String PROPERTIESDATEI = "MQStatistikProperties.prop";

    private String treiber       = "";
    private String urldb         = "";
    private String user          = "";
    private String password      = "";
    private String schema        = "";
    /**
     * Opened in start() with autocommit off, so all rows inserted while parsing one message are
     * committed together after that message.
     */
    private Connection connection = null;
    private String tabelle        = "";


    /**
     * Header values come from top-level parameters and are not cleared by resetVariablen, so they
     * apply to every queue group that follows in the same message.
     */
    private String qmgr       ="";
    private String startDate  = "";
    private String startTime  = "";
    private String endDate    = "";
    private String endTime    = "";
    private String qName      = "";
    /**
     * Per-queue values from one group: for list parameters, index 0 goes to the _np field and
     * index 1 to the _p field. They are reset after each insert.
     */
    private long avgqTime_np  = 0;
    private long avgqTime_p   = 0;
    private int puts_np       = 0;
    private int puts_p        = 0;
    private int putsFailed    = 0;
    private int put1s_np      = 0;
    private int put1s_p       = 0;
    private int put1sFailed   = 0;
    private long putBytes_np  = 0;
    private long putBytes_p   = 0;
    private int gets_np       = 0;
    private int gets_p        = 0;
    private int getsFailed    = 0;
    private long getBytes_np = 0;
    private long getBytes_p  = 0;

    /**
     * Set once by the constructor and read when start() opens the queue on each loop pass.
     */
    private static String queueName = "";
    
    private String server   = "";
    private String qMgrName = "";
    /**
     * Stays -1 when the port property is empty; MQEnvironment.port then keeps its default.
     */
    private int qMgrPort    = -1;
    private String channel  = "";
    private String id       = "";
    
    /**
     * Each flag holds only "J" or "N"; with "N", schreibeInDatenbank skips queues whose names
     * start with SYSTEM. or AMQ. respectively.
     */
    private String systemqueues = "";
    private String amqqueues = "";
    
    /**
     * Replaced on every loop pass in start(); programmAbbruch closes whichever instance is
     * current.
     */
    private static MQQueueManager qMgr = null;
    private MQMessage nachricht        = null;
    private MQQueue queue              = null;
    
    /**
     * zaehlerMQ counts messages handed to the parser; zaehlerDB counts insert attempts. Both are
     * printed at normal end and on abort.
     */
    private int zaehlerMQ              = 0;
    private int zaehlerDB              = 0;

    
    public SN_Statistikdatenausleser(String properties)
    {
		// Must run before any getter, since the getters read from this file.
		MQStatistikProperties.setPropertiesFile(properties);
		
        treiber   = MQStatistikProperties.getDriver();
        urldb     = MQStatistikProperties.getDataBaseUrl();
        user      = MQStatistikProperties.getUser();
		String pw = MQStatistikProperties.getPassword();
		PwVerschluesselung pwv = new PwVerschluesselung();
		// The stored value is decrypted first, so the emptiness check below applies to the
		// decrypted password.
		password = pwv.entschluesseln(pw);
        schema    = MQStatistikProperties.getSchema();
        tabelle   = MQStatistikProperties.getTabelle();
        if ((treiber.isEmpty()) || (urldb.isEmpty()) || (user.isEmpty()) || (password.isEmpty()) || (schema.isEmpty()) || (tabelle.isEmpty()))
		{
        	System.out.println("\nProperties-Eintrag DB-Zugrif fehlt/fehlerhaft!");
        	System.out.println("\nDas Programm wird abgebrochen.");
        	System.exit(1);
		} 	
        

		queueName = MQStatistikProperties.getQueueName();
		
        
        server    = MQStatistikProperties.getServer();
        qMgrName  = MQStatistikProperties.getQMgrName();
        channel   = MQStatistikProperties.getChannel();
        id        = MQStatistikProperties.getId();
        
        // toUpperCase lets "j" count as "J"; any other value, including empty, becomes "N".
        systemqueues = MQStatistikProperties.getSystemQueues().toUpperCase();
        if (!systemqueues.equals("J")) 
        { systemqueues="N"; }
        amqqueues = MQStatistikProperties.getAmqQueues().toUpperCase();
        if (!amqqueues.equals("J")) 
        { amqqueues="N"; }
        
        try
        {
        	// An empty port leaves qMgrPort at -1; a non-numeric one throws into the catch below,
        	// which exits.
        	String port = MQStatistikProperties.getPort();
        	if (!port.isEmpty())
        	{
        		qMgrPort  = Integer.parseInt(port);
        	}
        }
        catch (Exception e) 
        { 
        	System.out.println("\nProperties-Eintrag port nicht numerisch!");
        	System.out.println("\nDas Programm wird abgebrochen.");
        	System.exit(1);
        }
        // id and port are not checked here; only queue, queue manager, server and channel are
        // required.
        if ((queueName.isEmpty()) || (qMgrName.isEmpty()) || (server.isEmpty()) || (channel.isEmpty())) 
        { 
        	System.out.println("\nProperties-Eintrag MQ-Zugrif fehlt/fehlerhaft!");
        	System.out.println("\nDas Programm wird abgebrochen.");
        	System.exit(1);
        }
     }
     
    private void start()
    {
		// The MQEnvironment settings are static and must be set before the MQQueueManager
		// constructor runs, because it reads them for the client connection.
		MQEnvironment.hostname = server;
		if (qMgrPort != -1)
		{
			MQEnvironment.port = qMgrPort;
		}
		MQEnvironment.channel = channel;
		MQEnvironment.userID  = id;

		
		MQEnvironment.disableTracing();

		MQException.log = null;
    	
        try
        {
            // Loading the driver class lets DriverManager find it for the URL on the next line.
            Class.forName(treiber);
            connection = DriverManager.getConnection(urldb, user, password);
            connection.setAutoCommit(false);
            Statement statement = connection.createStatement();
            // Makes unqualified table names, such as tabelle in the insert, resolve in the
            // configured schema.
            String sql = "ALTER SESSION SET CURRENT_SCHEMA = " + schema;
            statement.executeUpdate(sql);
            statement.close();
        }
       
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(1);
        } 
        
        
        // One pass handles exactly one message. It reconnects to the queue manager each time and
        // leaves the loop only through the no-message case or an abort.
        while (true)
        {
	        try
	        {
	            qMgr = new MQQueueManager(qMgrName);
	        }
	
	        catch (Exception e)
	        {
	            System.out.println("PROGRAMMABBRUCH - Die Verbindung zum Queuemanager " 
	            		           + qMgrName + " liess sich nicht erzeugen!");
	            // programmAbbruch calls System.exit, so execution never continues with a null
	            // qMgr.
	            programmAbbruch(null);
	        }
	
	        try
	        {
	            // input as queue default + fail if quiescing
	            int openOptionen = 8193;
	            queue = qMgr.accessQueue(queueName, openOptionen, null, null, null);
	        }
	
	        catch (Exception e)
	        {
	            System.out.println("PROGRAMMABBRUCH - Die Verbindung zur Queue " + queueName
	            		            + " liess sich nicht erzeugen!");
	            programmAbbruch(null);
	        }
	        
	        
	        // A fresh message object on each pass keeps data from the previous get out of this
	        // one.
	        nachricht = new MQMessage();
	        int rc = 0;
	        rc = liesNachricht();
	        // With no message left, the pending inserts are committed and the loop ends. The queue
	        // manager is then closed after the loop.
	        if (rc == 4)
	        {
	        	try
	        	{
	        		connection.commit();
	        		break;
	        	}
	            catch (SQLException e)
	            {
	                System.out.println("PROGRAMMABBRUCH - Fehler beim abschliessendem Commit!");
	                programmAbbruch(e);
	            }
	        }
	        if (rc != 0)
	        {
	            System.out.println("PROGRAMMABBRUCH - Fehler beim Auslesen der Nachricht, RC = " + rc);
	            programmAbbruch(null);
	            break;
	        }
	
	        try
	        {
	            // Counted before parsing, so a message that fails to parse still appears in the
	            // total.
	            zaehlerMQ++;
	            parseMessage();
	        }
	        
	        catch (Exception ex)
	        {
	            System.out.println("PROGRAMMABBRUCH - Fehler beim Parsen der Nachricht!");
	            programmAbbruch(ex);
	            break;
	        }
	        
	        try
	        {	
	            // Commits every row inserted for this message in one transaction.
	            connection.commit();
	        }
	        
	        catch (SQLException e)
	        {
	            System.out.println("PROGRAMMABBRUCH - Fehler beim Commit nach einer verarbeiteten Nachricht!");
	            e.printStackTrace();
	            programmAbbruch(e);
	        }
	        
	        // Disconnects at the end of each pass; the next pass builds a new connection and
	        // reopens the queue.
	        SN_MQSManager.schliesseQMgr(qMgr, true);
        }
        
        // Closes the connection that was open when the no-message case broke out of the loop.
        SN_MQSManager.schliesseQMgr(qMgr, true);
        
        try
        {
        	connection.close();
        }
		catch (SQLException e) 
		{
			System.out.println("PROGRAMMABBRUCH: Connection liess sich nicht schließeen!");
			e.printStackTrace();
			System.exit(1);
		}
        
        System.out.println("Anzahl gelesener Statistiknachrichten: "+ zaehlerMQ);
        System.out.println("Anzahl geschriebener Datensaetze     : "+ zaehlerDB);
       
        return;
    }

    // returns 0 on success, 4 if no message is available, otherwise the MQ reason code
    public int liesNachricht() 
    {
        
        int rc = 0;
        // The get options are a fixed combined value. A get that finds no message yields
        // MQRC_NO_MSG_AVAILABLE, which is mapped to 4 below.
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        gmo.options = 450562;
        
        try 
        {
            // Reads into nachricht. Only MQException is caught, so other exceptions reach the
            // caller.
            queue.get(nachricht, gmo);
        }

        catch (MQException e)
        {
            // 2033 = no message available
            if (e.reasonCode == MQConstants.MQRC_NO_MSG_AVAILABLE)
            {
            	rc = 4;
            }
            else
            {
                rc = e.reasonCode;
            }      
        }
        
        return rc;
    }

    private void parseMessage() throws Exception 
    {
        // Reading the header advances the message read position, so the parameters that follow
        // must be read in order with nextParameter.
        MQCFH cfh = new MQCFH(nachricht);
        // Loops over the top-level parameter count from the header; group members are walked
        // through their own enumeration instead.
        for (int i=0;i<cfh.getParameterCount();i++)
        {
            PCFParameter p = PCFParameter.nextParameter(nachricht);
            // Each group holds the values for one queue. Top-level scalars are handled in the else
            // branch.
            if (p instanceof MQCFGR)
            {
                MQCFGR g = (MQCFGR) p;
                Enumeration<?> e = g.getParameters();
                while (e.hasMoreElements()) 
                {
                p = (PCFParameter)e.nextElement(); 
                switch (p.getParameter())
                    {
                        case 2016: // queue name
                            qName = p.getStringValue();
                            break;
                        case 703: // average queue time
                        	// The cast and the indexes assume a 64-bit integer list with at least
                        	// two entries; anything else throws and start() aborts.
                        	MQCFIL64 content = (MQCFIL64) p;
                            long[] values = content.getValues();    
                            avgqTime_np = values[0];
                            avgqTime_p = values[1];
                            break;
                        case 735: // puts
                            MQCFIL cputs = (MQCFIL) p;
                            int[] pValues = cputs.getValues();
                            puts_np = pValues[0];
                            puts_p = pValues[1];
                            break;
                        case 734: // put1s
                            MQCFIL cputs2 = (MQCFIL) p;
                            int[] pValues2 = cputs2.getValues();
                            put1s_np = pValues2[0];
                            put1s_p = pValues2[1];
                            break;
                        case 754: // puts failed
                            // getValue is cast to Integer, so this parameter must be a single
                            // integer value.
                            putsFailed = (Integer) p.getValue();
                            break;
                        case 755: // put1s failed
                            put1sFailed = (Integer) p.getValue();
                            break;
                        case 722: // gets
                            MQCFIL cget = (MQCFIL) p;
                            int[] gValues = cget.getValues();
                            gets_np = gValues[0];
                            gets_p = gValues[1];
                            break;
                        case 725: // gets failed, last value of a queue group
                            getsFailed = (Integer) p.getValue();
                            // The row is written as soon as this parameter appears, using whatever
                            // per-queue fields have been set by then; the reset after the insert
                            // prepares for the next group.
                            schreibeInDatenbank();
                            break;
                        case 747: // get bytes
                        	MQCFIL64 cgb = (MQCFIL64) p;
                            long[] cgbval = cgb.getValues();
                            getBytes_np = cgbval[0];
                            getBytes_p  = cgbval[1];
                            break;
                        case 748: // put bytes
                        	MQCFIL64 cpb = (MQCFIL64) p;
                            long[] cpbval = cpb.getValues();
                            putBytes_np = cpbval[0];
                            putBytes_p = cpbval[1];
                            break;
                        default:
                            break;
                        }  
                    }
            }
            
            else
            {
                // Message-level values (queue manager name and interval bounds) are stored once
                // and reused for every group of this message.
                switch(p.getParameter())
                {
                    case 2015: // queue manager name
                        qmgr = p.getStringValue();
                        break;
                    case 2711: // start date
                        startDate = p.getStringValue();
                        break;
                    case 2712: // start time
                        startTime = p.getStringValue();
                        break;
                    case 2707: // end date
                        endDate = p.getStringValue();
                        break;
                    case 2708: // end time
                        endTime = p.getStringValue();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    private int schreibeInDatenbank() throws Exception 
    {
    	// Filtered queues are not counted in zaehlerDB, and their fields are not reset here.
    	if (systemqueues.equals("N") && qName.startsWith("SYSTEM."))
        {
    		return 0;
        }
    	if (amqqueues.equals("N") && qName.startsWith("AMQ."))
        {
    		return 0;
        }
    	
    	zaehlerDB++;
    	
    	// The 19 columns match placeholders and setter indexes 1 to 19 one to one; the table name
    	// comes from the properties.
    	String sql = "INSERT INTO " + tabelle + " (" + 
        		"QMGRNAME," +
        		"START_DATE," +
        		"END_DATE," +
        		"QNAME," +
        		"AVGQ_TIME_NP," +
        		"AVGQ_TIME_P," +
        		"PUTS_NP," +
        		"PUTS_P," +
        		"PUTS_FAILED," +
        		"PUT1S_NP," +
        		"PUT1S_P," +
        		"PUT1S_FAILED," +
        		"PUTBYTES_NP," +
        		"PUTBYTES_P," +
        		"GETS_NP," +
        		"GETS_P," +
        		"GETS_FAILED," +
        		"GETBYTES_NP," +
        		"GETBYTES_P) " +
        		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
       
        PreparedStatement pstmt = connection.prepareStatement(sql);
        
        // trim removes the blank padding that MQ names carry, for both the queue manager name and,
        // below, the queue name.
        pstmt.setString(1, qmgr.trim());
        
        // Year, month and day are read at fixed positions 0-4, 5-7 and 8-10, and hour, minute and
        // second at 0-2, 3-5 and 6-8; the separators in between are skipped. Shorter strings
        // throw.
        int yyyy = Integer.parseInt(startDate.substring(0, 4));
        int mm   = Integer.parseInt(startDate.substring(5, 7));
        // Calendar months are zero-based, so month text "03" becomes 2.
        mm--;
        int dd   = Integer.parseInt(startDate.substring(8, 10));
        int h    = Integer.parseInt(startTime.substring(0, 2));
        int m    = Integer.parseInt(startTime.substring(3, 5));
        int s    = Integer.parseInt(startTime.substring(6, 8));
        // Uses the default time zone. The millisecond field is cleared, since set() leaves it as
        // getInstance() filled it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(yyyy, mm, dd, h, m, s);
        Timestamp tst = new Timestamp(cal.getTimeInMillis() );
        pstmt.setTimestamp(2, tst);
        
        yyyy = Integer.parseInt(endDate.substring(0, 4));
        mm   = Integer.parseInt(endDate.substring(5, 7));
        mm--;
        dd   = Integer.parseInt(endDate.substring(8, 10));
        h    = Integer.parseInt(endTime.substring(0, 2));
        m    = Integer.parseInt(endTime.substring(3, 5));
        s    = Integer.parseInt(endTime.substring(6, 8));
        // Reuses the same Calendar, so the millisecond field is still 0 for the end timestamp.
        cal.set(yyyy, mm, dd, h, m, s);
        tst = new Timestamp(cal.getTimeInMillis() );
        pstmt.setTimestamp(3, tst);
        
        pstmt.setString(4, qName.trim());
        pstmt.setLong(5, avgqTime_np);
        pstmt.setLong(6, avgqTime_p);
        pstmt.setInt(7, puts_np);
        pstmt.setInt(8, puts_p);
        pstmt.setInt(9, putsFailed);
        pstmt.setInt(10, put1s_np);
        pstmt.setInt(11, put1s_p);
        pstmt.setInt(12, put1sFailed);
        pstmt.setLong(13, putBytes_np);
        pstmt.setLong(14, putBytes_p);
        pstmt.setInt(15, gets_np);
        pstmt.setInt(16, gets_p);
        pstmt.setInt(17, getsFailed);
        pstmt.setLong(18, getBytes_np);
        pstmt.setLong(19, getBytes_p);

        pstmt.executeUpdate();
        pstmt.close();
                                 
        // Clears only the per-queue fields; qmgr and the dates stay for later groups of the same
        // message.
        resetVariablen();
        // The caller ignores the return value; failures surface as exceptions instead.
        return 0;             
    }

    private void resetVariablen()
    {
        qName = "";
        avgqTime_np  = 0;
        avgqTime_p = 0;
        puts_np = 0;
        puts_p = 0;
        putsFailed = 0;
        put1s_np = 0;
        put1s_p = 0;
        put1sFailed = 0;
        putBytes_np = 0;
        putBytes_p = 0;
        gets_np = 0;
        gets_p = 0;
        getsFailed = 0;
        getBytes_np = 0;
        getBytes_p = 0;
    }

    /**
     * Prints the exception if there is one, closes the queue manager with false instead of true,
     * prints both counters and exits with code 1, so it never returns to the caller.
     */
    private void programmAbbruch(Exception e)
    {
        if (e != null) System.out.println(e);
        SN_MQSManager.schliesseQMgr(qMgr, false);
        System.out.println("Anzahl gelesener Statistiknachrichten: "+ zaehlerMQ);
        System.out.println("Anzahl geschriebener Datensaetze     : "+ zaehlerDB);
        System.exit(1);
    }

    public static void main(String[] args) 
    {  
    	String propertiesDatei = PROPERTIESDATEI;
    	
		// Exactly one argument, the properties file path, is accepted; any other count exits.
		if (args.length==1)
		{ 
			propertiesDatei = args[0]; 
		}
		else
		{
			System.out.println("PROGRAMMABBRUCH - Falsche Parameteranzahl ! ");
			System.exit(1);
		}
		
		try
        {
            // The existence check runs before the constructor, which would otherwise load settings
            // from a missing file.
            File properties = new File(propertiesDatei);
            if (!properties.exists())  
            { 
                System.out.println("PROGRAMMABBRUCH - Propertiesdatei existiert nicht! "+ propertiesDatei);
                System.exit(1);
            }
        }
		catch(Exception e)
        {
            System.out.println("\nEs ist ein Fehler aufgetreten:");
            System.out.println(e.toString());
            System.out.println("Das Programm wird abgebrochen.");
            System.exit(1);
        }
	    
        SN_Statistikdatenausleser sda = new SN_Statistikdatenausleser(propertiesDatei);
        sda.start();
    }
}
