package sn.nachrichtenuebertragung;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Enumeration;
import java.util.Properties;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sn.SN_GDVNachrichtenverarbeiter;
import sn.hilfsklassen.IniFile;
import sn.hilfsklassen.PwVerschluesselung;
import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.steuerung.SN_UtilKSA;
import sn.steuerung.SN_UtilKSA_TC;

/**
 * Dient zum Versenden von Nachrichten mittels SFTP Bibiothek
 *
 */
public class SN_BZSTNachrichtenversendung {
	/*
	 * Konstantendeklarationen
	 */
	private static final String STRICT_HOST_KEY_CHECKING= "StrictHostKeyChecking";
	private static final String CHANNEL_SFTP= "sftp";
	private static final String GDV= "GDV";
	private static final String BZST= "BZST";
	private static final String SHA256_RSA_PSS_ALGORYTHMUS = "SHA256WithRSA/PSS";
	private static final PSSParameterSpec SHA256_RSA_PSS_PARAMETER =
			new PSSParameterSpec("SHA-256",
						"MGF1",
						MGF1ParameterSpec.SHA256,
						32,
						1);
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
	private static String password= "";
	private static String sftpUploadDir= "";
	private static JSch jsch= new JSch();
	private static String sftpKeystoreFile= "";
	private static String keystoreFile= ""; //Keystore zum signieren von Nachrichten:
	private static String keystoreInstance= "";
	private static String keystorePwd= "";
	private static String signatureAlgorythm="";
	private static String alias= null;
	private static PrivateKey privateKey= null;
	private static X509Certificate cert= null;
	private static byte[] signedInfo= null;
	private static String locked= SN_GDVNachrichtenverarbeiter.getIpNummer()+SN_GDVNachrichtenverarbeiter.getAppNr()+"_"; //Extension, die hinzugefügt wird bei .xml-Dateien für locked (noch nicht freigegebene) Dateien

	public final static int modulcode= 9;

