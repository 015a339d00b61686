/*
 * Reads a whole GDV message from a stream into a sequence of record container lists and writes
 * them back out as one XML document. The constructor does all reading eagerly. Each container
 * consumes its records from the shared stream and reports the record type that follows, and the
 * loop goes on until that is "4999" or "!Ende!". toXml then lets each container add its content
 * under the root of a new document in the same order and serializes it with DOM Load and Save.
 */
package gdv.nachrichten;

import gdv.utilities.GdvUtilities;
import gdv.utilities.Trace;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public class GdvNachricht {

  private InputStream nachrichtInputStream;
  private ArrayList containerListeVector = new ArrayList();
  private Hashtable satzartListeNrName;
  private Hashtable satzartListeNameNr;
  private XmlSchema schema;
  private String release = "2000";

  public GdvNachricht(XmlSchema pSchema, InputStream pNachrichtInputStream, Hashtable pSatzartListeNrName, Hashtable pSatzartListeNameNr, String release) {
    Trace.In(this, "GdvNachricht", pSchema, pNachrichtInputStream, pSatzartListeNrName);
    nachrichtInputStream = pNachrichtInputStream;
    satzartListeNrName = pSatzartListeNrName;
    satzartListeNameNr = pSatzartListeNameNr;
    schema = pSchema;
    this.release = release;

    String naechsteSatzart = "";

    // The release picks the container class: "2013" selects the 2013 variant and every other value
    // the 2003 variant. Containers are created one after another because each picks up where the
    // previous one stopped reading.
    while(               (!naechsteSatzart.equals("4999")) && (!naechsteSatzart.equals("!Ende!"))     ) {
      DatensatzContainerListe eineDatensatzListe = null;
      if( release.equals("2013") ) { 
        eineDatensatzListe = 
          new DatensatzContainerListe2013(nachrichtInputStream, schema, satzartListeNrName, satzartListeNameNr, release); 
      }
      else                         { 
        eineDatensatzListe =
            new DatensatzContainerListe2003(nachrichtInputStream, schema, satzartListeNrName, satzartListeNameNr, release); 
      }
      containerListeVector.add(eineDatensatzListe);
      naechsteSatzart = eineDatensatzListe.getNaechsteSatzart();
    }
    Trace.Out(this, "GdvNachricht");
  }

  public void toXml(OutputStream pXmlOutputStream, String encoding) throws Exception {
    Trace.In(this, "toXml", pXmlOutputStream);

    Document xmlNachrichtDocument = GdvUtilities.createDocument(schema, release);
    Element rootElement = xmlNachrichtDocument.getDocumentElement();
    for(int i = 0; i < containerListeVector.size(); i++) {
      // Each container receives the document and the root and returns the document passed to the
      // next one.
      xmlNachrichtDocument = ((DatensatzContainerListe)containerListeVector.get(i)).toXml(xmlNachrichtDocument, rootElement);
    }
    DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
    DOMImplementationLS implLS = (DOMImplementationLS)registry.getDOMImplementation("LS");
    LSSerializer writer = implLS.createLSSerializer();
     LSOutput output = implLS.createLSOutput();
     if(encoding != null) {
       output.setEncoding(encoding);
     }
     output.setByteStream(pXmlOutputStream);

     // Only the root element is serialized. When encoding is null the serializer's default
     // encoding applies.
     writer.write(rootElement, output);


    Trace.Out(this, "toXml", pXmlOutputStream);
  }

}
