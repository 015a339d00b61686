package gdv.nachrichten;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.InputSource;

/**
 * <P>Kapselt ein XML-Schema und realisiert Methoden zur Abarbeitung.
 */
public class XmlSchema 
{
	/**
	 * Parses the schema and merges its include files into one DOM tree. Errors are only printed,
	 * so callers can get an instance whose document is null or lacks included definitions.
	 */
	public XmlSchema(InputSource pSchemaInputSource, String pSchemaPath)
	{   DOMParser parser = new DOMParser();
		schemaPath = pSchemaPath;
		try
		{   parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
			// External entities are not loaded, so parsing reads no further files through entity
			// references.
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	parser.parse(pSchemaInputSource); 
	    	schemaDocument = parser.getDocument();
			// The prefix is taken from the root element, e.g. "xsd" gives "xsd:". Every query here
			// prefixes names with it, so it must match the prefix used in the schema files.
			schemaPrefix = schemaDocument.getDocumentElement().getPrefix() + ":";
			// Includes are merged right after parsing so that the absolute /schema/... lookups
			// below also find definitions from included files.
			addIncludeSchema();
		}
		catch(Exception e)
		{
		    e.printStackTrace();
		}
	}

	//********************************************************************************
	/**
	 * Liesst alle Schemata, die mit include importiert werden mit ein und
	 * haengt diese dem bestehenden Schemabaum an.
	 */ 
	public void addIncludeSchema()
	{   DOMParser parser = new DOMParser();
		Node inxml = null;
		Node mainSchemaNode = schemaDocument.getDocumentElement();
		try
		{   parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The include list is taken once, before anything is appended. Include elements
			// brought in from included files are therefore not followed in turn.
			String xString = "/" + schemaPrefix + "schema/" + schemaPrefix + "include";
			NodeList includeList = XPathAPI.selectNodeList(schemaDocument, xString);
			for (int i = 0; i < includeList.getLength(); i++)
			{  String includeName = schemaPath + "/" + ((Element)includeList.item(i)).getAttribute("schemaLocation");
			   try
			   {  parser.parse(new InputSource(includeName));
			   }
			   catch(Exception e)
			   {  // An unreadable include is skipped; the remaining includes are still read.
			      e.printStackTrace();
			      continue;
			   }
	    	   inxml = parser.getDocument();
	    	   if (inxml != null) 
		       {  NodeList subNodeList = XPathAPI.selectNodeList(inxml, "/" + schemaPrefix + "schema/*");
                  for (int iNode = 0; iNode < subNodeList.getLength(); iNode++)
                  {  Node subNode = schemaDocument.importNode(subNodeList.item(iNode), true);
                 	 // Included definitions go after the main ones. First-match lookups therefore
                 	 // prefer a main-schema definition over an included one with the same name.
                 	 mainSchemaNode.appendChild(subNode);
                  }
		       }
			}
		}
		catch(Exception e)
		{
			// An error while querying or merging stops the remaining includes. Definitions already appended
			// stay in the tree.
			e.printStackTrace();
		}
	}
	//********************************************************************************
	/**
	 * Liefert das komplette xml-Schema zurueck.
	 * @return Document
	 */ 
	public Document getSchemaDocument()
	{
		return schemaDocument;
	}

