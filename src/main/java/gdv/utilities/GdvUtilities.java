package gdv.utilities;

import gdv.nachrichten.ChildElementDefinitionNodeIterator;
import gdv.nachrichten.ElementType;
import gdv.nachrichten.XmlSchema;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import sn.hilfsklassen.SN_Release;

/**
 * Static helpers for building GDV messages from the schema.
 */
public class GdvUtilities 
{
	//********************************************************************************
	/**
	 * Liefert fuer eine uebergebene Satzart die Liste der Elementtypen zurueck, die der
	 * Satzartdefinition zugrunde liegen.
	 * @param satzartDefinitionNode Knoten der Satzartdefinition.
	 * @param schema Gdv-Schema.
	 * @return ArrayList
	 */ 
	public static ArrayList makeElementTypeList(Node   satzartDefinitionNode, XmlSchema schema)
	{ ArrayList resElementTypeListe = new ArrayList();
	  
	  // The Satzart and Versionsnummer attribute types always come first in the list, in that
	  // order, before all element types.
	  Node satzartNode = schema.getAttributeDefinition(satzartDefinitionNode, "Satzart");
	  if (satzartNode != null)
	  {  ElementType tmpElementType = new ElementType(schema, satzartNode);
	     resElementTypeListe.add(tmpElementType);
	  }
	  
	  Node versionsnummerNode = schema.getAttributeDefinition(satzartDefinitionNode, "Versionsnummer");
	  if (versionsnummerNode != null)
	  {  ElementType tmpElementType = new ElementType(schema, versionsnummerNode);
	     resElementTypeListe.add(tmpElementType);
	  }
	  
	  resElementTypeListe = getBasisElementTypeList(schema, resElementTypeListe, satzartDefinitionNode);
	  return resElementTypeListe;
	}

	//********************************************************************************
	/**
	 * Haengt die Elementtypen aller untergeordneten Elementdefinitionen rekursiv
	 * an die uebergebene Liste an.
	 * @param schema Gdv-Schema.
	 * @param elementTypeList Liste, an die angehaengt wird.
	 * @param schemaNode Knoten der Elementdefinition.
	 * @return ArrayList
	 */ 
	public static ArrayList getBasisElementTypeList(XmlSchema schema, ArrayList elementTypeList, Node schemaNode)
	{	Node childElementDefinitionNode = null;
		ElementType elementType = null; 
		ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(schemaNode);  
		while (it.hasNext())
		{  childElementDefinitionNode = (Node)it.next();

		   // A missing maxOccurs counts as 1. Any other value must be a decimal integer, or
		   // Integer.parseInt throws NumberFormatException, e.g. for "unbounded".
		   int maxOccurs = 1;
		   String maxOccursString = ((Element)childElementDefinitionNode).getAttribute("maxOccurs");
		   if (maxOccursString != null && maxOccursString.length() > 0)
		   {  maxOccurs = Integer.parseInt(maxOccursString);
		   }
		   // Each occurrence is expanded. maxOccurs 3 on a final element adds three entries, and
		   // on a group adds its whole subtree three times. maxOccurs 0 adds nothing.
		   for (int i = 0; i < maxOccurs; i++)
		   {
			   if (schema.isFinalElementDefinition(childElementDefinitionNode))
			   {  elementType = new ElementType(schema, childElementDefinitionNode);
			      elementTypeList.add(elementType);
			   }
			   else
			   {  elementTypeList = getBasisElementTypeList(schema, elementTypeList, childElementDefinitionNode);
			   }
		   }
		}
		return elementTypeList;
	}

	//********************************************************************************
	/**
	 * Liefert den Namen einer Nachrichtendefinition aufgrund einer Nachrichtentypnummer.
	 * @param schema Gdv-Schema.
	 * @return String
	 */ 
	public static String getNachrichtName(XmlSchema schema, String nachrichtenTypNr)
	{
	   String nachrichtName = null;
		String schemaPrefix = schema.getSchemaPrefix(); 
		try
		{	String queryString = "//descendant::" + schemaPrefix + "attribute[@name='Nachrichtentyp'][@fixed='" + nachrichtenTypNr + "']" ;
			Node xnode = XPathAPI.selectSingleNode(schema.getSchemaDocument(), queryString);
			// The name is read two levels up, e.g. attribute inside complexType inside element
			// gives the element's name. If there is no match, xnode is null and the caught
			// exception leaves the result null.
			nachrichtName = ((Element)xnode.getParentNode().getParentNode()).getAttribute("name");
		}
		catch(Exception e)
		{	e.printStackTrace();
		}
		return nachrichtName;
	}

	/**
	 * Liefert die Inhalte eines Datenblocks fuer ein bestimmtes Element oder Attribut zurueck.
	 * @return Der Inhalt als String
	 */
	public static String getBlockInhalt(int offset, int length, byte[] p_Block)
	{
		String res = null;
		if (p_Block != null)
		{   byte[] resArr = new byte[length];
			// Copies bytes offset to offset+length-1. A range past the array end throws
			// ArrayIndexOutOfBoundsException, which is not caught here.
			for (int counter = 0 ; counter < length; counter++)
			{
				resArr[counter] = p_Block[offset+counter];
			}	
			try
			{  
				// ISO-8859-1 maps each byte to exactly one character, so the result has length
				// characters.
				res = new String(resArr, "ISO8859_1");
			}
			catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Erzeugt ein neues Element und haengt es an den aktuellen Knoten an.
	 * @param p_Dokument
	 * @param p_AktuelleXmlNode
	 * @param p_ElementName
	 * @return der angehaengte Knoten oder null
	 */
	public static Node createElement(Document p_Dokument, Node p_AktuelleXmlNode, String p_ElementName)
	{
		// If any argument is null, nothing is appended and null is returned.
		if ((p_Dokument != null) && (p_AktuelleXmlNode != null) && (p_ElementName != null))
		{
		Node res = null;
		Node tmpElement = null;

		tmpElement = p_Dokument.createElement(p_ElementName);
		res = p_AktuelleXmlNode.appendChild((Node)tmpElement);

		return res;
		}
		return null;
	}
	
	public static Document createDocument(XmlSchema schema, String release)
	{	DOMImplementationImpl domImpl = (DOMImplementationImpl) DOMImplementationImpl.getDOMImplementation();
	    DocumentType type = domImpl.createDocumentType("GDV", null, null);
	    Element schemaRootElement = schema.getSchemaDocument().getDocumentElement();
	    String namespaceUri = schemaRootElement.getAttribute("targetNamespace");
	    // The root element GDV is created in the schema's target namespace.
	    Document xmlNachricht = domImpl.createDocument(namespaceUri, "GDV", type);
	    String xsi = "http://www.w3.org/2001/XMLSchema-instance";
	    String schemaDatei = "gdv" + SN_Release.getSchemaNamensZusatz(release) + ".xsd";
	    Element documentRootElement = xmlNachricht.getDocumentElement();
	    // xsi is declared explicitly so that the xsi:schemaLocation attribute below has a bound
	    // prefix when serialized.
	    documentRootElement.setAttribute("xmlns:xsi", xsi);
	    // schemaLocation holds the namespace and the file name, "gdv" plus the release suffix plus
	    // ".xsd", separated by a space.
	    documentRootElement.setAttribute("xsi:schemaLocation", namespaceUri + " " + schemaDatei);
	   return xmlNachricht;
	}
}