	/**
	 * Verschickt mittels der SFTP Bibliothek die Nachricht an das inbox-Verzeichnis des BZST
	 * die Methode signiert die Nachricht und legt die Signatur als .sig-Datei neben der Nachricht auf dem Server ab
	 * In der Methode erzeugeSession() werden der Keystore und die Signaturattribute geladen,
	 * welche später zur Signatur/Anmeldung benötigt werden
	 *
	 * @param 	nachricht	(IN)	Array mit zu verschickenden Daten
	 * @param	pnachrInfo	(IN)	Nachrichteninfo, liefert den Dateinamen
	 * @param	pIniDatei	(IN)	INI-Datei mit den Verbindungsdaten
	 * @param	aufruf		(IN)	bei 1 wird ein SFTP-Fehler mit 9 gemeldet
	 * @return						(OUT)	Return-Code: 0		Ok
	 *											7		Verbindungsproblem
	 *											8		Signatur- oder Versandproblem
	 *											9		Versandproblem bei aufruf 1
	 */
	public static int versendeNachricht(byte [] nachricht,SN_Nachrichteninfo pnachrInfo,IniFile pIniDatei,int aufruf) {
		int rueckgabewert= 0;
		String appIdData= pnachrInfo.getApplicationIdDataOnlyFilename();
		String pb= SN_UtilKSA_TC.KSA_DATEI_KENNUNG; // Default
		try {
			String containedPb= pnachrInfo.getContainedPb();
			if(containedPb!=null) {
				if(SN_UtilKSA_TC.FSA_DATEI_KENNUNG.equals(containedPb) || SN_UtilKSA_TC.FTC_DATEI_KENNUNG.equals(containedPb) || SN_UtilKSA_TC.CRS_DATEI_KENNUNG.equals(containedPb)) {
					pb= containedPb;
				}
			}
			if (containedPb== null || containedPb.trim().equals("")) {
				String s= SN_UtilKSA.getProduktBeschreibungAusNachricht(nachricht);
				if (s!=null && (s.trim().equals(SN_UtilKSA_TC.FSA_DATEI_KENNUNG) || s.trim().equals(SN_UtilKSA_TC.FTC_DATEI_KENNUNG) || s.trim().equals(SN_UtilKSA_TC.CRS_DATEI_KENNUNG))){
					pb= s;
				}
			}
		} catch (Exception e ) {
			// dann bleibt der Default
		}
		String fileName= SN_GDVNachrichtenverarbeiter.getFileNameBeginn(pb)+appIdData+".xml";
		String fileNameTmp= fileName+".tmp";

		if (!sessionIsconnected()){
			int rc= erzeugeSession(pIniDatei);
			if (rc!=0){
				return 7;
			}
		}
		String fileNameSig= fileName+".sig";
		String fileNameSigTmp= fileNameSig+".tmp";
		// sicherheitshalber erst mal löschen:
		try{ channelSftp.rm(fileName); }catch (Exception e){}
		try{ channelSftp.rm(fileNameTmp); }catch (Exception e){}
		try{ channelSftp.rm(fileNameSig); }catch (Exception e){}
		try{ channelSftp.rm(fileNameSigTmp); }catch (Exception e){}

		try {
			 Signature signature= Signature.getInstance(signatureAlgorythm);
			 if(SHA256_RSA_PSS_ALGORYTHMUS.equals(signatureAlgorythm)) {
				 signature.setParameter(SHA256_RSA_PSS_PARAMETER);
			 }
			 signature.initSign(privateKey);
			 signature.update(nachricht);
			 signedInfo= signature.sign();
			 // zuerst Tmp-Dateien schreiben, danach umbenennen
			 channelSftp.put(new ByteArrayInputStream(nachricht),fileNameTmp,ChannelSftp.OVERWRITE);
			 channelSftp.put(new ByteArrayInputStream(signedInfo),fileNameSigTmp,ChannelSftp.OVERWRITE);
			 channelSftp.rename(fileNameSigTmp,fileNameSig);
			 channelSftp.rename(fileNameTmp,fileName);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		    return 8;
		}
		catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return 8;
		}
		catch (InvalidKeyException e) {
			e.printStackTrace();
		    return 8;
		}
		catch (SignatureException e) {
			e.printStackTrace();
		    return 8;
		}
		catch (SftpException e) {
			if (aufruf== 1){
				return 9;
			}else{
				e.printStackTrace();
			    return 8;
			}
		}
		return rueckgabewert;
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
     *						SFTPUploadDir	z.B. home/bzst1/pub/inbox
	 * @return			Returncode: 0=ok, -1
	 */
	private static int erzeugeSession(IniFile iniDatei){
		schliesseSession();
		try{
			if (iniDatei== null){
	    		return -1;
	    	}
			host= iniDatei.getValue("SFTP","SFTPHOST");
			String porta= iniDatei.getValue("SFTP","SFTPPORT");
			if (porta.isEmpty()){
				port= 0;
			}
			else {
				port= Integer.parseInt(iniDatei.getValue("SFTP","SFTPPORT"));
			}
			ziel= iniDatei.getValue("SFTP","SFTPZIEL");
			if (ziel.trim().isEmpty()) {
				ziel= GDV;
			}
			String pw="";
			PwVerschluesselung pwv= new PwVerschluesselung();
			if (ziel.equals(GDV)) {
				user= iniDatei.getValue("SFTP","SFTPUSER");
				pw= iniDatei.getValue("SFTP","SFTPPASSWORD");
				password= pwv.entschluesseln(pw);
			}
			else { //Signaturanmeldung bei BZST
				user= iniDatei.getValue("DATEINAME", "BZSTNR");
				sftpKeystoreFile= iniDatei.getValue("KEYSTORE","SFTPKEYSTOREFILE"); //Keystore zur Anmeldung bei BZST:
			}
			sftpUploadDir= iniDatei.getValue("SFTP","SFTPUPLOADDIR");
			//Keystore zum Signieren von Nachrichten:
			keystoreFile= iniDatei.getValue("KEYSTORE","KEYSTOREFILE");
			keystoreInstance= iniDatei.getValue("KEYSTORE","KEYSTOREINSTANCE");
			pw= iniDatei.getValue("KEYSTORE","KEYSTOREPWD");
			keystorePwd= pwv.entschluesseln(pw);
			signatureAlgorythm= iniDatei.getValue("KEYSTORE","SIGNATUREALGORYTHM");
			if (SHA256_RSA_PSS_ALGORYTHMUS.equals(signatureAlgorythm)) {
				Security.addProvider(new BouncyCastleProvider());
			}
        	if (host.isEmpty() || port== 0 || user.isEmpty() || sftpUploadDir.isEmpty() || keystoreFile.isEmpty() ||
        		keystoreInstance.isEmpty() || keystorePwd.isEmpty() || signatureAlgorythm.isEmpty() ) {
        		return -1;
        	}
        	if (ziel.equals(BZST) && sftpKeystoreFile.isEmpty()) {
        		return -1;
        	}
        	if (ziel.equals(GDV) && password.isEmpty()){
        		return -1;
        	}
			if(ziel.equals(GDV)) {
				Properties hash= new Properties();
				hash.put(STRICT_HOST_KEY_CHECKING, "no");
				session= jsch.getSession(user, host);
				session.setConfig(hash);
				session.setPort(port);
				session.setPassword(password); //Session erzeugen
			    //sftp Verbindung für GDV:
			    session.connect();
			    channel= (Channel)session.openChannel(CHANNEL_SFTP);
			    channel.connect();
			    channelSftp= (ChannelSftp)channel;
			    channelSftp.cd(sftpUploadDir);
			}else { // Anmeldung bei BZST
				Properties hash= new Properties();
				hash.put(STRICT_HOST_KEY_CHECKING, "no");
			    jsch.addIdentity(sftpKeystoreFile,keystorePwd); //Identifizierung mit Hilfe des Keystores
			    session= jsch.getSession(user, host);
			    session.setConfig(hash);
			    session.setPort(port);
			    //sftp Verbindung für BZST:
			    session.connect();
			    channel= (Channel)session.openChannel(CHANNEL_SFTP);
			    channel.connect();
			    channelSftp= (ChannelSftp)channel;
			    channelSftp.cd(sftpUploadDir);
			}
			KeyStore keystore= KeyStore.getInstance(keystoreInstance);
			char[] storePass= keystorePwd.toCharArray();
			// Keystore lesen
			FileInputStream fileInputStream= new FileInputStream(keystoreFile);
			try {
				keystore.load(fileInputStream, storePass);
			} finally {
				fileInputStream.close();
			}
			Enumeration<String> aliasesEnum= keystore.aliases();
			while (aliasesEnum.hasMoreElements()) {
				alias= aliasesEnum.nextElement();
				if (!keystore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
					continue;
				}
				KeyStore.ProtectionParameter keyPass= new KeyStore.PasswordProtection(storePass);
		        KeyStore.PrivateKeyEntry privKeyEntry= (KeyStore.PrivateKeyEntry) keystore.getEntry(alias, keyPass);
		        // Privaten Schlüssel bestimmen
		        privateKey= privKeyEntry.getPrivateKey();
		        cert= (X509Certificate) privKeyEntry.getCertificate();
			}
		}
		catch (Exception e){
			e.printStackTrace();
			schliesseSession();
			return -1;
		}
		if(privateKey== null) {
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
	 * Standard-Checkmethode
	 * diese Methode wird vor jedem Versenden einer Nachricht aufgerufen,
	 * um zu entscheiden, ob schon eine Connection besteht
	 *
	 * @return	true, wenn Session und Kanäle verbunden sind
	 */
	private static boolean sessionIsconnected(){
		if (session== null || channel== null || channelSftp== null){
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
