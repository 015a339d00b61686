/*
 * Holds the header block of a GDV message in either direction. Built from an XML node, it
 * translates every child of the schema's global Header definition into a fixed-width field and
 * concatenates them for toGdv. Built from a GDV stream, it peeks at the first records, decides
 * from their record types whether and where a header lies, and rebuilds a Header DOM element for
 * toXml. Both paths walk the same schema children in order and sum their position lengths for
 * getLength.
 */
package gdv.nachrichten;

import gdv.utilities.Translation;

import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

public class Header {

  /**
   * Throws IllegalArgumentException when the schema has no global Header element.
   */
  public Header(Node xmlNachrichtDokument, XmlSchema pSchema, String pRelease) {
    schema = pSchema;
    release = pRelease;
    Node headerElementDefinition = schema.getGlobalElementDefinition("Header");
    if(headerElementDefinition == null)  {
      throw new IllegalArgumentException("Keine Header-Definition in Schema vorhanden!");
    } else {
      ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(headerElementDefinition);
      headerLength = 0;
      this.headerString = "";
      while(it.hasNext()) {
        Node childElementDefinition = it.next();
        ElementType elementType = new ElementType(schema, childElementDefinition);
        headerLength = headerLength + elementType.getPositionLength();
        String xPathQuery = "";
        // For release "2013" on a Vorsatz node the Header element is searched anywhere in the
        // document; otherwise only as a direct child of the given node.
        if(xmlNachrichtDokument.getLocalName().equals("Vorsatz") && release.equals("2013") ) {
          xPathQuery = "//*[local-name()='Header']/*[local-name()='" + elementType.getElementName() + "']";
        } else {
          xPathQuery = "*[local-name()='Header']/*[local-name()='" + elementType.getElementName() + "']";
        }
        try {
          Node selectedNode = XPathAPI.selectSingleNode(xmlNachrichtDokument,  xPathQuery);
          String elementText;
          // A missing element, or one without a child node, is translated as empty text, so every
          // schema field still contributes to the string. An exception while selecting or
          // translating prints a trace and appends nothing for that field.
          if(selectedNode != null &&  selectedNode.getFirstChild() != null) {
            elementText = ((Text)selectedNode.getFirstChild()).getData();
          } else {
            elementText = "";
          }
          String gdvFeld = Translation.translateToGdv(elementText, elementType);
          this.headerString += gdvFeld;
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * The stream is only peeked at: 256 bytes for release "2013", 512 otherwise. The record type is
   * taken from the first four bytes of that block.
   */
  public Header(InputStream gdvNachrichtInputStream, XmlSchema pSchema, String pRelease) {
    schema = pSchema;
    release = pRelease;
    String satzart = null;
    int anzahl = 0;
    if(release.equals("2013")) { anzahl = 256; }
    else { anzahl = 512; }
    byte[] tmpBlock = new byte[anzahl];
    try {
      boolean markiert = gdvNachrichtInputStream.markSupported();
      if(markiert) { gdvNachrichtInputStream.mark(anzahl); }
      gdvNachrichtInputStream.read(tmpBlock, 0, anzahl);
      int skipped = -1;
      // The stream is rewound so the caller reads these records again. reset returns a
      // markable stream to its mark.
      if(markiert) {
        gdvNachrichtInputStream.reset();
      } else {
        skipped = (int)gdvNachrichtInputStream.skip(-anzahl);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
    
    satzart = new String(tmpBlock, 0, 4);
    // For "2013" the header sits in the first record when that record is "4001" or "4052". For
    // other releases, a leading "4052" puts it at offset 0. A leading "4001" moves the check to
    // the record starting at byte 256, which holds the header unless it is "4052", "4001" or
    // "4999". Whenever erzeugeHeaderNode is not reached, headerNode stays null.
    if(release.equals("2013")) {
      if(satzart.equals("4001") || satzart.equals("4052")) {
        erzeugeHeaderNode(tmpBlock, 0);
      } else {
        System.out.println("Nachricht hat keinen Header");
      }
    } else if(satzart.equals("4001")) {
      satzart = new String(tmpBlock, 256, 4);
      if( ! satzart.equals("4052") ) {
        if(satzart.equals("4001") || satzart.equals("4999")) {
          System.out.println("Nachricht hat keinen Header");
        } else {
          erzeugeHeaderNode(tmpBlock, 256);
        }
      } 
    }
    else if (satzart.equals("4052")) {  
      erzeugeHeaderNode(tmpBlock, 0);
    }
    else {
      System.out.println("Logische Einheit beginnt mit falscher Satzart");
    }      
  }


  /**
   * Parses a literal "<Header/>" to obtain a fresh document and appends one child per schema field
   * whose translated text is not empty. Fields are read as ISO-8859-1 one after another, starting
   * seven bytes past laengeVorsatz. With laengeVorsatz 256 and fields of width 3 and 5, the first
   * is read from byte 263 and the second from byte 266.
   */
  private void erzeugeHeaderNode(byte[] pTmpBlock512, int laengeVorsatz) {
    Node headerElementDefinition = schema.getGlobalElementDefinition("Header");
    if(headerElementDefinition != null) {
      Document headerDocument = null;
      try {
        DOMParser domParser = new DOMParser();
        domParser.parse(new InputSource(new StringReader("<Header/>")));
        headerDocument =  domParser.getDocument();
        headerNode = headerDocument.getDocumentElement();
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(headerElementDefinition);
      headerLength = 0;
      while(it.hasNext()) {
        Node childElementDefinition = it.next();
        ElementType elementType = new ElementType(schema, childElementDefinition);
        int elementLength = elementType.getPositionLength();
        String elementName = elementType.getElementName();
        String elementText = new String(pTmpBlock512, laengeVorsatz+4+3+headerLength, elementLength, java.nio.charset.StandardCharsets.ISO_8859_1);
        elementText = Translation.translateToXml(elementText, elementType);
        // Empty fields are left out of the XML but still advance the offset, so later fields stay
        // aligned.
        if(elementText != null && elementText.length() > 0) {
          Node newElement = headerDocument.createElement(elementName);
          Text newTextNode = headerDocument.createTextNode(elementText);
          newElement.appendChild(newTextNode);
          headerNode.appendChild(newElement);
        }
        headerLength += elementLength;
      }
    }
    else {
      System.out.println("Keine Header-Definition in Schema vorhanden!");
    }

    return;
  }


  public Node toXml() {
    return headerNode;
  }

  public String toGdv() {
      return this.headerString;
    }

  /**
   * Sum of the position lengths of all Header fields, set by whichever path built the object. It
   * stays 0 when the stream had no header.
   */
  public int getLength() {
    return headerLength;

  }

  private int headerLength = 0;
  private String headerString = "";
  private Node headerNode = null;
  private XmlSchema schema = null;
  private String release = null;
}
