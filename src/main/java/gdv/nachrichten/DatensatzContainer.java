package gdv.nachrichten;

import gdv.utilities.GdvUtilities;
import gdv.utilities.Trace;
import gdv.utilities.Translation;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.xerces.impl.dv.util.Base64;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Container, in dem ein Satz in zwei Repraesentationen verwaltet werden kann:
 * Xml (DOM-Knoten) und Gdv (256-Byte-Bloecke in ArrayList). Die entsprechende Darstellung ergibt sich
 * jeweils waehrend der Erzeugung.
*/
public class DatensatzContainer {

  private String inhalt = null;
  private String satzart = null;
  private String satzartName = null;
  private String versionsnummer = null;
  private String adresskennzeichen = null;
  private String partnerreferenz = "";
  /** 256-Byte-Bloecke, in denen die GDV-Daten liegen **/
  private ArrayList block256Liste = null;
  /** Xml-Knoten, entsprechend dem Element <Nachricht> **/
  private Node xmlNachrichtNode = null;
  /** Schemaknoten der aktuellen Satzart **/
  private Node schemaNode = null;
  private XmlSchema schema = null;
  private Header header;
  /** GDV-Rohdaten, aus denen die Bloecke erzeugt werden **/
  private byte[] gdvDatenBytes;

  private byte[] anhangInhalt = null;

  /** Hilfsvariable fuer die Satznummer**/
  private int tmpSatznummer=1;
  /** Hilfsvariable fuer die Position**/
  private int tmpPos=0;
  private int multiDatensatzCounter = 1;

  private int offsetAnhang=0;
  private int laengeAnhang=0;
  private int letzterAnhang = 1;
  private String release = null;

  public DatensatzContainer() {

  }  
  
  
  /**
   * Konstruktor fuer Saetze, die aus binaeren GDV-Daten entstehen.
   * Die Daten werden in 256-Byte-Bloecke zerlegt.
   *
   * @param p_Schema Xml-Schema der GDV-Datensaetze
   * @param p_SchemaNode Knoten des Schema Xml-Dokuments, der der Satzart entspricht
   * @param p_GdvDatenBytes Daten, aus denen die Bloecke erstellt werden
   * @param p_Header Header
   **/
  public DatensatzContainer(XmlSchema p_Schema, Node p_SchemaNode, byte[] p_GdvDatenBytes, Header p_Header, String p_Adresskennzeichen,
                                                                   String p_Partnerreferenz, String p_release) {

    Trace.In(this, "DatensatzContainer", p_Schema, p_SchemaNode, p_GdvDatenBytes, p_Header, p_Adresskennzeichen);

    this.schema = p_Schema;
    this.schemaNode = p_SchemaNode;
    this.adresskennzeichen = p_Adresskennzeichen;
    this.partnerreferenz = p_Partnerreferenz;
    this.gdvDatenBytes = p_GdvDatenBytes;
    this.header = p_Header;
    this.block256Liste = new ArrayList();
    this.release = p_release;

    // liest Satzart, Satzartname und Versionsnummer aus dem Schema
    Node satzartNode = schema.getAttributeDefinition(this.schemaNode,"Satzart");
    // Satzart and Versionsnummer are the "fixed" values of the schema's attribute definitions.
    // Both definitions must exist and be Elements.
    satzart = ((Element) satzartNode).getAttribute("fixed");
    satzartName = ((Element) this.schemaNode).getAttribute("name");
    Node versionsnummerNode = schema.getAttributeDefinition(this.schemaNode,"Versionsnummer");
    versionsnummer = ((Element) versionsnummerNode).getAttribute("fixed");

    readGdvDatenBytes();

      Trace.Out(this, "DatensatzContainer");

  }