	//********************************************************************************
	/**
	 * Erzeugt einen Iterator fuer die Kindknoten eines komplexElement-Knotens.
	 * @param refNode Knoten der Elementdefinition eines komplexElement.
	 * @return ChildElementDefinitionNodeIterator 
	 */ 
	public ChildElementDefinitionNodeIterator createElementDefinitionIterator(Node refNode)
	{	ChildElementDefinitionNodeIterator it = null;
		if (refNode == null)
		{  throw new IllegalArgumentException("node parameter is null");
		}
		it = new ChildElementDefinitionNodeIterator(refNode, this);
		return it;
	}
	//********************************************************************************
	/**
	 * Ermittelt, ob es sich bei dem Knoten um eine Elementdefinition handelt, 
	 * die nicht auf weitere rekursiv untergeordnete Elementknoten verweist.
	 * @param node Elementknoten.
	 * @return boolean
	 */ 
    public boolean isFinalElementDefinition(Node node)
    {   
    	if (node == null || node.getNodeType() != Node.ELEMENT_NODE)
	    {  throw new IllegalArgumentException("node parameter is null");
	    }
        Element elem = (Element)node;

        if (!elem.getNodeName().equals(schemaPrefix + "element"))
		{  return false;
		}
        // A reference is resolved to its top-level declaration and checked again, through as many
        // references as are chained.
        if (elem.hasAttribute("ref"))
        {  Node elDef = getGlobalElementDefinition(elem.getAttribute("ref"));
        	return isFinalElementDefinition(elDef);
        }
        // A named type counts as final without looking the type up, even when that type is
        // complex.
        if (elem.hasAttribute("type"))
        { 
        	return true;
        }
        Document doc = node.getOwnerDocument();
        // Only the first level below the declaration is inspected. firstChild and nextSibling
        // never leave it except in the complexType branch below.
        TreeWalker walker = ((DocumentTraversal)doc).createTreeWalker(node, NodeFilter.SHOW_ELEMENT, null, false);
        Node n = walker.firstChild();
        if (n == null)
        {  return false;
        }
        do 
        {  //sucht auf der ersten Dokumentebene nach simpleType.
        	if (n.getNodeName().equals(schemaPrefix + "simpleType"))
        	{
				return true;
			}
	        if (n.getNodeName().equals(schemaPrefix + "complexType"))
			{
				// Moves the walker into the complexType. From here nextSibling steps through the
				// complexType's own children.
				n = walker.firstChild();
				if (n == null)
				{
					return false;
				}
				do
				{
			        // simpleContent means text-only content, so the element is final. sequence
			        // means child elements, so it is not. Other children are skipped.
			        if (n.getNodeName().equals(schemaPrefix + "simpleContent"))
					{
						return true;
					}
					if (n.getNodeName().equals(schemaPrefix + "sequence"))
					{
						return false;
					}
					n = walker.nextSibling();
					
				} while (n != null);
				// Once a complexType has been inspected, no further first-level siblings are
				// looked at.
				return false;
			}
	        n = walker.nextSibling();
        } while (n != null);
        return false;
    }

