/*
 * Wraps one XML Schema element definition together with its restriction node and answers questions
 * about its facets, base type and place in the schema tree. Facet getters read the value attribute
 * of the first matching facet and return "" when it is absent; the ...AsInt variants turn that
 * into -1 and let parse errors through. The type tests compare the uppercased base name with the
 * uppercased schema prefix. getPositionLength combines both to give the fixed width of the field
 * in a record. istGleich matches dotted field paths against the chain from
 * getElementAncestorNames.
 */
package gdv.nachrichten;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;


public class ElementType {

  public ElementType() {

  }

  /**
   * The prefix is uppercased once here so the type tests can compare it with an uppercased base
   * name. The restriction node is looked up in the schema from the element definition.
   */
  public ElementType(XmlSchema p_Schema, Node p_ElementDefinitionNode) {
    elementDefinitionNode = p_ElementDefinitionNode;
    namespaceUri = elementDefinitionNode.getNamespaceURI();
    restrictionNode = p_Schema.getRestriction(p_ElementDefinitionNode);
    schemaPrefix = p_Schema.getSchemaPrefix().toUpperCase();
  }

  /**
   * Uses the fixed prefix "XSD:" instead of asking a schema, so the type tests only recognise base
   * names written with that prefix, in any case.
   */
  public ElementType(Node p_ElementDefinitionNode, Node p_RestrictionNode) {
    elementDefinitionNode = p_ElementDefinitionNode;
    restrictionNode = p_RestrictionNode;
    namespaceUri = elementDefinitionNode.getNamespaceURI();
    schemaPrefix = "XSD:";
  }

  /**
   * Searches all descendants of the restriction node for elements with this local name in the
   * element definition's namespace and takes the value attribute of the first one. A facet in
   * another namespace is not found and yields "".
   */
  private String getFacetValue(String facetName) {
    NodeList facetNodeList = ((Element)restrictionNode).getElementsByTagNameNS(namespaceUri, facetName);
    if (facetNodeList.getLength() > 0) {
      String facetValue =((Element)facetNodeList.item(0)).getAttribute("value");
      return facetValue;
    } else {
      return  "";
    }
  }

  /**
   * Returns "" when the restriction has no base attribute, which makes every is... test false.
   */
  public String getBaseTypeName() {
    return ((Element)restrictionNode).getAttribute("base");
  }

  public String getMaxLength() {
    return getFacetValue("maxLength");
  }

  /**
   * An absent or empty facet gives -1. A non-numeric value makes Integer.parseInt throw
   * NumberFormatException to the caller.
   */
  public int getMaxLengthAsInt() {
    int maxLength = -1;
    String maxLengthString = this.getMaxLength();
    if(maxLengthString != null && maxLengthString.length()>0) {
      maxLength = Integer.parseInt(maxLengthString);
    }
    return maxLength;
  }

  public String getMinLength() {
    return getFacetValue("minLength");
  }

  public String getPattern() {
    return getFacetValue("pattern");
  }

