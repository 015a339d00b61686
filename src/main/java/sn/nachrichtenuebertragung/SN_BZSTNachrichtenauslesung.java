package sn.nachrichtenuebertragung;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.PwVerschluesselung;
import sn.hilfsklassen.SN_Data_Bytearray;

/**
 * Dient zum Auslesen von Nachrichten aus dem outbox-Verzeichnis des BZST
 * (outbox ist enthalten im sftpDownloadDir)
 *
 */
public class SN_BZSTNachrichtenauslesung{
	/*
	 * Konstantendeklarationen
	 */
	private static final String STRICT_HOST_KEY_CHECKING= "StrictHostKeyChecking";
	private static final String CHANNEL_SFTP= "sftp";
	private static final String GDV= "GDV";
	private static final String BZST= "BZST";
	/*
	 * Variablendeklarationen
	 */
	private static Session session= null;
	private static ChannelSftp channelSftp= null;
	private static Channel channel= null;
	private static String ziel= "";
	private static String host= "";
	private static int port= 0;
	private static String user= "";
	private static String sftpKeystoreFile= "";
	private static String keystorePwd= "";
	private static String password= "";
	private static String sftpDownloadDir= "";
	private static JSch jsch= new JSch();
	private static String locked= "."+SN_GDVNachrichtenverarbeiter.getIpNummer().trim()+SN_GDVNachrichtenverarbeiter.getAppNr().trim(); //Extension, die hinzugefügt wird bei .xml-Dateien (Datei Lock)

	/**
	 * Auslesen einer Nachricht im outbox-Verzeichnis des BZST mittels SFTP Bibliothek
	 * die Datei wird vor dem Lesen durch Umbenennen (Extension locked) gesperrt
	 *
	 * @param 	nachricht	(OUT)	zurückgelieferte Nachricht
	 * @return	rc			(OUT)	Return-Code: 0		Ok
	 * 									-1			Verbindungs- oder Leseproblem
	 * 									4			keine Nachricht vorhanden, das Array wird auf Länge 0 gesetzt
	 */
	public static int liesNachricht(SN_Data_Bytearray nachricht,IniFile pIniDatei) {
		InputStream is = null;
		ByteArrayOutputStream buffer= new ByteArrayOutputStream();
		String fileNameLocked= null;
		String fileName= null;
		int rc= 0;
		if (!sessionIsconnected()){
			rc= erzeugeSession(pIniDatei);
			if (rc!=0){
				return rc;
			}
		}
	    try {
	    	Vector <ChannelSftp.LsEntry> files = null;
	    	files = channelSftp.ls("*.xml"+locked);
	    	if (files.size() == 0) {
	    		files = channelSftp.ls("*.xml");
	    	}
	    	boolean treffer= false;
	    	for(ChannelSftp.LsEntry file : files){
	            if(!file.getAttrs().isDir()){
	            	//hier wird eine .xml Datei gesucht, die nicht schon locked ist
	            	fileName = file.getFilename();
	            	if (!fileName.endsWith(".xml")){ //das ist dann eine .xml.locked-Datei, können wir direkt lesen !!
	            		fileNameLocked= file.getFilename();
	            		treffer= true;
	            		break;
	            	}
	            	fileNameLocked= file.getFilename()+locked;
	                try{
	                	channelSftp.rename(fileName, fileNameLocked);
	                	treffer= true;
	                }catch (Exception e){
	                	continue;
	                }
	            	break;
	            }
	     	}
	    	if (treffer){
	    		is = channelSftp.get(fileNameLocked);
	    		byte[] data = new byte[16384];
	            int nRead;
	            while ((nRead = is.read(data, 0, data.length)) != -1) {
	            	buffer.write(data, 0, nRead);
	            }
	            buffer.flush();
	    		nachricht.bytearray= buffer.toByteArray();
                String fileNameLang="";
                int index= fileName.indexOf(locked);
                if(index!= -1){
                    fileNameLang= fileName.substring(0, index);
                }
                else{
                    fileNameLang= fileName;
                }
                String fileNameKurz="";
                int io1= fileNameLang.indexOf(".xml");
                if(io1> 29){
                	String fileNameInklUUID = fileNameLang.substring(29,io1);
                	int io2= fileNameInklUUID.indexOf("_");
                	int laenge;
                	if(io2== -1) {
                		laenge= fileNameInklUUID.length();
                		if(laenge> 3 && laenge< 13){
                			fileNameKurz= fileNameInklUUID;
                		}
                	}
                	else { //es gibt einen "_":
                		if (io2> 3 && io2< 13) {
                			fileNameKurz= fileNameInklUUID.substring(0,io2);
                		}
                	}
                }
                nachricht.fileName= fileNameKurz;
                SN_GDVNachrichtenverarbeiter.fuelleApplicationIdDataPB(fileNameLang, nachricht);
	    	    is.close();
	    	    buffer.close();
	    		return 0;
	    	}
	    	else {
	    		nachricht.bytearray= new byte[0];
	    		nachricht.fileName= null;
	    		return 4;
	    	}
	    } catch (IOException e) {
	    	System.out.println("IOException beim Zugriff auf den Downloadordner des BZST");
	        return -1;
	    } catch (SftpException e) {
	    	System.out.println("SftpException beim Zugriff auf den Downloadordner des BZST");
	        return -1;
	    }catch (Exception e3) {
	    	System.out.println("Allgemeine Exception beim Zugriff auf den Downloadordner des BZST");
	        return -1;
	    } finally {
	    	if (is != null) {
	    		try {
	    			is.close();
	    		} catch (IOException e4) {
	    		}
	    	}
	    }
	}

