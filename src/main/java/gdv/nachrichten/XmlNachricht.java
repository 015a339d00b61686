/*
 * Parses an XML message and turns it back into a GDV record stream. The constructor parses the
 * input without loading external entities or DTDs. It creates one container list per element child
 * of the document root, choosing the 2013 or 2003 class by release. toGdv writes the containers in
 * document order and then appends a trailer record holding the total record count the containers
 * report.
 */
package gdv.nachrichten;

import gdv.utilities.Trace;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sn.hilfsklassen.SN_Release;

public class XmlNachricht {

   private ArrayList containerListeVector = new ArrayList();
  private XmlSchema schema;
  private String release = "2000";
  private Hashtable satzartListeNameNr;
  private Document xmlDocument;

  public XmlNachricht(XmlSchema pSchema, InputSource pXmlInputSource, Hashtable pSatzartListeNameNr, String release) throws Exception {
    Trace.In(this, "XmlNachricht");
    DOMParser parser = new DOMParser();
    satzartListeNameNr = pSatzartListeNameNr;
    schema = pSchema;
    this.release = release;

    parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
    // keine externen Entitaeten oder DTDs nachladen
    parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    parser.parse(pXmlInputSource);
    xmlDocument = parser.getDocument();

    NodeList listeLogischeEinheiten = xmlDocument.getDocumentElement().getChildNodes();
    // Text, comment and other non-element children of the root are skipped, so only elements
    // become containers.
    for(int i = 0; i < listeLogischeEinheiten.getLength(); i++) {
       Node logischeEinheitNode = listeLogischeEinheiten.item(i);
       if(logischeEinheitNode.getNodeType() == Node.ELEMENT_NODE) {
        if(release.equals("2013")) {
          containerListeVector.add( new DatensatzContainerListe2013(logischeEinheitNode, schema, satzartListeNameNr,  release));
        } else {
          containerListeVector.add( new DatensatzContainerListe2003(logischeEinheitNode, schema, satzartListeNameNr,  release));
        }
      }
    }
    Trace.Out(this, "XmlNachricht");
  }

  public void toGdv(OutputStream pGdvOutputStream) {
    Trace.In(this,"toGdv");

    for(int i = 0; i < containerListeVector.size(); i++) {
      ((DatensatzContainerListe)containerListeVector.get(i)).toGdv(pGdvOutputStream);
    }
    addNachsatz(pGdvOutputStream);
    Trace.Out(this,"toGdv", pGdvOutputStream);
  }

  /**
   * The trailer is "4999", then the release's version number, then the record count zero-padded to
   * ten digits, a "1" and 238 spaces. For 37 records the count part is "0000000037". A count
   * longer than ten digits is neither padded nor cut.
   */
  private void addNachsatz(OutputStream gdvOutputStream) {
    Trace.In(this, "addNachsatz", "Anzahl S\u00e4tze: " + String.valueOf(getAnzahlDatensaetze()));
    String nachsatz = "4999" + SN_Release.getVersionsNummerNachsatz(release);
    String lenStr =  String.valueOf(getAnzahlDatensaetze());
    int len = 10-lenStr.length();
    for(int i=0;i<len;i++) { lenStr = "0" + lenStr; }
    nachsatz +=  lenStr;
    nachsatz +=  "1";
    for(int i = 0; i<238 ; i++) {
      nachsatz += " ";
    }
    try {
      // Encoded with the platform default charset. Write errors are printed and passed on.
      gdvOutputStream.write(nachsatz.getBytes());
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("Nachsatz konnte nicht geschrieben werden", e);
    }
    Trace.Out(this, "addNachsatz");
  }

  /**
   * Sums what each container reports, so the trailer is not counted in its own total.
   */
  private int getAnzahlDatensaetze() {
    int anzahlDatensaetze = 0;
    for(int i = 0; i < containerListeVector.size(); i++) {
      anzahlDatensaetze += ((DatensatzContainerListe)containerListeVector.get(i)).getAnzahlDatensaetze();
    }
    return anzahlDatensaetze;
  }

}
