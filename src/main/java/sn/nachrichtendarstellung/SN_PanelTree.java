/*
 * Shows decoded records as a Swing tree beside a scrollable form panel, and each tree node carries
 * an SN_SatzInfo holding that record's form panel, record data and message info. neuesRegister
 * creates a fresh SN_JPanel for each record and inserts nodes under the hidden root topmaster or
 * under the current top node aktTop. The inherited neuesFeld and buttonErgaenzen calls then fill
 * the panel of registerNode. Selecting a node, whether by mouse, waehleBlatt or resetFenster,
 * schedules runnableSelekt on the event thread, and selektiereBlatt fills a leaf's panel the first
 * time it is shown and puts it in the right-hand scroll pane. registerNode, blattNode and aktTop
 * are shared state that each insertion and each selection moves.
 */
package sn.nachrichtendarstellung;

import diverse.errorDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import sn.hilfsklassen.SN_Nachrichteninfo;
import sn.plausipruefung.SN_Datensatz;
import sn.plausipruefung.SN_Feldart;

/*-------------------------------------------------------------------
 Tree-Variante für GDV-Viewer
 -------------------------------------------------------------------*/

public class SN_PanelTree extends SN_PanelDyn implements ScrollPaneConstants
{
  static public final String cvsId= "$Id: SN_PanelTree.java,v 1.4 1999/10/21 14:00:55 mmuster Exp $";

  JPopupMenu popup;

  GridBagLayout meinGBL= new GridBagLayout();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jSPB= null;

  /**
   * aktTop is the current top-level node under topmaster. registerNode is the node whose panel
   * receives new fields and buttons. blattNode is the node whose data neuerTeilsatz extends.
   * zeigeTop is the level-one ancestor of the node last passed to markiereKnoten.
   */
  DefaultMutableTreeNode aktTop= null, topmaster= null,
                         registerNode= null, blattNode= null, zeigeTop= null;
  JTree jTBaum= null;
  DefaultTreeModel modell= null;

/**
 * Starts with a hidden root "GDV" and one placeholder child "<leer>", which is both aktTop and
 * registerNode, so field calls made before the first record still have a node to write to.
 */
public SN_PanelTree(SN_PrintStr pS)
  {
  meister= pS;
  topmaster= new DefaultMutableTreeNode(new SN_SatzInfo("GDV",jRegx,null,null));
  aktTop= new DefaultMutableTreeNode(new SN_SatzInfo("<leer>",jRegx,null,null));
  topmaster.add(aktTop);
  registerNode= aktTop;
  modell= new DefaultTreeModel(topmaster);
  jTBaum= new JTree(modell);
  jTBaum.addTreeSelectionListener(new meinBaumListener(this));
  // Without a viewer (no-argument constructor) the font size is the default of gibFontGroesse.
  int fGroesse= pS == null ? 11 : pS.gibInfo().gibFontGroesse();
  schrift = new Font("Dialog", Font.PLAIN, fGroesse);

  BaumRenderer renderer = new BaumRenderer(fGroesse);
  jTBaum.setCellRenderer(renderer);
  // The root is hidden, so the children of topmaster appear as the visible roots.
  jTBaum.setRootVisible(false);
  // With asksAllowsChildren the model decides leaf status by getAllowsChildren, so record nodes
  // later marked setAllowsChildren(false) draw as leaves, while category nodes draw as folders
  // even when they are empty.
  modell.setAsksAllowsChildren(true);
  // Built after schrift is assigned, because the menu items take that font.
  popup= erzeugeKontextMenu("Test");

  try
    {
    jbInit();
    }
  catch(Exception ex)
    {
    // A failure in jbInit is reported but the constructor still returns, leaving the panel partly
    // laid out.
    ex.printStackTrace();
    errorDlg.zeigeFehlerdialog(ex.getMessage(), cvsId);
    }
  }

public SN_PanelTree()
  {
  this(null);
  }
  //Component initialization
private void jbInit() throws Exception
  {
  // The tree sits on the left of the split pane and the form panel jSPS on the right, with the
  // divider at 200 pixels; a scroll increment of 70 moves the form roughly one row per click.
  this.setLayout(borderLayout1);
  jSPS = new JScrollPane(jRegx,VERTICAL_SCROLLBAR_AS_NEEDED,HORIZONTAL_SCROLLBAR_AS_NEEDED);
  jSPS.getHorizontalScrollBar().setUnitIncrement(70);
  jSPS.getVerticalScrollBar().setUnitIncrement(70);
  jSPB = new JScrollPane(jTBaum,VERTICAL_SCROLLBAR_AS_NEEDED,HORIZONTAL_SCROLLBAR_AS_NEEDED);
  JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
  splitPane.setTopComponent(jSPB);
  MouseListener popupListener = new PopupListener();
  jTBaum.addMouseListener(popupListener);
  splitPane.setBottomComponent(jSPS);
  meinGBL = new GridBagLayout();
  jRegx.setLayout(meinGBL);
  splitPane.setDividerLocation(200);
  this.setPreferredSize(new Dimension(900, 800));
  this.add(splitPane, BorderLayout.CENTER);
  }

