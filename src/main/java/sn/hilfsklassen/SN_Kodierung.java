package sn.hilfsklassen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;

/**
 * Ver- und Entschlüsselung von Nachrichten. Die Nutzdaten werden mit einem zufällig generierten AES-Schlüssel
 * verschlüsselt, der AES-Schlüssel wird mit einem öffentlichen RSA-Schlüssel kodiert. Für die Entschlüsselung muß das
 * Gegenstück (privater Schlüssel) benutzt werden.
 */
public class SN_Kodierung {

	/**
	 * Verschlüsselt eine Nachricht. Ein zufälliger AES-Schlüssel wird erzeugt und mit dem öffentlichen RSA-Schlüssel
	 * aus der Datei publicKeyDateiname verpackt. In die Datei archivname werden die Länge des verpackten Schlüssels,
	 * der verpackte Schlüssel und anschließend die AES-verschlüsselten Daten geschrieben. Bei headerLaenge ungleich 0
	 * wird an die Datei angehängt, sonst wird sie überschrieben.
	 * 
	 * @param archivname
	 * @param bytearray
	 * @param publicKeyDateiname
	 * @param headerLaenge
	 * @return 0 bei Erfolg, sonst ein Fehlercode (1 bis 9)
	 */
	public static int nachrichtVerschluesseln(String archivname, byte[] bytearray, String publicKeyDateiname,
			int headerLaenge) {
		int rc = 0;
		File tmpFile = new File(archivname);
		if (!tmpFile.exists() && headerLaenge != 0) {
			rc = 2;
		}

		try {
			KeyGenerator keygen = KeyGenerator.getInstance("AES");
			SecureRandom random = new SecureRandom();
			keygen.init(random);
			SecretKey key = keygen.generateKey();

			ObjectInputStream keyIn = new ObjectInputStream(new FileInputStream(publicKeyDateiname));
			Key publicKey;
			try {
				publicKey = (Key) keyIn.readObject();
			} finally {
				keyIn.close();
			}
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.WRAP_MODE, publicKey);
			byte[] wrappedKey = cipher.wrap(key);
			boolean app = true;
			if (headerLaenge == 0) {
				app = false;
			}
			DataOutputStream out = new DataOutputStream(new FileOutputStream(archivname, app));
			try {
			out.writeInt(wrappedKey.length);

			out.write(wrappedKey);

			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			int zahl = bytearray.length + (blockSize-(bytearray.length % blockSize));
			byte[] nachrichtVerschluesselt = new byte[zahl];
			for (int i = 0; i == 0 || i < bytearray.length; i+=blockSize){
				int anzahlSchreiben = bytearray.length - i;
				if (anzahlSchreiben > blockSize){				
					cipher.update(bytearray, i, blockSize, nachrichtVerschluesselt, i);
				}
				else {
					cipher.doFinal(bytearray, i, (bytearray.length - i), nachrichtVerschluesselt, i);
				}
			}
			out.write(nachrichtVerschluesselt);
			} finally {
				out.close();
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return 1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 2;
		} catch (IOException e) {
			e.printStackTrace();
			return 3;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return 4;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return 5;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return 6;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return 7;
		} catch (BadPaddingException e) {
			e.printStackTrace();
			return 8;
		} catch (ShortBufferException e) {
			e.printStackTrace();
			return 9;
		}
		return 0;
	} // end nachrichtVerschluesseln

