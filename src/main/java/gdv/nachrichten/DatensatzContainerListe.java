/*
 * Holds the record containers of one GDV message. It is built either from an XML message node or
 * from a GDV input stream of 256-byte blocks. The stream constructor peeks at the first block to
 * choose the message type name, restoring the stream via mark/reset where supported, and then
 * builds the Header. init then looks up that name's schema definition, so the name must be set
 * first. Field values are cut from a block at offsets summed from schema field lengths, and the
 * per-version type lists are cached. toGdv and toXml here only print an error.
 */
package gdv.nachrichten;

import gdv.utilities.GdvUtilities;
import gdv.utilities.NachrichtenException;
import gdv.utilities.Trace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatensatzContainerListe
{
	/** The List which contains all DatensatzContainer Objects */
	protected Hashtable containerListe;

	/** The set of Adresskennzeichen for the records in this nachricht, each kind only one time*/
	protected TreeSet adresskennzeichenSet = null;			

	/** List of all records separated by SatzartName - SatzartNr */
	protected Hashtable satzartListeNameNr = null;	

	/** List of all records separated by SatzartNr - SatzartName */
	protected Hashtable satzartListeNrName = null;  

	/** The attached XML message document */	
	protected Node xmlNachrichtDokument = null;

	/** The attached GdvInputStream */	
	protected InputStream gdvNachrichtInputStream = null;						

	/** This schema describes the struct of a gdv Message */
	protected XmlSchema schema = null;					

	/** The release of the schema eg 2000 */ 
	protected String release = "2000";            

	/** Describes the struct of a gdv Message (Vorsatz up to Nachsatz) */
	protected Node nachrichtDefinitionNode = null;	

	/** this Node describes the Header of the GdvNachricht */
	protected Header header = null;							

	/** this is the Name of the Nachricht eg. "Schadenmeldung" */
	protected String nachrichtenTypName = "";

	/** all Anhänge belonging to this message */
	protected ArrayList anhangListe = new ArrayList();

	protected int offsetAnhang = 0;

	/**
	 * Set by findeAnhangNode: true when the next element sibling of the examined node is named
	 * Anhang, false when there is none or it has another name.
	 */
	protected boolean folgtAnhang = false;
	
	protected boolean hasAllgemeineSchadendaten=false;

	protected boolean kalkulationGeschrieben=false;

	/**
	 * Returned by getNaechsteSatzart when no full 256-byte block can be read, so callers compare
	 * against it to detect the end of input.
	 */
	public final static String DATEIENDE = "!Ende!";

	protected final static String LOGEIN_RWBWIEDER = "Restwertboersewiederbeschaffungsangebot";
	protected final static String LOGEIN_SMELD = "Schadenmeldung";
	protected final static String LOGEIN_SMELDABRECH = "SchadenmeldungAbrechnung";
	protected final static String LOGEIN_SVAUF = "Sachverstaendigenbeauftragung";


	/**
	 * Takes the message type name from the root node's name; only the name-to-number table is set
	 * on this path, so satzartListeNrName stays null.
	 */
	public DatensatzContainerListe (Node p_XmlNachrichtDokument, XmlSchema p_Schema, Hashtable p_SatzartListeNameNr,
																																										 String release) 
	{
		this.xmlNachrichtDokument = p_XmlNachrichtDokument;
		this.schema = p_Schema;
		this.release = release; 
		this.nachrichtenTypName = p_XmlNachrichtDokument.getNodeName();
		header = new Header(p_XmlNachrichtDokument, p_Schema, release);
		this.satzartListeNameNr = p_SatzartListeNameNr;
		init();
	}

	public DatensatzContainerListe (InputStream p_gdvNachrichtInputStream, XmlSchema p_Schema,
																																																	 Hashtable p_SatzartListeNrName,  Hashtable p_SatzartListeNameNr,
																																																	 String release) 
	{
		gdvNachrichtInputStream = p_gdvNachrichtInputStream;
		schema = p_Schema;
		this.release = release; 
		// Peeks the first record type: for releases other than 2000 a leading 4001 record sets the
		// type name to "Vorsatz"; otherwise the name is read from the type number field of the
		// first block.
		String sa = getNaechsteSatzart();
		if(release.equals("2000") || !sa.equals("4001"))
		{
			defineNameLogischeEinheitGdv();
		}
		else
		{
			nachrichtenTypName = "Vorsatz";
		}
		// Runs after the peeks, which return a markable stream to its start via mark and
		// reset.
		header = new Header(gdvNachrichtInputStream, schema, release);
		this.satzartListeNrName = p_SatzartListeNrName;
		this.satzartListeNameNr = p_SatzartListeNameNr;
		init();
	}
	
	/**
	 * Resets the container table and the Adresskennzeichen set, then resolves
	 * nachrichtDefinitionNode from nachrichtenTypName, which both constructors set before calling
	 * this.
	 */
	protected void init()
	{
		containerListe = new Hashtable();
		adresskennzeichenSet = new TreeSet();
		nachrichtDefinitionNode = schema.getGlobalElementDefinition(nachrichtenTypName);
	}

	/**
	 * Selects descendants named pSuch and takes their Adresskennzeichen child; str() gives the
	 * string value of the first match in document order, or an empty string if none match; any
	 * exception yields null.
	 */
	protected String getAdressKennzeichen(Node pNode, String pSuch)
	{
		String res = null;
		try{
			String xString = "./descendant::node()[name()= '" + pSuch + "']/node()[name()='Adresskennzeichen']";
			res = XPathAPI.eval(pNode, xString).str();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same lookup as getAdressKennzeichen, but for the Partnerreferenz child; returns empty string
	 * on no match and null on exception.
	 */
	protected String getPartnerReferenz(Node pNode, String pSuch)
	{
		String res = null;
		try{
			String xString = "./descendant::node()[name()= '" + pSuch + "']/node()[name()='Partnerreferenz']";
			res = XPathAPI.eval(pNode, xString).str();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return res;
	}

	
	/**
	 * Returns the Inhalt child of pNode (null if absent or on error) and, as a side effect,
	 * updates folgtAnhang from the following sibling, skipping at most one non-element node.
	 */
	protected Node findeAnhangNode(Node pNode)
	{
		Node anhangNode=null,testNode=null;
		try{
			String xString = "child::node()[name()='Inhalt']";
			anhangNode = XPathAPI.selectSingleNode(pNode,xString);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		testNode = pNode.getNextSibling();
		// skip one non-element sibling (e.g. whitespace text)
		if(testNode != null && testNode.getNodeType() != Node.ELEMENT_NODE)
		{
			testNode = testNode.getNextSibling();
		}					
		this.folgtAnhang = (testNode != null) && testNode.getNodeName().equals("Anhang");
		return anhangNode;
	}

	/**
	 * Satzart 4900 in the first four bytes marks an Anhang block; non-numeric bytes there make
	 * parseInt throw NumberFormatException.
	 */
	protected boolean isAnhang(byte[] block)
	{
		String Satzart = GdvUtilities.getBlockInhalt(0,4,block);
		if (Integer.parseInt(Satzart)==4900)
		{
			return true;
		}
		return false;
	}

	/**
	 * Counts the Satzende attribute declarations in the schema definition of the block's Satzart,
	 * one per part record; e.g. two matches give 2. Zero matches give 0, and only an exception
	 * keeps the default 1.
	 */
	protected int getAnzahlTeildatensaetze( byte[] block )
	{
		String satzart = GdvUtilities.getBlockInhalt(0,4,block);
		String satzartName = getSatzartName( satzart );
		Node satzartDefinitionNode = schema.getGlobalElementDefinition( satzartName );
		String schemaPrefix = schema.getSchemaPrefix();
		String queryString = ".//"+schemaPrefix+"attribute[@name=\'Satzende\']";
		NodeList result;
		int Laenge = 1;
		try{
			result = XPathAPI.selectNodeList( satzartDefinitionNode, queryString );
			Node zeile = result.item( 0 );
			Node spalte = result.item( 1 );
			if( result != null )
			{
				Laenge = result.getLength();
			}
		}catch(Exception e)
		{}
		return Laenge; 
	}

	/**
	 * Sums the 256-byte block counts of all containers except Vorsatz and Nachsatz; e.g.
	 * containers with 2 and 1 blocks plus a Vorsatz give 3.
	 */
	public int getAnzahlDatensaetze()
	{
		int anzahlDatensaetze = 0 ;
		int anzahlTeile; 
		Enumeration enu = containerListe.elements();
		DatensatzContainer container;
		while (enu.hasMoreElements())
		{
			container = (DatensatzContainer) enu.nextElement();
			String satzartName = container.getSatzartName();
			if(!satzartName.equals("Vorsatz") && !satzartName.equals("Nachsatz"))
			{
				anzahlTeile = container.getBlock256Liste().size();
				anzahlDatensaetze = anzahlDatensaetze + anzahlTeile ;
			}
		}
		return anzahlDatensaetze;
	}


	/**
	 * Makes a single read call; end of stream, an exception (readLength stays -1) or a read
	 * shorter than length all return null.
	 */
	protected byte[] getNextBlockFromInputStream(int length) throws NachrichtenException
	{
		byte[] tmpBlock = new byte[length];
		int readLength = -1; 
		try
		{
			readLength = gdvNachrichtInputStream.read(tmpBlock,0,length);
		}
		catch (Exception e)
		{
		  System.out.println("Fehler beim NextBlockread");
		  e.printStackTrace();
		}
		//EOF
		if (readLength==-1)
		{
			tmpBlock=null;
		}
		// an incomplete block is treated as no block
		if (readLength<length)
		{
			tmpBlock = null;
		}
		return tmpBlock;
	}

	protected String getSatzartName(String pNr)
	{
		String res = null;
		res = (String) this.satzartListeNrName.get(pNr);
		return res;
	}

	/**
	 * The field's offset is the sum of the lengths of all fields listed before it. The type list
	 * is cached per satzartVersion via SatzartElemente, so it is built with
	 * getBasisElementTypeList only once per version. If the field is not found, the result is an
	 * empty string.
	 */
	protected String getFeldFromGdvNachricht(byte[] block, String feldName, Node satzartDefinitionNode, String satzartVersion)
	{
		Trace.In(this, "getFeldFromGdvNachricht", feldName);
		String satzName = ((Element) satzartDefinitionNode).getAttribute("name");
		ArrayList tlist = null;
		tlist = SatzartElemente.getTl(satzartVersion);
		if (tlist == null)
		{
			tlist = new ArrayList();
			tlist = GdvUtilities.getBasisElementTypeList(this.schema, tlist, satzartDefinitionNode);
			SatzartElemente.putTl(satzartVersion, tlist);
		}
		boolean gefunden = false;
		String feldInhalt = "";
		int pos = 0;
		int len = 0;
		for (int i = 0; i < tlist.size(); i++)
		{
			if (((ElementType) tlist.get(i)).istGleich(feldName))
			{
				len = ((ElementType) tlist.get(i)).getPositionLength();
				gefunden = true;
				break;
			}
			else
			{
				pos = pos + ((ElementType) tlist.get(i)).getPositionLength();
			}						  
		}
		// Non-Vorsatz records shift the offset by 7 plus the header length, and by one more except
		// for Anhang, Fehlerbeschreibung and SatzartZurFreienVerfuegung; e.g. preceding lengths
		// 4+10 and header length 20 give 14+7+20+1 = 42.
		if (!satzName.equals("Vorsatz"))
		{
			if(satzName.equals("Anhang") || satzName.equals("Fehlerbeschreibung") || satzName.equals("SatzartZurFreienVerfuegung"))
			{
				pos = pos + 7 + this.header.getLength();
			}
			else
			{
				pos = pos + 7 + this.header.getLength() + 1;
			}
		}				

		if (gefunden)
		{   
			feldInhalt = GdvUtilities.getBlockInhalt(pos, len, block);
		}
		Trace.Out(this, "getFeldFromGdvNachricht", feldInhalt);
		return feldInhalt.trim();
	}

	/**
	 * Counts keys that start with the trimmed name followed by the trimmed AK; e.g. "Schaden" and
	 * "01" match "Schaden01" and "Schaden01x" but not "Schaden0".
	 */
	protected int getContainerAnzahl(String p_SatzartName, String p_AK)
	{
		Trace.In(this, "getContainerAnzahl", p_SatzartName, p_AK );

		String findKeyString = p_SatzartName.trim() + p_AK.trim();
		int counter = 0;
		String key;
		int tmpKeyLength = findKeyString.length();
		for (Enumeration e = containerListe.keys() ; e.hasMoreElements() ;) 
		{
			key = (String) e.nextElement(); 
			if ( key.length() >= tmpKeyLength)
			{
				if ((key.substring(0, tmpKeyLength)).equals(findKeyString))
				{
					counter = counter + 1;
				}	   
			}            
		}
		Trace.Out(this, "getContainerAnzahl", new Integer(counter));
		return counter;
	}

	/**
	 * Appends the XML of the container stored under p_Key to p_XmlNode; an unknown key leaves the
	 * document unchanged. The same document object is returned.
	 */
	protected Document appendOneNodeToXmlDocument (Document p_Document, Node p_XmlNode, 
																																																																		String p_Key)
	{
		Trace.In(this, "appendOneNodeToXmlDocument", "Key: " + p_Key);
		DatensatzContainer myContainer = (DatensatzContainer)containerListe.get(p_Key); 
		if (myContainer!=null)
		{

			Node tmpNode = myContainer.toXml (p_Document);
			p_XmlNode.appendChild (tmpNode);
		}
		Trace.Out(this, "appendOneNodeToXmlDocument");
		return p_Document;

	}

	protected String getSatzartNr(String p_Name)
	{
		String res = null;
		res = (String) this.satzartListeNameNr.get(p_Name);
		return res;
	}

	/**
	 * True only when the name has an entry in the name-to-number table.
	 */
	protected boolean isSatzartName(String p_Name)
	{
		if(this.satzartListeNameNr.get(p_Name) != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Finds the type number field in the schema (in Vorsatz for release 2000, otherwise in
	 * BeschreibungLogischeEinheit) by summing the lengths of the fields before it. It then reads
	 * that field from the first block, restores the stream and maps the number to a name. If the
	 * field or the block is missing, nachrichtenTypName keeps its previous value.
	 */
	private void defineNameLogischeEinheitGdv()
	{
		ArrayList typeList=new ArrayList();
		boolean nachrichtVorhanden=false;
		try
		{
			int startPos=0,len=0;
			String xString=null, nTLE=null;
			String schemaPrefix = schema.getSchemaPrefix();
			if(release.equals("2000"))
			{
				xString = "//child::" + schemaPrefix + "schema/" + schemaPrefix + "element[@name='Vorsatz']";
				nTLE = "Nachrichtentyp";
			}
			else
			{
				xString = "//child::" + schemaPrefix + "schema/" + schemaPrefix + "element[@name='BeschreibungLogischeEinheit']";
				nTLE = "NrLogischeEinheit";
			}
			Node vorsatzNode = XPathAPI.selectSingleNode(this.schema.getSchemaDocument(),xString);//findet Satzartnode im Schema;

			if (vorsatzNode!=null)
			{         
				typeList=GdvUtilities.makeElementTypeList(vorsatzNode, this.schema);  //Schema auf Basis der TL zerlegen
				for (int i=0;i<typeList.size();i++)
				{
					if (((ElementType)typeList.get(i)).getElementName().equals(nTLE)) 
					{
						len=((ElementType)typeList.get(i)).getPositionLength();
						nachrichtVorhanden=true;
						break;
					}
					else
					{
						startPos=startPos+((ElementType)typeList.get(i)).getPositionLength();
					}
				}
			}
			if (!release.equals("2000")) // fixed position of the field for releases other than 2000
			{
				len = 3;
				startPos = 70;
			}
			// The fixed offsets above are applied only when the field was found in the schema,
			// since this flag still gates the read.
			if (nachrichtVorhanden==true)
			{
				nachrichtVorhanden=false;
				String nachrichtenTypNr=null;
				byte[] tmpBlock256;
				int int256 = 256; 
				tmpBlock256 = new byte[int256];
				// A read limit of 256 equals the block size, so reset stays valid after reading
				// exactly one block.
				if(gdvNachrichtInputStream.markSupported())
				{
					gdvNachrichtInputStream.mark(256);
				}
				tmpBlock256=getNextBlockFromInputStream(int256);
				if (tmpBlock256!=null)
				{
					nachrichtenTypNr=new String(tmpBlock256,startPos,len);
					if(gdvNachrichtInputStream.markSupported())
					{
						gdvNachrichtInputStream.reset();
					}
					else
					{
						gdvNachrichtInputStream.skip(-int256);
					}
					nachrichtenTypName = GdvUtilities.getNachrichtName(schema, nachrichtenTypNr);
				}				
			}				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}  
	}
	
	/**
	 * Returns the first four characters of the next block without consuming it. When no full block
	 * is available it returns DATEIENDE, and any bytes from a short read are not pushed back.
	 */
	public String getNaechsteSatzart()
	{
		String nummer = DATEIENDE;
		try
		{
			if(gdvNachrichtInputStream.markSupported())
			{
				gdvNachrichtInputStream.mark(256);
			}
			int int256 = 256; 
			byte[] satz = getNextBlockFromInputStream(int256);
			if (satz!=null)
			{
				if(gdvNachrichtInputStream.markSupported())
				{
					gdvNachrichtInputStream.reset();
				}
				else
				{
					gdvNachrichtInputStream.skip(-int256);
				}
				nummer = new String(satz,0,4);
			}
		}
		catch (Exception e)
		{
			System.out.println("Fehler: getNaechsteSatzart");
			e.printStackTrace();
		}  
		return nummer;
	}

	/**
	 * Renames every element in the subtree into the given namespace, keeping its qualified name.
	 * The node returned by renameNode is used, because it may differ from the one passed in.
	 * Non-element nodes are left as they are, but their children are still visited.
	 */
	public static void renameNamespaceRecursive(Document doc, Node node, String namespace)
	{
		if(node.getNodeType() == Node.ELEMENT_NODE)
		{
			node = doc.renameNode(node, namespace, node.getNodeName());
		}
		NodeList list = node.getChildNodes();
		for(int i = 0; i < list.getLength(); i++)
		{
			renameNamespaceRecursive(doc, list.item(i), namespace);
		}
	}

	/** Transforms a XML-Message to an GDV-Message; not supported here, only reports an error */	
	public void toGdv(OutputStream gdvOutputStream)
	{
		System.out.println("### Fehler - Methodeansprung toGdv nicht erlaubt ! ###");
	}

	/** Transforms a GDV-Message to an XML-Message; not supported here, only reports an error */	
	public Document toXml (Document xmlNachrichtDocument, Node rootElement)
	{
		System.out.println("### Fehler - Methodeansprung toXml nicht erlaubt ! ###");
		return null;
	}

}