  public void neuesFeld(String name, String wert, int laenge, SN_Feldart feldArt, boolean istMuss,
            int teilSatzNr, int feldnr, boolean editierbar, int anzeigen)
    {
    // Reorders the arguments for the inherited builder and targets the panel of registerNode, so
    // neuesRegister or the constructor's placeholder must have set that node first.
    super.neuesFeld(name,wert,laenge,editierbar,anzeigen,feldArt,istMuss,teilSatzNr,feldnr,
                                      ((SN_SatzInfo)registerNode.getUserObject()).gibRegister());
    }

public void neuesFeld(String name, int aktiv, Vector werte, SN_Feldart feldArt,
                        boolean istMuss, int teilSatzNr, int feldnr,
                        boolean editierbar, int anzeigen, int adrFeld)
    {
    super.neuesFeld(name,aktiv,werte,editierbar,anzeigen,feldArt,istMuss,
                    teilSatzNr,feldnr,adrFeld,((SN_SatzInfo)registerNode.getUserObject()).gibRegister());
    }

public void buttonErgaenzen (String name, SN_Nachrichteninfo nachrichtenInfo)
    {
    SN_SatzInfo sI= (SN_SatzInfo)registerNode.getUserObject();
    String buttonTyp= sI.gibButtonTyp();
    // When the type is "Auswählen", a capture button goes into slot false and a display button
    // into slot true; the display button stays disabled until fuelleAnhangInfo enables it. For any
    // other type, an existing capture button is disabled and the display button stays enabled.
    boolean willErfassen= buttonTyp.equals("Auswählen");
    if (willErfassen)
      {
      sI.setzeButton(false,super.buttonErgaenzen
          (sI.gibRegister(),name,nachrichtenInfo,buttonTyp));
      }
    else
      {
      JButton jBErf= sI.gibButton(false);
      if (jBErf != null) jBErf.setEnabled(false);
      }
    sI.setzeButton(true,super.buttonErgaenzen
        (sI.gibRegister(), name, nachrichtenInfo,"Anzeigen"));
    if (willErfassen) sI.gibButton(true).setEnabled(false);
    }

/**
 * blatt 0, 2 and 3 reuse or create a category node named regName (blatt 3 puts it under the first
 * top node and makes it aktTop) and then, for 2, 3 or when not appending, add a record node
 * beneath it. Any other blatt value adds the record node directly under aktTop, or under the first
 * top node for blatt 4. Example: blatt 0 with anfuegen true creates only the category, and
 * registerNode and blattNode both point at it.
 */
public void neuesRegister(String regName, String name, SN_Datensatz satz,
                          SN_Nachrichteninfo nachrichtenInfo, int blatt, boolean anfuegen)
    {
    DefaultMutableTreeNode satzNode= null, tmpAktNode= registerNode;
    // Each call starts a new panel; the spacer label with ipadx 100 in row 0 reserves width, and
    // ipadx is reset so later rows do not inherit it.
    jRegx= new SN_JPanel(this);
    MouseListener popupListener = new PopupListener();
    jRegx.addMouseListener(popupListener);
    meinGBL = new GridBagLayout();
    jRegx.setLayout(meinGBL);
    meinGBC.ipadx= 100;
    cntZeile= 0;
    neuesLabel(" ",jRegx);
    meinGBC.ipadx= 0;
    int ort= 0;
    // Only the current registerNode is compared, so consecutive records of the same register share
    // one category node.
    boolean bed= tmpAktNode.getUserObject().toString().equals(regName);
    if (blatt == 0 || blatt == 2 || blatt == 3)
      {
      if (!bed)
        {
        DefaultMutableTreeNode category= new DefaultMutableTreeNode
              (new SN_SatzInfo(regName,jRegx,satz,nachrichtenInfo));
        if (blatt == 3) modell.insertNodeInto(category,((MutableTreeNode)gibTop(true).getFirstChild()),
                                                       (gibTop(true).getFirstChild()).getChildCount());
        else modell.insertNodeInto(category,gibTop(false),gibTop(false).getChildCount());
        tmpAktNode= category;
        }
      if (blatt == 3) aktTop= tmpAktNode;
      if (blatt == 2 || blatt == 3 || !anfuegen)
        {
        ort= tmpAktNode.getChildCount();
        if (!anfuegen)
          {
          // When not appending onto a record leaf, the new node takes that leaf's index in its
          // parent, which places it just before the leaf; the parent becomes the insertion target.
          if (tmpAktNode.isLeaf() && !tmpAktNode.getAllowsChildren())
            {
            ort= ((DefaultMutableTreeNode)tmpAktNode.getParent()).getIndex(tmpAktNode);
            tmpAktNode= (DefaultMutableTreeNode)tmpAktNode.getParent();
            }
          else ort= tmpAktNode.getChildCount();
          }
        satzNode= new DefaultMutableTreeNode(new SN_SatzInfo(name.equals(" ") ? regName : name,jRegx,satz,nachrichtenInfo));
        modell.insertNodeInto(satzNode,tmpAktNode,ort);
        }
      }
    else
      {
      if (blatt == 4) ort= ((DefaultMutableTreeNode)gibTop(true).getFirstChild()).getChildCount();
      else ort= gibTop(false).getChildCount();
      if (!anfuegen)
        {
        if (tmpAktNode.isLeaf()) ort= ((DefaultMutableTreeNode)tmpAktNode.getParent()).getIndex(tmpAktNode);
        else ort= tmpAktNode.getChildCount();
        }
      satzNode= new DefaultMutableTreeNode(new SN_SatzInfo(regName,jRegx,satz,nachrichtenInfo));
      if (blatt == 4) modell.insertNodeInto(satzNode,(DefaultMutableTreeNode)gibTop(true).getFirstChild(),ort);
      else modell.insertNodeInto(satzNode,gibTop(false),ort);
      tmpAktNode= satzNode;
      }
    // Rows added afterwards start at 1, below the spacer row.
    cntZeile= 1;
    // Every record node is forced to be a leaf. When a new category was created, its path is
    // expanded later on the event thread.
    if (blatt == 1 || blatt == 2 || blatt == 3 || blatt == 4 || !anfuegen)
      {
      satzNode.setAllowsChildren(false);
      if (!bed)
        {
        TreeNode[] nodes= modell.getPathToRoot(satzNode);
        final TreePath path= new TreePath(nodes);
        registerNode= tmpAktNode;
        blattNode= satzNode;
        SwingUtilities.invokeLater(new Runnable()
          {
          public void run()
            {
            jTBaum.makeVisible(path);
            }
          });
        }
      registerNode= tmpAktNode;
      blattNode= satzNode;
      }
    else
      {
      // Only reached for blatt 0 with anfuegen true, where just a category exists.
      registerNode= tmpAktNode;
      blattNode= tmpAktNode;
      }
    }

public void neuerTeilsatz(SN_Datensatz satz, int blatt)
    {
    ( (SN_SatzInfo) blattNode.getUserObject()).neuerTeilsatz(satz);
    jRegx.neuerTeilsatz();
    }

public void fuelleRegister(JPanel register)
    {
    // A blank label in row cntZeile with weight 100 and spans of 0 (GridBagConstraints.REMAINDER)
    // absorbs the spare space so the fields stay packed at the top left; the constraints are then
    // restored for later additions.
    jLabelx= new JLabel(" ");
    meinGBC.gridx = 0;
    meinGBC.gridy = cntZeile;
    meinGBC.weightx = 100.;
    meinGBC.weighty = 100.;
    meinGBC.gridheight = 0;
    meinGBC.gridwidth = 0;
    register.add(jLabelx, meinGBC);
    meinGBC.weightx = 1.;
    meinGBC.weighty = 0.;
    meinGBC.gridheight = 1;
    meinGBC.gridwidth = 1;
    }

public void holeRegister(String regName, String name, SN_Datensatz satz,
                         SN_Nachrichteninfo nachrichtenInfo, boolean blatt)
    {
    }

public void Abschluss()
    {
    }

public int druckAusgabe(StringBuffer zeile1, StringBuffer zeile2, Vector werte,
                        int satzNr, int teilSatzNr, boolean neuerSatz, int anzeigen,
                        boolean sollDrucken)
    {
    return -1;
    }

public void setzeGraphSeite(Graphics2D g2d, int hoehe, int weite)
    {
    }

public void resetFenster(boolean willSchliessen)
    {
    // Children are changed directly on the nodes, which fires no model events, so reload is needed
    // to redraw the tree.
    topmaster.removeAllChildren();
    jRegx.removeAll();
    aktTop= new DefaultMutableTreeNode(new SN_SatzInfo("<leer>",jRegx,null,null));
    topmaster.add(aktTop);
    modell.reload();
    registerNode= aktTop;
    // After a reset with willSchliessen, the placeholder node is selected on the event thread.
    if (willSchliessen) SwingUtilities.invokeLater(new runnableSelekt(this,registerNode));
    }

public DefaultMutableTreeNode gibTop(boolean topmasterGewaehlt)
    {
    // true returns the hidden root; false returns the current top node.
    if (topmasterGewaehlt) return topmaster;
    return aktTop;
    }

public DefaultMutableTreeNode gibSelektiert()
  {
  return (DefaultMutableTreeNode)jTBaum.getLastSelectedPathComponent();
  }

public void aendereTop(String name, boolean willErsetzen)
  {
  final DefaultMutableTreeNode alterTop= aktTop;
  // && binds tighter than ||, so a "<leer>" placeholder is removed whatever willErsetzen is. Any
  // other old top is removed only when replacing and when more than one top node exists.
  if (willErsetzen && topmaster.getChildCount() > 1 || aktTop.toString().equals("<leer>"))
    SwingUtilities.invokeLater(new Runnable()
      {
      public void run()
        {
        modell.removeNodeFromParent(alterTop);
        }
      });
  aktTop= new DefaultMutableTreeNode(new SN_SatzInfo(name,jRegx,null,null));
  // The new top is appended at the end and becomes aktTop immediately, while the removal and the
  // change notice run later on the event thread.
  modell.insertNodeInto(aktTop,topmaster,topmaster.getChildCount());
  SwingUtilities.invokeLater(new runnableChanged(modell,topmaster));
  }

public boolean frageErsetzen()
  {
  boolean willLoe= true;
  int auswahl= -1;
  // With at most one top node the method returns true without asking. Otherwise OK gives true, and
  // Cancel or closing the dialog gives false.
  if (topmaster.getChildCount() > 1)
    {
    auswahl= JOptionPane.showConfirmDialog(this,"Vorhandene Antwort löschen?", "Schadennetz-Viewer:", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
    willLoe= (auswahl == JOptionPane.OK_OPTION);
    }
  return willLoe;
  }
public void setzeContainerTyp(SN_NachrichtenContainerAnzeiger name)
  {
  // The container type is kept on the root's SN_SatzInfo, so there is one per panel.
  DefaultMutableTreeNode top= gibTop(true);
  ((SN_SatzInfo)top.getUserObject()).setzeContainerTyp(name);
  }

public SN_NachrichtenContainerAnzeiger gibContainerTyp()
  {
  DefaultMutableTreeNode top= gibTop(true);
  return ((SN_SatzInfo)top.getUserObject()).gibContainerTyp();
  }

public void setzeName(String name)
  {
  DefaultMutableTreeNode top= gibTop(false);
  ((SN_SatzInfo)top.getUserObject()).setzeName(name);
  // Renames the current top node and schedules a change notice so the tree redraws its label.
  SwingUtilities.invokeLater(new runnableChanged(modell,top));
  }

public void waehleBlatt()
  {
  // Relies on topmaster having at least one child, which the constructor and resetFenster provide;
  // getFirstChild throws on an empty node.
  DefaultMutableTreeNode node= (DefaultMutableTreeNode)gibTop(true).getFirstChild();
  if (!node.isLeaf())
    {
    registerNode= (DefaultMutableTreeNode)node.getFirstChild();
    }
  else registerNode= node;
  SwingUtilities.invokeLater(new runnableSelekt(this,registerNode));
  SwingUtilities.invokeLater(new runnableMark(this,registerNode));
  }

void selektiereBlatt(DefaultMutableTreeNode node)
  {
  SN_SatzInfo nodeInfo;
  // A node with children is replaced by its first child, and selecting that child in the tree
  // fires the selection listener again.
  if (!node.isLeaf() && node.getChildCount() > 0)
    {
    node= (DefaultMutableTreeNode)node.getFirstChild();
    markiereKnoten(node);
    }
  nodeInfo= (SN_SatzInfo)node.getUserObject();
  if (node.isLeaf())
    {
    // On the first visit, each stored record of a record leaf is drawn into the panel, the filler
    // row is added, and the init flag is set. Later visits only refresh the panel.
    if (nodeInfo.gibInit())
      {
      jRegx= nodeInfo.gibRegister();
      jRegx.aktualisiereStandard();
      }
    else
      {
      if (!node.getAllowsChildren())
        {
        int anz= nodeInfo.gibSatzAnz();
        for (int i= 0; i < anz; i++) nodeInfo.gibSatz(i).zeige1(nodeInfo.gibInfo(),nodeInfo.gibNachricht());
        }
      jRegx= nodeInfo.gibRegister();
      jRegx.aktualisiereStandard();
      fuelleRegister(jRegx);
      nodeInfo.setzeInit(true);
      }
    jRegx.setVisible(true);
    jSPS.setViewportView(jRegx);
    meister.display();
    }
  }

void markiereKnoten(DefaultMutableTreeNode node)
  {
  zeigeTop= node;
  while (zeigeTop.getLevel() > 1) zeigeTop= (DefaultMutableTreeNode)zeigeTop.getParent();
  TreeNode[] nodes= modell.getPathToRoot(node);
  TreePath path= new TreePath(nodes);
  jTBaum.scrollPathToVisible(path);
  jTBaum.setSelectionPath(path);
  }

public void aktualisiereName()
  {
  StringBuffer sb= null;
  SN_SatzInfo nodeInfo= (SN_SatzInfo)registerNode.getUserObject();
  SN_Datensatz wSatz= nodeInfo.gibSatz(0);
  // Converts the one-based address-marker position to an index. Example: a marker of 5 gives index
  // 4 and reads gibComboWert(0,4). Markers of 0 or 1 skip renaming, as does a record that needs no
  // folder or a null text.
  int fAdrK= wSatz.gibSatzart().gibFeldAdressKennzeichen()-1;
  if (fAdrK > 0 && wSatz.gibBrauchtOrdner())
    {
    sb= wSatz.gibAdressKennzText(nodeInfo.gibRegister().gibComboWert(0,fAdrK),nodeInfo.gibInfo().gibSys());
    if (sb != null)
      {
      nodeInfo.setzeName(sb.toString());
      SwingUtilities.invokeLater(new runnableChanged(modell,registerNode));
      }
    }
  }

private class meinBaumListener implements TreeSelectionListener
  {
  SN_PanelTree meister;

  public meinBaumListener(SN_PanelTree meisterPanel)
    {
    meister= meisterPanel;
    }

  public void valueChanged(TreeSelectionEvent e)
    {
    // Keeps registerNode in step with the tree selection; clearing the selection yields null,
    // which is ignored.
    registerNode= gibSelektiert();
    if (registerNode == null)
      return;
    SwingUtilities.invokeLater(new runnableSelekt(meister,registerNode));
    }
  }

private JPopupMenu erzeugeKontextMenu(String name)
    {
    JPopupMenu popup= new JPopupMenu(name);
    JMenuItem item = new JMenuItem("drucke... ");
    item.addActionListener(new mIDruck_actionAdapter(this));
    // Both menu items are created disabled and use the panel font.
    item.setEnabled(false);
    item.setFont(schrift);
    popup.add(item);
    item = new JMenuItem("zeige Anhang...");
    item.addActionListener(new mIAnhang_actionAdapter(this));
    item.setEnabled(false);
    item.setFont(schrift);
    popup.add(item);
    return popup;
    }

public void fuelleAnhangInfo(String pfad, File datei, boolean loeschbar)
  {
  SN_SatzInfo sI= (SN_SatzInfo)registerNode.getUserObject();
  // Renames registerNode to the file name and records the file's length, cut to int.
  StringBuffer name= new StringBuffer(datei.getName());
  sI.setzeName(name.toString());
  SwingUtilities.invokeLater(new runnableChanged(modell,registerNode));
  // The full path is built before the extension is split off the name.
  String filename= pfad+File.separator+name;
  int laenge= (int)datei.length();
  sI.gibInfo().setzeAnhangInfo(-1,laenge,new StringBuffer(pfad+File.separator),name,loeschbar);
  String extention= "";
  // Splits at the first dot. Example: "bericht.v1.pdf" gives the extension "v1.pdf" and the base
  // "bericht", which fill field slots 8 and 10; slot 11 gets the base cut to 8 characters and slot
  // 13 gets the length.
  int ort= name.toString().indexOf(".",0);
  if (ort != -1)
    {
    extention= name.substring(ort+1);
    name.delete(ort,name.length());
    }
  SN_JPanel pan= sI.gibRegister();
  pan.setzeFeldWert(0,8,extention);
  pan.setzeFeldWert(0,10,name.toString());
  ort= name.length();
  if (ort > 8) ort= 8;
  pan.setzeFeldWert(0,11,name.substring(0,ort));
  pan.setzeFeldWert(0,13,String.valueOf(laenge));
  // The display button gets the file path as its command and is enabled, while the capture button
  // is disabled.
  sI.setzeButtonKdo(true,filename);
  sI.gibButton(true).setEnabled(true);
  JButton jBErf= sI.gibButton(false);
  if (jBErf != null) jBErf.setEnabled(false);
  }

void mIDruck_actionPerformed(ActionEvent e)
    {
    }

void mIAnhang_actionPerformed(ActionEvent e)
    {
    }

class PopupListener extends MouseAdapter
    {
    /**
     * Both the press and the release are checked because platforms differ in which event is the
     * popup trigger.
     */
    public void mousePressed(MouseEvent e)
      {
      maybeShowPopup(e);
      }

    public void mouseReleased(MouseEvent e)
      {
      maybeShowPopup(e);
      }

    private void maybeShowPopup(MouseEvent e)
      {
      if (e.isPopupTrigger()) popup.show(e.getComponent(), e.getX(), e.getY());
      }

    }

}