	//********************************************************************************
	/**
	 * Liefert eine Attributschemadefinition zurueck.
	 * @param node Knoten der Elementdefinition.
	 * @param attributeName der Attributname.
	 * @return Node Knoten der Definition oder null
	 */ 
	public Node getAttributeDefinition(Node node, String attributeName)
	{ Node resNode = null;
	  if (node == null)
	  {  throw new IllegalArgumentException("node parameter is null, attribute name is: " + attributeName);
	  }
     Element elem = (Element)node;
     // For a reference, the attribute is searched in the referenced top-level declaration instead.
     if (elem.hasAttribute("ref"))
     {  node = getGlobalElementDefinition(elem.getAttribute("ref"));
     }
     
		 try
		 {
			 // The search covers all descendants and returns the first match in document order
			 // that does not belong to a nested element.
			 String queryStr = ".//" + schemaPrefix + "attribute" + "[@name='" + attributeName + "']";
			 NodeList candidates = XPathAPI.selectNodeList(node, queryStr);
			 for (int i = 0; i < candidates.getLength() && resNode == null; i++)
			 {  Node owner = candidates.item(i).getParentNode();
			    while (owner != node && !owner.getNodeName().equals(schemaPrefix + "element"))
			    {  owner = owner.getParentNode();
			    }
			    if (owner == node)
			    {  resNode = candidates.item(i);
			    }
			 }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		return resNode;
	}


	//********************************************************************************
	/**
	 * Liefert einen Schema-restriction-Knoten zurueck.
	 * @param elementDefinitionNode Knoten der Elementdefinition.
	 * @return Node Knoten der Definition oder null
	 */ 
	public Node getRestriction(Node elementDefinitionNode)
	{   Node restrictionNode = null;
		Node extensionNode = null;
		Node elementTypeDefinitionNode = null;
		String queryStr = null;
		
		// Types can be inline or named. With a named type, the restriction is searched anywhere
		// inside the top-level type definition.
		if (((Element)elementDefinitionNode).hasAttribute("type"))
		{//sucht nach dem typnamen im hashtable der globalen simple/compleyType-definitionen
			String elementTypeName = ((Element)elementDefinitionNode).getAttribute("type"); 
			elementTypeDefinitionNode = getGlobalTypeDefinition(elementTypeName);
			if (elementTypeDefinitionNode != null)
			{
				try
				{   queryStr = ".//" + schemaPrefix + "restriction";
					restrictionNode = XPathAPI.selectSingleNode(elementTypeDefinitionNode, queryStr);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{  try
			{
				// es ist ein lokal deklarierter simpleType vorhanden
				queryStr = ".//" + schemaPrefix + "restriction"; 
				restrictionNode = XPathAPI.selectSingleNode(elementDefinitionNode, queryStr);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// When there is no inline restriction, the base type of a simpleContent extension is
			// tried. This goes one level deep only.
			if (restrictionNode == null)
			{  //sucht nach einem complexType mit simpleContent
				try
				{  queryStr = ".//" + schemaPrefix + "complexType/" + schemaPrefix + "simpleContent/" + schemaPrefix + "extension"; 
					extensionNode = XPathAPI.selectSingleNode(elementDefinitionNode, queryStr);
				}
				catch(Exception e)
				{   e.printStackTrace();
				}
				if (extensionNode != null)
				{
					String elementTypeName = ((Element)extensionNode).getAttribute("base");
					elementTypeDefinitionNode = getGlobalTypeDefinition(elementTypeName);
					if (elementTypeDefinitionNode != null)
					{
						try
						{   queryStr = ".//" + schemaPrefix + "restriction";
							restrictionNode = XPathAPI.selectSingleNode(elementTypeDefinitionNode, queryStr);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return restrictionNode;
	}

	//********************************************************************************
	/**
	 * Liefert eine Elementschemadefinition zurueck.
	 * @param pName der Name des Elements.
	 * @param parentNode Knoten, unterhalb dessen gesucht wird.
	 * @return Node Knoten der Definition oder null
	 */ 
	public Node getLocalElementDefinition(String pName, Node parentNode)
	{ Node resNode = null;
	 String queryStr = null;
		 try
		 {
			 // The search covers any depth below parentNode and returns the first match in
			 // document order.
			 queryStr = ".//" + schemaPrefix + "element[@name='" + pName + "']";
			 resNode = XPathAPI.selectSingleNode(parentNode, queryStr);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		return resNode;
	}
	//********************************************************************************
	/**
	 * Liefert eine Elementschemadefinition zurueck.
	 * @param pName der Name des Elements.
	 * @return Node Knoten der Definition oder null
	 */ 
	public Node getGlobalElementDefinition(String pName)
	{ Node resNode = null;
	  String queryStr = null;
		 try
		 {
			 // Only top-level declarations directly under the schema root are matched.
			 queryStr = "/" + schemaPrefix + "schema/" + schemaPrefix + "element[@name='" + pName + "']";
			  resNode = XPathAPI.selectSingleNode(schemaDocument, queryStr);
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		return resNode;
	}

	//********************************************************************************
	/**
	 * Liefert einen typdefinitionsknoten zurueck.
	 * @param typeName Name des Typs. 
	 * @return Node Knoten der typdefinition
	 */ 
	public Node getGlobalTypeDefinition(String typeName)
	{ Node resNode = null;
	   String queryStr = null;
	   
	   // Results stored by putTnl below are returned first, so repeated lookups of the same name
	   // skip the XPath search.
	   resNode = SatzartElemente.getTnl(typeName);
	   if (resNode != null)
	   {  return resNode;
	   }
	   
	   try
		 {// zunaechst wird im Hashtable mit allen globalen simple/complexTypes gelookuped. Falls nichts gefunden wird
	   	//erfolgt der Aufruf von XPathAPI der dann evtl. einen Knoten liefert
			 queryStr = "/" + schemaPrefix + "schema/" + schemaPrefix + "simpleType[@name='" + typeName + "']";
			 // simpleType is searched before complexType, so a simpleType wins when both carry the
			 // name.
			 resNode = XPathAPI.selectSingleNode(schemaDocument, queryStr);
			 if (resNode == null)
	   	      {	queryStr = "/" + schemaPrefix + "schema/" + schemaPrefix + "complexType[@name='" + typeName + "']";
			     resNode = XPathAPI.selectSingleNode(schemaDocument, queryStr);
			     // The result is stored even when it is null.
			     SatzartElemente.putTnl(typeName, resNode);
	   	      }
      	  else
      	  {	SatzartElemente.putTnl(typeName, resNode);
      	  }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		return resNode;
	}

	/**
	 * Includes the trailing colon, e.g. "xsd:".
	 */
	public String getSchemaPrefix() 
	{	return schemaPrefix;}
	
	//*****************************************************************
	private Document      schemaDocument;
	private String        schemaPath;
	private String schemaPrefix = null;
}
