/*
 * Keeps two process-wide lookup tables: one maps record-type versions to lists, the other maps
 * element type names to their definition nodes.
 */
package gdv.nachrichten;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;

public class SatzartElemente  {
  /**
   * The tables are static and created only here, so an instance must exist before any static
   * method is used. Each new instance discards all earlier entries.
   */
  public SatzartElemente() {
    typeList = new Hashtable();
    typeNameList = new Hashtable();
  }

  public static void putTl(String satzartVersion, ArrayList tlist) {
    typeList.put(satzartVersion, tlist);
  }
  public static ArrayList getTl(String satzartVersion) {
      return (ArrayList)typeList.get(satzartVersion);
  }

  public static void putTnl(String elementTypeName, Node elementTypeDefinitionNode) {
    try {
      typeNameList.put(elementTypeName, elementTypeDefinitionNode);
    } catch (Exception e) {
    }
  }
  public static Node getTnl(String elementTypeName) {
      return (Node)typeNameList.get(elementTypeName);
  }

  private static Hashtable typeList;
  private static Hashtable typeNameList;
}