	/**
	 * Entschlüsselt eine mit nachrichtVerschluesseln erzeugte Nachricht. Der Header wird unverändert übernommen, der
	 * AES-Schlüssel wird mit dem privaten RSA-Schlüssel ausgepackt und die restlichen Daten damit entschlüsselt.
	 * 
	 * @param nachrichtDateiname
	 * @param privateKeyDateiname
	 * @param headerLaenge
	 * @return Header und entschlüsselter Inhalt als Byte-Array, null falls keine verschlüsselten Daten vorhanden sind.
	 * @throws IOException
	 * @throws GeneralSecurityException
	 * @throws ClassNotFoundException
	 */
	public static byte[] nachrichtEntschluesseln(String nachrichtDateiname, String privateKeyDateiname, int headerLaenge)
			throws IOException, GeneralSecurityException, ClassNotFoundException {
		byte[] nachrichtEntschluesselt = null;
		DataInputStream in = new DataInputStream(new FileInputStream(nachrichtDateiname));
		try {

		byte[] header = new byte[headerLaenge];
		in.read(header);
		int length = in.readInt();
		long restLaenge = new File(nachrichtDateiname).length() - headerLaenge - 4;
		if (length < 0 || length > restLaenge) {
			in.close();
			throw new IOException("Ungueltige Schluessellaenge in " + nachrichtDateiname);
		}
		byte[] wrappedKey = new byte[length];
		in.read(wrappedKey, 0, length);

		ObjectInputStream keyIn = new ObjectInputStream(new FileInputStream(privateKeyDateiname));
		Key privateKey;
		try {
			privateKey = (Key) keyIn.readObject();
		} finally {
			keyIn.close();
		}
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.UNWRAP_MODE, privateKey);

		Key key = cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
		cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] buffer = new byte[cipher.getBlockSize()];
		byte[] bufferOld = new byte[cipher.getBlockSize()];
		int gelesen = -1;
		int gelesenAlt = -1;
		List <byte[]> alle = new Vector<byte[]> ();
		gelesenAlt = in.read(bufferOld);
		if (gelesenAlt > 0) {
			// der jeweils vorherige Block wird entschlüsselt, der letzte Block erst mit doFinal
			while((gelesen = in.read(buffer)) > 0){
				byte[] entschluesselt = cipher.update(bufferOld, 0, gelesenAlt);
				alle.add(entschluesselt);
				gelesenAlt = gelesen;
				byte[] tmp = bufferOld;
				bufferOld = buffer;
				buffer = tmp;
			}
			byte[] entschluesselt = cipher.doFinal(bufferOld, 0, gelesenAlt);
			alle.add(entschluesselt);
			List <Byte> alleNutzdaten = new Vector<Byte>();
			for(byte[] x : alle){
				for(byte y : x){
					alleNutzdaten.add(y);
				}
			}
			byte[] nachricht = new byte[alleNutzdaten.size()];
			int i = 0;
			for (Byte b : alleNutzdaten){
				nachricht[i] = b;
				i++;				
			}
			
			nachrichtEntschluesselt = new byte[header.length + nachricht.length]; 
			System.arraycopy(header, 0, nachrichtEntschluesselt, 0 , header.length);
			System.arraycopy(nachricht, 0, nachrichtEntschluesselt, header.length, nachricht.length);
		} else {
			System.out.println("Keine Nachricht zum Entschlüsseln gefunden");
		}
		return nachrichtEntschluesselt;
		} finally {
			in.close();
		}
	} // end nachrichtEntschluesseln

	/**
	 * Durchläuft rekursiv alle Dateien eines Pfades (Archiv), entschlüsselt sie mit dem privaten Schlüssel und
	 * verschlüsselt die Nutzdaten anschließend mit dem öffentlichen Schlüssel neu. Der Header bleibt unverschlüsselt.
	 * 
	 * @param archivPfad
	 * @param privateKeyDateiname
	 * @param publicKeyDateiname
	 * @param headerLaenge
	 * @return 0 bei Erfolg, sonst ein Fehlercode
	 */
	public static int archivRekursivVerarbeiten(String archivPfad, String privateKeyDateiname,
			String publicKeyDateiname, int headerLaenge) {
		File root = new File(archivPfad);
		File[] list = root.listFiles();
		int rc = 0;
		for (File f : list) {
			if (f.isDirectory()) {
				rc = archivRekursivVerarbeiten(f.getAbsolutePath(), privateKeyDateiname, publicKeyDateiname,
						headerLaenge);
				if (rc != 0) {
					return rc;
				}
			} else {
				try {
					byte[] original = nachrichtUnverschluesseltEinlesen(f.getAbsolutePath());
					byte[] nachrichtEntschluesselt = null;
					nachrichtEntschluesselt = nachrichtEntschluesseln(f.getAbsolutePath(), privateKeyDateiname, headerLaenge);
					if (nachrichtEntschluesselt.length > headerLaenge) {
						byte[] header = new byte[headerLaenge];
						byte[] nutzdaten = new byte[nachrichtEntschluesselt.length - headerLaenge];
						System.arraycopy(nachrichtEntschluesselt, 0, header, 0, headerLaenge);
						System.arraycopy(nachrichtEntschluesselt, headerLaenge, nutzdaten, 0, nutzdaten.length);
						DataOutputStream out = new DataOutputStream(new FileOutputStream(f.getAbsolutePath()));
						out.write(header);
						out.close();
						rc = nachrichtVerschluesseln(f.getAbsolutePath(), nutzdaten, publicKeyDateiname, headerLaenge);
						if (rc != 0) {
							// the file was already cut to its header: put the old content back
							out = new DataOutputStream(new FileOutputStream(f.getAbsolutePath()));
							out.write(original);
							out.close();
							return rc;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					rc = 1;
					return rc;
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					rc = 2;
					return rc;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					rc = 3;
					return rc;
				}
			}
		}
		return rc;
	} // end archivRekursivVerarbeiten

	/**
	 * Diese Methode verschlüsselt rekursiv alle enthaltenen Dateien eines Pfades (Archiv). Die Behandlung AES/RSA wird
	 * dabei delegiert. Die Nachrichten werden in Header und Daten zerlegt, damit nur die Daten verschlüsselt werden.
	 * 
	 * @param archivPfad
	 * @param publicKeyDateiname
	 * @param headerLaenge
	 * @return 0 bei Erfolg, sonst ein Fehlercode
	 */
	public static int archivRekursivVerschluesseln(String archivPfad, String publicKeyDateiname, int headerLaenge) {
		File root = new File(archivPfad);
		File[] list = root.listFiles();
		int rc = 0;
		for (File f : list) {
			if (f.isDirectory()) {
				rc = archivRekursivVerschluesseln(f.getAbsolutePath(), publicKeyDateiname, headerLaenge);
				if (rc != 0) {
					return rc;
				}
			} else {
				try {
					File nachricht = new File(f.getAbsolutePath());
					FileInputStream fin = new FileInputStream(nachricht);
					byte[] headerBytes = new byte[headerLaenge];
					byte[] nutzdatenBytes = new byte[((int) nachricht.length()-headerLaenge)];
					DataOutputStream out;
					try {
						fin.read(headerBytes, 0, headerLaenge);
						fin.read(nutzdatenBytes, 0, (int) nachricht.length()-headerLaenge);
						out = new DataOutputStream(new FileOutputStream(nachricht.getAbsolutePath()));
						out.write(headerBytes);
						out.close();
					} finally {
						fin.close();
					}
					rc = nachrichtVerschluesseln(nachricht.getAbsolutePath(), nutzdatenBytes, publicKeyDateiname, headerLaenge);
					if (rc != 0) {
						// the file was already cut to its header: put the old content back
						out = new DataOutputStream(new FileOutputStream(nachricht.getAbsolutePath()));
						out.write(headerBytes);
						out.write(nutzdatenBytes);
						out.close();
						return rc;
					}
				} catch (IOException e) {
					e.printStackTrace();
					rc = 3;
					return rc;
				}
			}
		}
		return rc;
	} // end archivRekursivVerschluesseln
	
	/**
	 * Beginnend mit dem Argument "archivPfad" werden rekursiv alle Nachrichten des Archivs entschlüsselt und
	 * unverschlüsselt zurückgeschrieben. Ein Rückgabewert ungleich Null weist auf einen Fehler hin.
	 * 
	 * @param archivPfad
	 *            Verzeichnis (System).
	 * @param privateKeyDateiname
	 *            Datei, die den privaten Schlüssel enthält.
	 * @param headerLaenge
	 * @return 0 bei Erfolg, sonst ein Fehlercode
	 */
	public static int archivRekursivEntschluesseln(String archivPfad, String privateKeyDateiname, int headerLaenge) {
		File root = new File(archivPfad);
		File[] list = root.listFiles();
		int rc = 0;
		for (File f : list) {
			if (f.isDirectory()) {
				rc = archivRekursivEntschluesseln(f.getAbsolutePath(), privateKeyDateiname, headerLaenge);
				if (rc != 0) {
					return rc;
				}
			} else {
				try {
					File nachricht = new File(f.getAbsolutePath());
					byte[] nachrichtEntschluesselt = null;
					nachrichtEntschluesselt = nachrichtEntschluesseln(nachricht.getAbsolutePath(), privateKeyDateiname, headerLaenge);
					DataOutputStream out = new DataOutputStream(new FileOutputStream(nachricht.getAbsolutePath()));
					out.write(nachrichtEntschluesselt);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					rc = 3;
					return rc;
				}
			}
		}
		return rc;
	} // end archivRekursivEntschluesseln	

	public static void main(String[] args) {
		String archivPfad =  "G:\\K\\KSN\\entwickler\\ksn_working_copy\\var\\daten\\Pruefen\\071\\";
		String dateiname = "m5_km_bz100000001_1000000001_100000000001.xml";
		String privateKeyDateiname = "G:\\K\\KSN\\entwickler\\ksn_working_copy\\local\\entw\\etc\\privatekey.dat"; 
		int headerLaenge = 0;
		try {
			byte[] ergebnis = nachrichtEntschluesseln(archivPfad + dateiname, privateKeyDateiname, headerLaenge);
			DataOutputStream out = new DataOutputStream(new FileOutputStream(archivPfad + "file_"+dateiname));
			out.write(ergebnis);
			out.close();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main2(String[] args) {
		String dateiname = "m5_fs_bz100000001_1000000001_100000000002_20170203110010_unverschl.xml";
		String dateiname2 = "m5_fs_bz100000001_1000000001_100000000002_20170203110010_neuverschl.xml";
		String archivPfad = "G:\\K\\KSN\\entwickler\\ksn_working_copy\\var\\daten\\Pruefen\\020\\";
		String privateKeyDateiname = "O:\\20160212071704\\keyaktuell\\privatekey.dat";
		String publicKeyDateiname = "G:\\LW_O\\20160212071704\\keyalt\\publickey.dat";
		int headerLaenge = 0;
		SN_Nachricht nachr;
		try {
			SN_Datei meineDatei = new SN_Datei(new File(archivPfad + dateiname));
			nachr = meineDatei.auslesen(0, meineDatei.gibLaenge());
			byte[] bytearray = nachr.gibInhalt(); 
			nachrichtVerschluesseln(archivPfad + dateiname2, bytearray, publicKeyDateiname, headerLaenge);
		} catch (SN_Exception e) {
			e.printStackTrace();
		}
	}

	public static byte[] nachrichtUnverschluesseltEinlesen(String nachrichtDateiname) throws IOException {
		File f = new File(nachrichtDateiname);
		// Create the byte array to hold the data
	    byte[] nachrichtInhalt = new byte[(int)f.length()];
	    // Read in the bytes
	    InputStream in = new FileInputStream(f);
	    in.read(nachrichtInhalt);
	    in.close();
		return nachrichtInhalt;
	}
	
} // end SN_Kodierung