  /**
   * Prefix and type name are joined with nothing between them, so with prefix "XSD:" a base of
   * "xsd:string" becomes "XSD:STRING" and matches. The second name is accepted whatever the
   * prefix.
   */
  public boolean isString() {
    String s = this.getBaseTypeName().toUpperCase();
    if(s.equals(this.schemaPrefix + "STRING") || s.equals("SATZENDETYP") ) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isInteger() {
    String s = this.getBaseTypeName().toUpperCase();
    if(s.equals(this.schemaPrefix + "INTEGER") || s.equals("SATZENDEINTTYP")  ) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isDecimal() {
    String s = this.getBaseTypeName().toUpperCase();
    if(s.equals(this.schemaPrefix + "DECIMAL") || s.equals("SATZENDEDECTYP") ) {
      return true;
    } else {
      return false;
    }
  }

  public String getTotalDigits() {
    return getFacetValue("totalDigits");
  }
  /**
   * Returns -1 for types that are neither integer nor decimal, even when a totalDigits facet is
   * present.
   */
  public int getTotalDigitsAsInt() {
    int totalDigits = -1;
    if(this.isInteger() || this.isDecimal()) {
      String totalDigitsString = this.getTotalDigits();
      if(totalDigitsString != null && totalDigitsString.length()>0) {
        totalDigits = Integer.parseInt(totalDigitsString);
      }
    }
    return totalDigits;
  }

  public String getFractionDigits() {
    return getFacetValue("fractionDigits");
  }
  /**
   * Only decimal types report fraction digits; all others give -1.
   */
  public int getFractionDigitsAsInt() {
    int fractionDigits = -1;
    if(this.isDecimal()) {
      String fractionDigitsString = this.getFractionDigits();
      if(fractionDigitsString != null && fractionDigitsString.length()>0) {
        fractionDigits = Integer.parseInt(fractionDigitsString);
      }
    }
    return fractionDigits;
  }

  public String getLength() {
    return getFacetValue("length");
  }

  public int getLengthAsInt() {
    int length = -1;
    String lengthString = this.getLength();
    if(lengthString != null && lengthString.length()>0)
      length = Integer.parseInt(lengthString);
    return length;
  }

  public String getMaxInclusive() {
    return getFacetValue("maxInclusive");
  }

  public String getMinInclusive() {
    return getFacetValue("minInclusive");
  }

  public String getElementName() {
    String elementName = null;
    elementName = ((Element)elementDefinitionNode).getAttribute("name");
    return elementName;
  }


  /**
   * Collects the name attribute of this element definition and of every enclosing element
   * definition in the same namespace, outermost first and this one last, as the iterator yields
   * document order. An XPath failure is printed and the names gathered so far are returned.
   */
  public ArrayList getElementAncestorNames() {
    ArrayList liste = new ArrayList();
    try {
      NodeIterator nIt = XPathAPI.selectNodeIterator(elementDefinitionNode,
          "ancestor-or-self::*[local-name()='element' and namespace-uri()='" + namespaceUri + "']");
      Node naechsterKnoten = nIt.nextNode();
      while(naechsterKnoten != null) {
        liste.add(((Element)naechsterKnoten).getAttribute("name"));
        naechsterKnoten = nIt.nextNode();
      }
      return liste;
    } catch(Exception e) {
      System.err.println("getElementParentName: " + e);
    }
    return liste;
  }

  /**
   * Compares the dotted name from the right. For ancestors [Satz, Teil, Feld] and "Teil.Feld" it
   * checks Feld against Feld, then Teil against Teil, and returns true. Extra outer ancestors are
   * ignored, so a shorter path matches more elements.
   */
  public boolean istGleich(String feldname) {
    StringTokenizer dieNamen = new StringTokenizer(feldname, ".");
    int anzahlVorfahren = dieNamen.countTokens();
    ArrayList nameAncestor = this.getElementAncestorNames();
    int anzahlAncestor = nameAncestor.size();
    // Checked before indexing so that anzahlAncestor-i never goes below zero in the loop.
    if(anzahlAncestor < anzahlVorfahren) {
      System.out.println("istGleich in ElementType : Ergebnis false : weniger Vorfahren als ben\u00f6tigt");
      return false;
    }
    ArrayList namensListe = new ArrayList();
    while(dieNamen.hasMoreTokens()) {
      namensListe.add(dieNamen.nextToken());
    }
    int letztePosition = namensListe.size();
    for(int i = 1; i<=anzahlVorfahren; i++) {
      String pruefName = (String)namensListe.get(letztePosition-i);
      String meinName = (String)nameAncestor.get(anzahlAncestor-i);
      if(! pruefName.equals(meinName)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Numeric types take totalDigits. String types take length if positive, else maxLength if
   * positive. Anything else stays -1. For example, a string with maxLength 30 and no length facet
   * gives 30, and an integer with totalDigits 5 gives 5.
   */
  public int getPositionLength() {
    int effectiveLength = -1;
    if(isInteger() || isDecimal()) {
      effectiveLength =  getTotalDigitsAsInt();
    } else if(isString()) {
      int length = getLengthAsInt();
      int maxLength = getMaxLengthAsInt();
      if(length > 0) {
        effectiveLength = length;
      } else if(maxLength > 0){
        effectiveLength = maxLength;
      }
    }
    return effectiveLength;
  }

  /**
   * True when any descendant attribute declaration in the namespace is named "Satzende". The loop
   * keeps going after a match, which does not change the result.
   */
  public boolean getSatzende() {
    boolean isSatzende = false;
    NodeList attributeNodeList = ((Element)elementDefinitionNode).getElementsByTagNameNS(namespaceUri, "attribute");
    if(attributeNodeList != null) {
      for(int i = 0; i < attributeNodeList.getLength(); i++) {
        if(((Element)attributeNodeList.item(i)).getAttribute("name").equals("Satzende"))
        {
          isSatzende = true;
        }
      }
    } else {
      return isSatzende;
    }
    return isSatzende;
  }

  /**
   * Lists every facet first as raw text and then parsed. Each parse sits in its own try, so a
   * malformed facet shows the exception text instead of ending the output.
   */
  @Override
  public String toString() {
    String returnString = "Klasse ElementType - Methode toString()";
    returnString = returnString + "\n  ElementName: " + getElementName();
    returnString = returnString + "\n  Facetten als String";
    returnString = returnString + "\n    length         : " + "\"" + getLength() + "\"";
    returnString = returnString + "\n    maxLength      : " + "\"" + getMaxLength() + "\"";
    returnString = returnString + "\n    minLength      : " + "\"" + getMinLength() + "\"";
    returnString = returnString + "\n    pattern        : " + "\"" + getPattern() + "\"";
    returnString = returnString + "\n    maxInclusive   : " + "\"" + getMaxInclusive() + "\"";
    returnString = returnString + "\n    minInclusive   : " + "\"" + getMinInclusive() + "\"";
    returnString = returnString + "\n    totalDigits    : " + "\"" + getTotalDigits() + "\"";
    returnString = returnString + "\n    fractionDigits : " + "\"" + getFractionDigits() + "\"";
    returnString = returnString + "\n  Facetten als Integer-Werte";
    try {
      returnString = returnString +"\n    length         :  " + getLengthAsInt();
    } catch(Exception e) {
      returnString = returnString +"\n    length         :  " + e.toString();
    }
    try {
      returnString = returnString +"\n    maxLength      :  " + getMaxLengthAsInt();
    } catch(Exception e) {
      returnString = returnString +"\n    maxLength      :  " + e.toString();
    }
    try {
      returnString = returnString +"\n    totalDigits    :  " + getTotalDigitsAsInt();
    } catch(Exception e) {
      returnString = returnString +"\n    totalDigits    :  " + e.toString();
    }
    try {
      returnString = returnString +"\n    fractionDigits :  " + getFractionDigitsAsInt();
    } catch(Exception e) {
      returnString = returnString +"\n    fractionDigits :  " + e.toString();
    }
    returnString = returnString +"\n  Boolesche Funktionen";
    returnString = returnString + "\n    isInteger      : ";
    if(isInteger()) {
      returnString = returnString + "TRUE";
    } else {
      returnString = returnString + "FALSE";
    }
    returnString = returnString + "\n    isDecimal      : ";
    if(isDecimal()) {
      returnString = returnString + "TRUE";
    } else {
      returnString = returnString + "FALSE";
    }
    returnString = returnString + "\n    isString       : ";
    if(isString()) {
      returnString += "TRUE";
    } else {
      returnString += "FALSE";
    }
    return returnString;
  }

  /**
   * Both nodes are set only by the two constructors that take arguments, and every facet and type
   * method casts them to Element, so those methods need one of those constructors.
   */
  private Node elementDefinitionNode = null;
  private Node restrictionNode = null;
  private String namespaceUri = "";
  private String schemaPrefix;


}
