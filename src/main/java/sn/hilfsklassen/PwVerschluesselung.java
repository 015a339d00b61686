/*
 * Turns a password into DES ciphertext written as a text of signed decimal byte values, and back.
 * verschluesseln encrypts the platform-default bytes of the password and renders each byte through
 * getValueStringFromBytes. entschluesseln parses such text with getBytesFromValueString, decrypts
 * it and rebuilds the characters. Every instance derives its key from the same fixed keyMaterial
 * constant, so text produced by one instance decrypts in another.
 */
package sn.hilfsklassen;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PwVerschluesselung
 {
  private final static String keyMaterial = "CHANGEME";
  private final static String keyAlgorithm = "DES";
  /**
   * Built once per instance from the constant's default-charset bytes.
   */
  private Key key = new SecretKeySpec(keyMaterial.getBytes(), keyAlgorithm); //Verschluesselungsschluessel

  /**Verschlüsseln des Passworts
  * @param password   Passwort
  * @return verschluesseltes Passwort
  */
  public String verschluesseln(String password)
   {
    byte[] verschluesselt = null;
    String encryptPwd = "";

    try
     {
      Cipher cipher = Cipher.getInstance("DES");
      cipher.init(Cipher.ENCRYPT_MODE, key);
      verschluesselt = cipher.doFinal(password.getBytes());
      encryptPwd = getValueStringFromBytes(verschluesselt);
     }
    catch (Exception e)
     {}

    // Any exception is swallowed, leaving the empty string as the result.
    return (encryptPwd);
   }
  //end of verschluesseln

  /**Liste der Bytes ausgeben
  * @param passwdBytes
  * @return Byte-Liste
  */
  private String getValueStringFromBytes(byte[] passwdBytes)
   {
    // Each byte is written in decimal with an explicit sign, so the sign also separates the
    // values: bytes 5 and -12 give "+5-12".
    String valueString = "";

    for(int j = 0; j < passwdBytes.length; j++)
     {
      String tmp = "";
      tmp = tmp + passwdBytes[j];
      if(tmp.charAt(0) != '-')
       tmp = "+" + tmp;
      valueString += tmp;
     }

    return (valueString);
   }
  //end of getValueStringFromBytes

  /**Passwort entschlüsseln
  * @param password
  * @return entschlüsseltes Passwort
  */
  public String entschluesseln(String password)
   {
    byte[] entschluesselt = null;
    String decryptPwd = "";

    // Only text that starts with a sign is treated as ciphertext. If decryption is skipped, fails
    // or yields nothing, the input is returned unchanged, so plain passwords pass through.
    if(password != null && password.length() > 0 && (password.charAt(0) == '+' || password.charAt(0) == '-'))
     try
      {
       Cipher cipher = Cipher.getInstance("DES");
       cipher.init(Cipher.DECRYPT_MODE, key);
       entschluesselt = cipher.doFinal(getBytesFromValueString(password));
       // Each decrypted byte becomes one char by direct cast, not by charset decoding.
       for(int j = 0; j < entschluesselt.length; j++)
        decryptPwd = decryptPwd + (char)entschluesselt[j];
      }
     catch (Exception e)
      {}
    if(decryptPwd.equals("") && password != null)
     decryptPwd = password;

    return (decryptPwd);
   }
  //end of entschluesseln

  /**Liste der Bytes zurückgeben
  * @param valueString  Byte-Liste als Text
  * @return Byte-Liste
  */
  private byte[] getBytesFromValueString(String valueString)
   {
    // The number of signs gives the byte count. Tracing "+5-12": the leading '+' only sets the
    // sign, '5' builds 5, the '-' stores 5 and switches to negative, '1' and '2' build 12, and the
    // step after the loop stores -12.
    int lng = 0;
    for(int n = 0; n < valueString.length(); n++)
     if(valueString.charAt(n) == '+' || valueString.charAt(n) == '-')
      lng++;
    byte[] toDecrypt = new byte[lng];
    int pos = 0;
    int get = 0;
    int vorzeichen = 1;

    for(int n = 0; n < valueString.length(); n++)
     {
      if(valueString.charAt(n) != '+' && valueString.charAt(n) != '-')
       {
        get = get * 10 + Character.getNumericValue(valueString.charAt(n));
       }
      else
       {
        if(n > 0)
         {
          get *= vorzeichen;
          toDecrypt[pos] = (byte)get;
          pos++;
         }
        if(valueString.charAt(n) == '-')
         vorzeichen = -1;
        else
         vorzeichen = 1;
        get = 0;
       }
     }
    // A trailing zero value is not written, which leaves that slot at the array's default 0.
    if(get > 0)
     {
      get *= vorzeichen;
      toDecrypt[pos] = (byte)get;
     }

    return (toDecrypt);
   }
  //end of getBytesFromValueString

 }