	/**
	 * diese Methode löscht die *.xml.locked Datei, die sich im outbox-Verzeichnis des BZST befindet,
	 * und die dazugehörige csv-Datei.
	 *
	 * @return	rc			(OUT)	Return-Code: 0		Ok
	 * 									-1			keine oder mehrere gesperrte Dateien bzw. Löschproblem
	 */
	public static int loescheNachricht() {
	    try {
	    	Vector <ChannelSftp.LsEntry> files = null;
	    	files = channelSftp.ls("*"+locked);
	    	if ((files.size() > 1) || (files.size() == 0)){
	    		return -1;
	    	}else{
		    	for(ChannelSftp.LsEntry file : files){
		            String fileN= file.getFilename();
		                channelSftp.rm(fileN);
		                //nun noch die csv-Datei löschen:
		                String csvDatei= fileN;
		                csvDatei= csvDatei.replace(".xml", ".csv");
		                csvDatei= csvDatei.replace(locked, "");
					    try {
					    	channelSftp.rm(csvDatei);
					    }catch(Exception e1){
					    }
					    break; // es darf keine weitere .xml.locked-Datei geben !!
		        }
	    	}
	    }catch (SftpException e) {
            e.printStackTrace();
            return -1;
        }
	    return 0;
	}

	/**
	 * erstellt mit Hilfe von jsch eine SFTP Session und liest die Verbindungsdaten aus der INI Datei aus
	 * Wenn die Verbindungsdaten in der INI-Datei nicht vorhanden sind, wird -1 zurückgegeben
	 *
	 * @param iniDatei	-	Übergabe der INI Datei, aus der die folgenden Verbindungsdaten ausgelesen werden:
	 * 						SFTPHOST		z.B. sftp.example
     *						SFTPPort		z.B. 22
     *						SFTPPassword	z.B. geheim
     *						SFTPUser		z.B. bzst1
     *						SFTPDownloadDir	z.B. /home/bzst1/pub/outbox
	 * @return			Returncode: 0=ok, -1
	 */

