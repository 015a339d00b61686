/*
 * Iterates over the element definitions beneath a schema node. The constructor moves to the parent
 * of the first descendant xsd:element and walks that subtree with a TreeWalker. Its filter accepts
 * element nodes, drops complexType subtrees whole and skips other nodes while still visiting their
 * children. next keeps one node of lookahead and resolves ref attributes into global definitions
 * through XmlSchema.
 */
package gdv.nachrichten;

import java.util.NoSuchElementException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class ChildElementDefinitionNodeIterator {
   private XmlSchema schema;
   private Document doc;
   private Node nextNode = null;
   private TreeWalker walker;
   private boolean hasNext;

   public ChildElementDefinitionNodeIterator(Node rootNode, XmlSchema schema) {
      this.schema = schema;
      doc = rootNode.getOwnerDocument();
      try{
         // If no xsd:element is found, the failing getParentNode call is caught and the walk
         // starts from the given node.
         rootNode = XPathAPI.selectSingleNode(rootNode, ".//xsd:element").getParentNode();
      }catch (Exception e){
         System.err.println("ChildElementDefinitionNodeIterator-Err: " + e);
      }
      walker = ((DocumentTraversal) doc).createTreeWalker(rootNode,
              NodeFilter.SHOW_ELEMENT, new ElementDefFilter(), false);
      nextNode = walker.firstChild();
      hasNext = nextNode != null;
   }

   private class ElementDefFilter implements NodeFilter {
      public short acceptNode(Node n) {
         if (n.getLocalName().equals("element")) return FILTER_ACCEPT;
         if (n.getLocalName().equals("complexType")) return FILTER_REJECT;
         return FILTER_SKIP;
      }
   }

   public Node next() throws NoSuchElementException {
      if (nextNode == null) throw new NoSuchElementException("No next node");
      Node resNode = nextNode;
      // The walker advances before resolving refs, so it keeps walking from the referencing node,
      // not from the returned definition.
      nextNode = walker.nextNode();
      hasNext = nextNode != null;
      Element elem = (Element) resNode;
      if (elem.hasAttribute("ref")) {
         // An element written as a ref is swapped for the global definition with that name.
         resNode = schema.getGlobalElementDefinition(elem.getAttribute("ref"));
      }
      return resNode;
   }

   public boolean hasNext() {
      return hasNext;
   }
}
