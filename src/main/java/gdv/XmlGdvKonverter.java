/*
 * Converts GDV data to XML and back under an XML schema. Each constructor with arguments finds the
 * schema either through the ini section "XML.<release>" or through the "schemaPath" entry of a
 * properties file. It loads the schema into XmlSchema and builds two lookup tables between Satzart
 * numbers and names. convertToXml and convertToGdv then pass the schema, those tables and the
 * release to GdvNachricht or XmlNachricht, which do the actual conversion. The no-argument
 * constructor sets up neither the schema nor the tables.
 */
package gdv;

import gdv.nachrichten.GdvNachricht;
import gdv.nachrichten.XmlNachricht;
import gdv.nachrichten.XmlSchema;
import gdv.utilities.Trace;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import sn.hilfsklassen.IniFile;

public class XmlGdvKonverter {

  private XmlSchema schema;
  private XmlNachricht xmlNachricht;
  private GdvNachricht gdvNachricht;
  /**
   * Maps each Satzart element name to its fixed Satzart number; filled only by createSatzartList.
   */
  private java.util.Hashtable satzartenListeNameNr;
  /**
   * Reverse of satzartenListeNameNr, mapping each Satzart number to the element name.
   */
  private java.util.Hashtable satzartenListeNrName;
  private String propertyFileName;
  private String schemaPath;
  private InputSource schemaInputSource;
  /**
   * Release string passed on to both message classes; constructors with a release argument replace
   * it.
   */
  private String release = "2000";
  
  public XmlGdvKonverter(){    
  }    
  
  public XmlGdvKonverter(IniFile paramFile, String release){
  	  this.release = release;
  	  String schemaFileName = paramFile.getValue("XML."+release, "SCHEMANAME");
      schemaPath = paramFile.getValue("XML."+release, "SCHEMAPATH");
  	  // Path and file name are joined without a separator, so SCHEMAPATH must end with its own
  	  // separator, e.g. "schema/" + "gdv.xsd".
  	  schemaInputSource = new InputSource(schemaPath + schemaFileName);
  	  schema = new XmlSchema(schemaInputSource, schemaPath);
   	  createSatzartList(schema.getSchemaDocument(), schema.getSchemaPrefix());
  }

  public XmlGdvKonverter(String pSchemaFileName, String pPropertyFileName,
  	 String release) {
  	 this.release = release;
    propertyFileName = pPropertyFileName;
    // getGdvProperty yields null both when the file cannot be read and when the key is absent,
    // hence the check below.
    schemaPath = getGdvProperty("schemaPath");
    if (schemaPath == null) {
      throw new IllegalStateException("schemaPath could not be read from " + propertyFileName);
    }
    schemaInputSource = new InputSource(schemaPath + pSchemaFileName);
    schema = new XmlSchema(schemaInputSource, schemaPath);
    createSatzartList(schema.getSchemaDocument(), schema.getSchemaPrefix());
  }

  public void convertToXml(InputStream pGdvInputStream,
                           OutputStream pXmlOutputStream, String encoding) throws Exception {
    Trace.In(this, "convertToXml", pGdvInputStream, pXmlOutputStream);
    // The GDV side receives both tables, while the XML side below needs only the name-to-number
    // table.
    gdvNachricht = new GdvNachricht(schema, pGdvInputStream, satzartenListeNrName, satzartenListeNameNr, release);
    gdvNachricht.toXml(pXmlOutputStream, encoding);
    Trace.Out(this, "convertToXml", pXmlOutputStream );
  }

  public void convertToGdv(InputStream pXmlInputStream,
                           OutputStream pGdvOutputStream) throws Exception {
    Trace.In(this, "convertToGdv", pXmlInputStream, pGdvOutputStream);
    xmlNachricht = new XmlNachricht(schema, new InputSource(pXmlInputStream), satzartenListeNameNr, release);
    xmlNachricht.toGdv(pGdvOutputStream);
    Trace.Out(this, "convertToGdv", pGdvOutputStream);
  }

  private void createSatzartList(Node pNode, String pSchemaPrefix) {
    satzartenListeNrName = new java.util.Hashtable();
    satzartenListeNameNr = new java.util.Hashtable();
    Trace.In(this, "createSatzartList", pNode, pSchemaPrefix);
    try {
      // The prefix goes directly before "attribute", so it must carry its own colon, e.g. "xsd:"
      // gives "//xsd:attribute[@name='Satzart']".
      String xString = "//" + pSchemaPrefix + "attribute[@name='Satzart']";
      NodeList xnodeList = XPathAPI.selectNodeList(pNode, xString);
      if (xnodeList != null) {
        for (int i = 0;i < xnodeList.getLength();i++) {
          String satzartNr = ( (Element) xnodeList.item(i)).getAttribute("fixed");
          // getAttribute returns an empty string for a missing attribute, so Satzart attributes
          // without a fixed value are skipped.
          if (satzartNr != null && satzartNr.length() > 0) {
            // The attribute's grandparent is taken as the defining element, and its name attribute
            // becomes the Satzart name.
            Element tmpElementNode = (Element) xnodeList.item(i).getParentNode().getParentNode();
            String satzartName = tmpElementNode.getAttribute("name");
            if (satzartName != null && satzartName.length() > 0) {
              // A repeated number or name overwrites the earlier entry in the matching table.
              satzartenListeNrName.put(satzartNr, satzartName);
              satzartenListeNameNr.put(satzartName, satzartNr);
            }
          }
        }
      }
    }
    catch (Exception e) {
      // Errors are only printed, so the tables may stay empty or partly filled.
      e.printStackTrace();
    }
    Trace.Out(this, "createSatzartList");
  }

  /**
   * Liest eine Property aus der in der propertyFileName angegebenen Datei
   * aus.
   * @param pKey der name der Eigenschaft
   * @return den Wert der Eigenschaft.
   */
  public String getGdvProperty(String pKey) {
    String res = null;
    FileInputStream inS = null;
    try {
      // The properties file is read again on every call; nothing is cached.
      inS = new FileInputStream(propertyFileName);
      Properties properties = new Properties();
      properties.load(inS);
      res = properties.getProperty(pKey);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    finally {
      if (inS != null) {
        try {
          inS.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return res;
  }



}