	private static int erzeugeSession(IniFile iniDatei){
		schliesseSession();
		try{
	    	if (iniDatei== null){
	    		return -1;
	    	}
			host=iniDatei.getValue("SFTP","SFTPHOST");
			String porta= iniDatei.getValue("SFTP","SFTPPORT");
			if (porta.isEmpty()){
				port= 0;
			}
			else {
				port=Integer.parseInt(iniDatei.getValue("SFTP","SFTPPORT"));
			}
			ziel= iniDatei.getValue("SFTP","SFTPZIEL");
			if (ziel.trim().isEmpty()) {
				ziel=GDV;
			}
			if (ziel.equals(GDV)) { // nur für UserPasswort-Anmeldung beim GDV
				user=iniDatei.getValue("SFTP","SFTPUSER");
				String pw= iniDatei.getValue("SFTP","SFTPPASSWORD");
				PwVerschluesselung pwv= new PwVerschluesselung();
				password= pwv.entschluesseln(pw);
			}
			else { //Signaturanmeldung bei BZST
				user= iniDatei.getValue("DATEINAME", "BZSTNR");
				sftpKeystoreFile= iniDatei.getValue("KEYSTORE","SFTPKEYSTOREFILE"); //Keystore zur Anmeldung bei BZST:
				keystorePwd= iniDatei.getValue("KEYSTORE","KEYSTOREPWD");
				PwVerschluesselung pwv= new PwVerschluesselung();
				password= pwv.entschluesseln(keystorePwd);
			}
			sftpDownloadDir=iniDatei.getValue("SFTP","SFTPDOWNLOADDIR");
			if (host.isEmpty() || port==0 || user.isEmpty() || password.isEmpty() || sftpDownloadDir.isEmpty()) {
        		return -1;
        	}
        	if (ziel.equals(BZST) && sftpKeystoreFile.isEmpty()) {
        		return -1;
        	}
			if(ziel.equals(GDV)) {
				Properties hash=new Properties();
				hash.put(STRICT_HOST_KEY_CHECKING, "no");
				session=jsch.getSession(user, host);
				session.setConfig(hash);
				session.setPort(port);
				session.setPassword(password); //Session erzeugen
			    //sftp Verbindung für GDV:
				if (session.getTimeout()< 60000) {
					 session.setTimeout(60000);
					 System.out.println("Connection zur BZST: Timeout auf 1 Minute gesetzt");
				}
			    session.connect();
			    channel=(Channel)session.openChannel(CHANNEL_SFTP);
			    channel.connect();
			    channelSftp=(ChannelSftp)channel;
			    channelSftp.cd(sftpDownloadDir);
			}else { // Login-/Abholvorgang für BZST
				Properties hash=new Properties();
				hash.put(STRICT_HOST_KEY_CHECKING, "no");
			    jsch.addIdentity(sftpKeystoreFile,password); //Identifizierung mit Hilfe des Keystores
			    session=jsch.getSession(user, host);
			    session.setConfig(hash);
			    session.setPort(port);
			    //sftp Verbindung für BZST:
			    session.connect();
			    channel=(Channel)session.openChannel(CHANNEL_SFTP);
			    channel.connect();
			    channelSftp=(ChannelSftp)channel;
			    channelSftp.cd(sftpDownloadDir);
			}
		}
		catch (Exception e){
			e.printStackTrace();
			schliesseSession();
			return -1;
		}
		return 0;
	}

	/**
	 * beendet eine erzeugte SFTP Connection
	 *
	 */
	public static void schliesseSession(){
		if(session!=null  && session.isConnected()){
			session.disconnect();
		}
		if (channel!=null && channel.isConnected()){
			channel.disconnect();
		}
		if (channelSftp!=null && channelSftp.isConnected()){
			channelSftp.disconnect();
		}
	}

	/**
	 * Standard-Checkmethode, ob Verbindung noch besteht
	 * diese Methode wird vor jedem Auslesen einer Nachricht aufgerufen
	 *
	 * @return	true, wenn Session und Kanäle verbunden sind
	 */
	private static boolean sessionIsconnected(){
		if (session==null || channel==null || channelSftp==null){
			return false;
		}
		if (!session.isConnected()){
			return false;
		}
		if (!channel.isConnected() || channel.isClosed()){
			return false;
		}
		if (!channelSftp.isConnected() || channelSftp.isClosed()){
			return false;
		}
		return true;
	}

}
