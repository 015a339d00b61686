// Stand-in for the Zentralruf service (which insurer covers a number plate), reached over raw TCP
// by sn.versichererdatenzugriff.SN_Versichererdatenzugriff. Per connection it reads the request
// document up to </Request>, looks plate, country, date of loss and request type (1 holder,
// 2 driver) up in a data file (conf/zentralruf/zentralruf.txt) and writes one reply document
// (ResponseCode 01 found with InsuranceCompanyId and ProcessingOfficeIdInDB, 03 not found,
// 02 unreadable request), then closes the connection.
// Start: ./run.sh zentralruf.ZentralrufServer <port> <data file>
package zentralruf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ZentralrufServer {

  public static void main(String[] args) throws IOException {
    ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
    System.out.println("Zentralruf stand-in on port " + server.getLocalPort() + ", data " + args[1]);
    bediene(server, Path.of(args[1]));
  }

  /** Answers the connections one after another until the server socket is closed. */
  public static void bediene(ServerSocket server, Path daten) {
    while (!server.isClosed()) {
      try (Socket s = server.accept()) {
        s.setSoTimeout(30000);
        s.getOutputStream().write(antwort(leseAnfrage(s.getInputStream()), daten));
      } catch (IOException e) {
        if (!server.isClosed()) System.out.println("Zentralruf stand-in: " + e);
      }
    }
  }

  // The client keeps its side open while it waits, so the request ends at </Request>.
  private static byte[] leseAnfrage(InputStream in) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    for (int c; (c = in.read()) >= 0; ) {
      b.write(c);
      if (c == '>' && b.toString(StandardCharsets.ISO_8859_1).endsWith("</Request>")) break;
    }
    return b.toByteArray();
  }

  // Data lines: plate as city-letters-number;country;valid from;valid to (dd.mm.yyyy);type;VU;GSt
  private static byte[] antwort(byte[] anfrage, Path daten) {
    String code, treffer = "";
    try {
      Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new ByteArrayInputStream(anfrage)); // the request's prolog names its encoding
      String kz = wert(d, "LicenceNumber"), datum = tag(wert(d, "DateOfLoss"));
      code = "03";
      for (String zeile : Files.readAllLines(daten, StandardCharsets.UTF_8)) {
        String[] f = zeile.split(";", -1), t = f[0].split("-", -1);
        if (f.length == 7 && t.length == 3 && String.format("%-4s%-2s%4s", t[0], t[1], t[2]).equals(kz)
            && f[1].equals(wert(d, "Country")) && f[4].equals(wert(d, "RequestType"))
            && tag(f[2]).compareTo(datum) <= 0 && datum.compareTo(tag(f[3])) <= 0) {
          code = "01";
          treffer = "<InsuranceCompanyId>" + f[5] + "</InsuranceCompanyId><ProcessingOfficeIdInDB>" + f[6]
              + "</ProcessingOfficeIdInDB>";
          break;
        }
      }
    } catch (Exception e) {
      code = "02";
      System.out.println("Zentralruf stand-in: " + e);
    }
    return ("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><Response><ResponseCode>" + code + "</ResponseCode>"
        + treffer + "</Response>").getBytes(StandardCharsets.ISO_8859_1);
  }

  private static String wert(Document d, String element) {
    return d.getElementsByTagName(element).item(0).getTextContent();
  }

  private static String tag(String ddmmyyyy) {
    return ddmmyyyy.substring(6, 10) + ddmmyyyy.substring(3, 5) + ddmmyyyy.substring(0, 2);
  }
}