  /**
   * Konstruktor fuer Saetze, die aus einer XML-Nachricht entstehen.
   * Die entsprechenden Saetze werden intern in GDV-Bloecke umgewandelt.
   *
   */
  public DatensatzContainer(XmlSchema p_Schema, Node p_SchemaNode, Node p_NachrichtNode, Header p_Header, String p_Adresskennzeichen, String p_Partnerreferenz, int p_MultiDatensatzCounter, Node p_anhang, int p_offset, boolean p_folgtAnhang, String p_release) {

    Trace.In(this, "DatensatzContainer", p_NachrichtNode.getNodeName());

    this.schema = p_Schema;
    this.schemaNode = p_SchemaNode;
    this.adresskennzeichen = p_Adresskennzeichen;
    this.partnerreferenz = p_Partnerreferenz;
    this.xmlNachrichtNode = p_NachrichtNode;
    this.header = p_Header;
    this.block256Liste = new ArrayList();
    multiDatensatzCounter = p_MultiDatensatzCounter;
    this.release = p_release;

    // An attachment sets length, offset and the Letzter flag. The flag is 0 if another attachment
    // follows and 1 for the last one. Without Anhang text these keep their defaults: 0, 0 and 1.
    if (p_anhang != null){
    	String aInh = getNachrichtenAnhangInhalt(p_anhang);
    	if (aInh != null){
    		setAnhangInhaltFromXml(getNachrichtenAnhangInhalt(p_anhang));
    		
    		// A Base64 decode result of null counts as length 0.
    		if (anhangInhalt == null){
     		     laengeAnhang = 0;
    		}
    		else laengeAnhang = anhangInhalt.length;
    		
    		offsetAnhang = p_offset;
    		if (p_folgtAnhang) letzterAnhang = 0;
    		else letzterAnhang=1;
    	}
    	
    }
    
    Node satzartNode = schema.getAttributeDefinition(this.schemaNode,"Satzart");
    satzart = ((Element) satzartNode).getAttribute("fixed");
    satzartName = ((Element) this.schemaNode).getAttribute("name");
    Node versionsnummerNode = schema.getAttributeDefinition(this.schemaNode,"Versionsnummer");
    versionsnummer = ((Element) versionsnummerNode).getAttribute("fixed");   
    // Starts at 0 because readXmlDatenToBlock increments it before writing the first prefix, so
    // the first block carries 1.
    tmpSatznummer=0;

    String blockString = null;
    blockString = readXmlDatenToBlock(this.schemaNode, null, this.xmlNachrichtNode);
    
    // hier jetzt Block an Liste anhaengen
    if (blockString != null) {
      blockString = fillBlockRest(blockString);
      block256Liste.add(blockString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    Trace.Out(this, "DatensatzContainer");

  }
  
  /**
   * erzeugt eine Liste von 256-Byte Bloecken aus den GDV-Daten
   */
  private void readGdvDatenBytes() {

    ByteArrayInputStream inBytes = new ByteArrayInputStream(gdvDatenBytes);

    try {
      while(true) {
        byte[] buf = new byte[256];
        int anz;
          // nur vollstaendige 256-Byte-Bloecke werden uebernommen
          if((anz=inBytes.read(buf))!=256) {
              break;
          }

          // ein Block kommt hinzu
          block256Liste.add(buf);
        }

    } catch(Exception e) {
        e.printStackTrace();
    }

  }

  /**
  * liest aus dem XML-Baum die Daten und fuegt sie zu GDV-Bloecken zusammen
  *
  * @param p_SchemaNode: der Schemaknoten <DatensatzArt> oder <ChildElementDefinition>
  * @param p_BlockString: der bisher aufgebaute, noch nicht abgeschlossene Block oder null
  * @param p_XmlNode: der Xml-Knoten, der entweder der Nachrichtenknoten ist oder weiter unten im Baum liegt (abh. von p_SchemaNode)
  *
  * @return der noch nicht abgeschlossene Block oder null
  */
  private String readXmlDatenToBlock(Node p_SchemaNode, String p_BlockString, Node p_XmlNode) {

      if (p_XmlNode != null)
          Trace.In(this, "readXmlDatenToBlock", p_XmlNode.getNodeName());
      else Trace.In(this, "readXmlDatenToBlock", "null");

      Node childElementDefinitionNode = null;
      String blockString = p_BlockString;

      ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(p_SchemaNode);

      while (it.hasNext()) {
          childElementDefinitionNode = it.next();

          // neuer Block: Satzart, Versionsnummer und je nach Satzart Header und Satznummer voranstellen
          if (blockString == null) {
              tmpSatznummer++;
              blockString = satzart + versionsnummer;

              // The block prefix depends on Satzart and release. 4001 in release 2013 gets the
              // header and the Satznummer. 4001 in other releases gets neither. Every other
              // Satzart gets the header. 4900, 4950 and 4910 get no Satznummer. changePosition
              // must skip exactly this prefix when reading.
              if (satzart.equals("4001") && release.equals("2013")) {
              	blockString = blockString + header.toGdv();
              	blockString = blockString + new Integer(tmpSatznummer).toString();
              }

              if (!satzart.equals("4001")){
              blockString = blockString + header.toGdv();
              }
              // die Satzarten 4001, 4900, 4950 und 4910 erhalten hier keine Satznummer
              if (!satzart.equals("4001") && !satzart.equals("4900") && !satzart.equals("4950") && !satzart.equals("4910"))
            	  blockString = blockString + new Integer(tmpSatznummer).toString();
          }

      	  // With no maxOccurs attribute a field occurs once. The attribute must be a decimal
      	  // number, because Integer.parseInt throws NumberFormatException otherwise.
      	  int maxOccurs = 1;
              
          String maxOccursString = ((Element) childElementDefinitionNode).getAttribute("maxOccurs");
              
          if (maxOccursString != null && maxOccursString.length()>0) {
              maxOccurs = Integer.parseInt(maxOccursString);
          }
              
          NodeList xmlNodeListe = null;
              
    	  try {
    	      if (p_XmlNode != null) {
                  String xString = "./descendant::node()[name()='"+
                                    ((Element) childElementDefinitionNode).getAttribute("name")+
                                    "']";

                  xmlNodeListe = XPathAPI.selectNodeList(p_XmlNode,xString);
    	      }
    	  } catch (Exception e) {
    	      e.printStackTrace();
          }
    	  
          // Runs maxOccurs times even when the XML has fewer occurrences. Missing occurrences
          // still write their default fields, so the fixed-width layout stays aligned.
          for(int i=0; i<maxOccurs; i++) {

              if (schema.isFinalElementDefinition(childElementDefinitionNode)) {
            	  // wenn der gerade zu behandelnde Knoten das Endelement (also z.B. "Adresstyp" bzw. "Partnernummer") ist.
            	  
            	  // in 4900 wird das Element "Inhalt" nicht in den Block uebernommen
            	  if ( (((Element) childElementDefinitionNode).getAttribute("name").equals("Inhalt")) && (satzart.equals("4900")) ){
            	  }
            	  else {
            		  
            	  ElementType elementType = new ElementType(schema, childElementDefinitionNode);

              		  String xmlInhalt = null;
              		  String vglName = elementType.getElementName();
              		  ArrayList al = null;
              		  String vglName1 = "";
              		  String vglName2 = "";
              		  // "Wert" and "Indikator" get their meaning from the second-to-last ancestor
              		  // name. This is how Offset and Laenge values of an attachment are
              		  // recognised.
              		  if (vglName.equals("Wert")){
              			  al = elementType.getElementAncestorNames();
              			  if (al.size() > 1){
              			     vglName1 = al.get(al.size()-2).toString();
              			  }
              		  }
              		  if (vglName.equals("Indikator")){
            			  al = elementType.getElementAncestorNames();
            			  if (al.size() > 1){
            			     vglName2 = al.get(al.size()-2).toString();
            			  }
              		  }
                        
              		  // Constructor values take precedence over the XML content. The Satznummer
              		  // field is filled from multiDatensatzCounter, not from the block counter
              		  // tmpSatznummer.
              		  if (vglName.equals("Adresskennzeichen")) {
              			  xmlInhalt = adresskennzeichen;
              		  }
                        else if (vglName.equals("Partnerreferenz")){
                        	xmlInhalt = partnerreferenz;	  
                        }
                        else if (vglName.equals("Satznummer")) {
                        	xmlInhalt = new Integer(multiDatensatzCounter).toString();
                        }
                        // Anhang
                        else if ((vglName.equals("Offset")) || ((vglName.equals("Wert"))&&(vglName1.equals("Offset")))){  
   			                  // The offset is written 1-based. Example: offsetAnhang 0 is written
   			                  // as "1".
   			                  xmlInhalt = new Integer(offsetAnhang + 1).toString();
                        }
                        else if ((vglName.equals("Laenge")) || ((vglName.equals("Wert"))&&(vglName1.equals("Laenge")))){
                        	xmlInhalt = new Integer(laengeAnhang).toString();
                        }
                        // Anhang Ende
                        else if (vglName.equals("Letzter")){
                        	xmlInhalt = new Integer(letzterAnhang).toString();
                        }
                        else if (xmlNodeListe != null && i < xmlNodeListe.getLength()) {
                        	xmlInhalt = getNachrichtenNodeValue(xmlNodeListe.item(i), elementType);
                        } else {
                        	// 4006 Datum-HU
          				    if (vglName.equals("Datum-HU")||vglName.equals("Datum-ASU")) {
          					     if (release.equals("2000")) xmlInhalt = "000000";
          					     else xmlInhalt = "      ";
          				    }
          					else if (vglName.equals("Wagniskennziffer")) {
        					    xmlInhalt = "000";
        				    }
                        	else if (vglName.equals("Indikator")){
              			      if ((vglName2.equals("Offset"))||(vglName2.equals("Laenge"))){
            				    xmlInhalt = "+";
                		 	  }
        				      else xmlInhalt = "0";
                		    }
                        	else xmlInhalt = null;
                        }
  
                        xmlInhalt = Translation.translateToGdv(xmlInhalt, elementType);
                        blockString += xmlInhalt;
  
                        // A Satzende field closes the block. The next field then starts a new
                        // block with a fresh prefix.
                        if (elementType.getSatzende()) {
  
                            blockString = fillBlockRest(blockString);
  
                            // hier jetzt Block an Liste anhaengen
                            byte[] gdvData = blockString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                            block256Liste.add(gdvData);
  
                            // neuer Block
                            blockString = null;
                        }
            	  }
              } else {               
                  if (xmlNodeListe != null && i < xmlNodeListe.getLength()){
                      blockString = readXmlDatenToBlock(childElementDefinitionNode, blockString, xmlNodeListe.item(i));
                  }
                  else {
                      // Recursing with a null node still writes every field of the group. This
                      // keeps later positions correct.
                      blockString = readXmlDatenToBlock(childElementDefinitionNode, blockString, null);
                  }
              }
          }

      }

      Trace.Out(this, "readXmlDatenToBlock", "\""+blockString+"\"");

      return blockString;

  }

  public String getSatzart() {
      return satzart;
  }
  
  public String getSatzartName() {
      return satzartName;
  }
  
  public ArrayList getBlock256Liste() {
      return block256Liste;
  }

  /**
   *  Erzeugt XML aus GDV-Daten und haengt es an einen vorhandenen Xml-Baum mit einem Nachrichtenelement als oberstem Knoten an
   *  Voraussetzung: GDV-Daten
  **/
  public Node toXml(Document p_XmlNachricht) {

      Trace.In(this, "toXML", p_XmlNachricht);

      Node p_AktuelleXmlNode = p_XmlNachricht;

      // Knoten, der an den ggfs vorhandenen Baum angehaengt wird
      Node resNode = p_AktuelleXmlNode;

      try {
	       
        // The root element is named after the Satzart and created without a parent. It is returned
        // to the caller for attaching.
        resNode = appendElementToXml(p_XmlNachricht, p_AktuelleXmlNode, satzartName, null);        
        ((Element) resNode).setAttribute("Satzart", satzart);   
        ((Element) resNode).setAttribute("Versionsnummer", versionsnummer);

          // Temporare Satznummer: notwendig fuer Multi-Satz Nachrichten     
        tmpSatznummer=1;

        tmpPos=0;

        resNode = appendSubtreeToXml(p_XmlNachricht, resNode, schemaNode);

      } catch (Exception e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }

      Trace.Out(this, "ToXml", resNode);

      return resNode;
  }

   /**
    * haengt rekursiv einen Baum mit Wurzel p_AktuelleSchemaNode an p_AktuelleXmlNode an
    *
  **/
  private Node appendSubtreeToXml(Document p_XmlNachricht, Node p_AktuelleXmlNode, Node p_AktuelleSchemaNode) {

    Trace.In(this, "appendSubtreeToXml", ((Element) p_AktuelleSchemaNode).getAttribute("name"));

    // naechster Schema-Knoten
    Node childElementDefinitionNode = null;

    // Zusaetzlicher Xml-Knoten. Ist notwendig, da die aktuelle Schemaebene keine abgeschlossene XML-Gruppe enthaelt, also nicht direkt angehaengt werden kann
    Node tmpElementNode = null;
    // Name des aktuellen Elements
    String tmpelementName = "";
    // Wert des Endelements
    String tmpValue = "";

    // Knoten, der an den ggfs vorhandenen Baum angehaengt wird
    Node resXmlNode = p_AktuelleXmlNode;

    ChildElementDefinitionNodeIterator it =
        schema.createElementDefinitionIterator(p_AktuelleSchemaNode);

    while (it.hasNext()) {

      childElementDefinitionNode = it.next();

      int maxOccurs = 1;
      String maxOccursString = ((Element) childElementDefinitionNode).getAttribute("maxOccurs");
      if (maxOccursString != null && maxOccursString.length()>0) {
          maxOccurs = Integer.parseInt(maxOccursString);
      }
      boolean satzende = false;

      for (int i=0; i<maxOccurs; i++) {

        if (schema.isFinalElementDefinition(childElementDefinitionNode)) {
        
          tmpelementName = ((Element) childElementDefinitionNode).getAttribute("name");

// für den Anhang
          if (tmpelementName.equals("Inhalt")&&(satzartName.equals("Anhang"))) {
              appendElementToXml(p_XmlNachricht, p_AktuelleXmlNode, "Inhalt", anhangInhaltToXml());
        	  
          }
          else {

          ElementType elementType =
                         new ElementType(schema, childElementDefinitionNode);

              tmpPos = changePosition(tmpPos);
              int tmpLen = elementType.getPositionLength();              

              tmpValue = getValueFromBlock(elementType, tmpSatznummer, tmpPos, tmpLen);

              appendElementToXml(p_XmlNachricht, p_AktuelleXmlNode, elementType.getElementName(), tmpValue);

              satzende = elementType.getSatzende();              
              tmpPos = tmpPos+tmpLen;
          }
        } else {
        	
          tmpelementName = ((Element) childElementDefinitionNode).getAttribute("name");

          tmpElementNode = appendElementToXml(p_XmlNachricht, p_AktuelleXmlNode, tmpelementName, null);

          tmpElementNode = appendSubtreeToXml(p_XmlNachricht, tmpElementNode, childElementDefinitionNode);

          // Nun muss der tmpElementNode nicht mehr betrachtet werden, aber wenn dann direkt darunter ein qualifiziertes
          // Elementdefinitionsknoten kommt, muss er quasi als Vater genommen werden
          p_AktuelleXmlNode = tmpElementNode.getParentNode();
          
          // Falls Hilfsknoten keine Kinder mehr besitzt, wird er entfernt
          if (!tmpElementNode.hasChildNodes()) {
            // Groups whose fields were all skipped or empty leave no element behind.
            p_AktuelleXmlNode.removeChild(tmpElementNode);
          }
        }
      }
      // After a field marked Satzende, reading continues at position 0 of the next block.
      if (satzende) {
          // Position zuruecksetzen
          tmpPos=0;
          // naechster Satz
          tmpSatznummer++;
      }
    }

    Trace.Out(this, "appendSubtreeToXml", resXmlNode.getNodeName());

    return resXmlNode;
  }


  /**
   * ändert die Position auf gdv je nach satzart und release
   * 
   *
   */
  private int changePosition(int p_Pos){
	  
	  // This offset must mirror the prefix that readXmlDatenToBlock writes at the start of each
	  // block. It is applied only at position 0. The extra position assumes a one-character
	  // Satznummer, so 1 to 9. Example: with a three-character Versionsnummer and a header length
	  // of 10, a 4001 block in release 2013 starts its first field at 4+3+10+1 = 18.
	  if (p_Pos == 0) {
		  if (satzart.equals("4001")){
			  if (release.equals("2013")){
			      p_Pos = p_Pos+satzart.length()+versionsnummer.length()+header.getLength()+1;
			  }
			  else {
			      p_Pos = p_Pos+satzart.length()+versionsnummer.length();
			  }
		  }
          else {
        	  p_Pos = p_Pos+satzart.length()+versionsnummer.length()+header.getLength();
        	  if (!satzart.equals("4900") && !satzart.equals("4950") && !satzart.equals("4910")) p_Pos++;
          }
      }
	  
	  return p_Pos;
	  
  }
  
  private String getValueFromBlock(ElementType p_ElementType, int p_Satznummer, int p_Pos, int p_Len){

      // Zu holende Daten stecken in dem Block mit der angegebenen Satznummer
      byte[] block = (byte[]) block256Liste.get(p_Satznummer - 1);

      String tmpInhalt = "";

      if (block != null) {

          tmpInhalt = GdvUtilities.getBlockInhalt(p_Pos, p_Len, block);

          tmpInhalt = Translation.translateToXml(tmpInhalt, p_ElementType);

      }

      return tmpInhalt;
      
  }
  
  private Node appendElementToXml(Document p_XmlNachricht, Node p_AktuelleXmlNode,
                                                        String p_XmlElementName, String p_ElementValue) {

      Trace.In(this, "appendElementToXml", p_XmlElementName, p_ElementValue);

      Node resNode;

      // Leerstellen (ausser LEERSTELLEN1), leere Werte und die Satznummer werden nicht angehaengt
      if ( p_XmlElementName.toUpperCase().startsWith("LEERSTELLEN") && !p_XmlElementName.toUpperCase().equals("LEERSTELLEN1") ) {
          resNode=p_AktuelleXmlNode;
      }
        else if (p_ElementValue != null && p_ElementValue.length() == 0) {
            resNode=p_AktuelleXmlNode;
        }
        else if (p_XmlElementName.toUpperCase().equals("SATZNUMMER")) {
            resNode=p_AktuelleXmlNode;
        } else {

          Node tmpElement = p_XmlNachricht.createElement(p_XmlElementName);
          // Under the Document the element stays unattached, and the caller decides where to put
          // it.
          if (p_AktuelleXmlNode.getNodeType() != Node.DOCUMENT_NODE) {
              resNode = p_AktuelleXmlNode.appendChild(tmpElement);
          } else {
              resNode = tmpElement;
          }

          // Setzt Dokumentinhalt nur, falls er auch gewuenscht ist
          if (p_ElementValue != null && p_ElementValue.length()>0) {
              Text textNode = p_XmlNachricht.createTextNode(p_ElementValue);
              resNode.appendChild(textNode);
          }

      }

      Trace.Out(this, "appendElementToXml", resNode.getNodeName());

      return resNode;
  }


/**
* schreibt die GDV-Daten in einen Stream
*
* @param p_GdvOutputStream: Output Stream, auf den die GDV-Daten ausgegeben werden sollen
**/
public void toGdv (OutputStream p_GdvOutputStream) {

    try {
        // pruefe, ob uberhaupt Bloecke vorhanden sind
        if (block256Liste != null) {
            // alle Bloecke durchlaufen
            for (int i=0; i<block256Liste.size(); i++) {
                // 256 byte in OutputStream schreiben
                p_GdvOutputStream.write((byte[])block256Liste.get(i));

            }
        }

    } catch (Exception e) {
        e.printStackTrace();
        throw new RuntimeException(e);
    }

}
    /**
     * Fuellt Rest des Blocks mit Leerzeichen auf
     *
     * @param p_BlockString: String, dessen Laenge auf 256 Zeichen gebracht werden soll
     */
    private String fillBlockRest(String p_BlockString) {

        int rest;
        int i;

        // Feld mit Leerzeichen auf 256-Bytes auffuellen
        if ((rest = (256 - p_BlockString.length())) > 0) {
          for (i = 0; i<rest; i++) {
              p_BlockString += " ";
          }
          return p_BlockString;
        } else {
            return p_BlockString;
        }

  }
  
/**
    *   Liest für die Satzart "Anhang" den XML-Inhalt 
    *
    * @param p_XmlNode: Knoten des Anhang-Elements
    */

    private String getNachrichtenAnhangInhalt(Node p_XmlNode) {

        Trace.In(this, "getNachrichtenAnhangInhalt", p_XmlNode.getNodeName());

        String res = null;

        if (p_XmlNode == null) return res;

        try {

          Node xnode = XPathAPI.selectSingleNode(p_XmlNode, "./text()");
          if (xnode != null) {
              res = xnode.getNodeValue();
          }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Trace.Out(this, "getNachrichtenAnhangInhalt");

        return res;
    }

  /**
   * Liefert den Textinhalt des Knotens p_XmlNode
   * oder null, falls keiner vorhanden ist.
   */

    private String getNachrichtenNodeValue (Node p_XmlNode, ElementType p_ElementType) {

        Trace.In(this, "getNachrichtenNodeValue", p_ElementType.getElementName());

        String res = null;

        if (p_XmlNode == null) return res;

        try {

          Node xnode = XPathAPI.selectSingleNode(p_XmlNode, "./text()");
          if (xnode != null) {
              res = xnode.getNodeValue();
          }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Trace.Out(this, "getNachrichtenNodeValue", res);

        return res;
    }



    private String getNachrichtenNodeValue (Node p_Node, ElementType p_ElementType, int pCounter) {
    	
        Trace.In(this, "getNachrichtenNodeValue", p_ElementType.getElementName(), new Integer(pCounter));

        String res = null;
        
        String name = p_ElementType.getElementName();
        String xString = "./descendant::node()[name()='"+ name + "']";
        
        System.out.println("Element: " + name);
        System.out.println("Counter: " + pCounter);

        try {

          NodeList xnodeList = XPathAPI.selectNodeList(p_Node, xString);
          if (xnodeList != null){
              if (xnodeList.getLength() > pCounter){
                  Node xnode = XPathAPI.selectSingleNode(xnodeList.item(pCounter), "./text()");
                  if (xnode != null) {
                      res = xnode.getNodeValue();
                  }
          	  }
     	  }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Trace.Out(this, "getNachrichtenNodeValue", res);

        return res;
    }

    private String anhangInhaltToXml () {
    	// The attachment bytes are Base64-encoded for the XML Inhalt element.
    	String inhaltString = new String(Base64.encode(anhangInhalt));
    	return inhaltString;
    }

    
    
    public byte[] anhangInhaltToGdv () {
    	return anhangInhalt;
    }

    public void setAnhangInhaltFromGdv (byte[] p_GdvDaten) {
    	anhangInhalt = p_GdvDaten;
    	Base64.encode(p_GdvDaten);
    }

    public void setAnhangInhaltFromXml (String p_XmlDaten) {
    	anhangInhalt = Base64.decode(p_XmlDaten);
    }
    
    /* 
     * liefert den Offset hinter dem aktuellen Anhang
     */
    public int gibOffset(){
    	int off = offsetAnhang + laengeAnhang;
    	return off;
    }
}
