/*
 * Builds and writes back a keyed list of record containers for a GDV message. The list is filled
 * either from a DOM tree or from a fixed-width GDV byte stream, and it can be written out as XML
 * or as GDV. Each container is stored under the satzart name plus the trimmed address code, the
 * trimmed partner reference and a zero-based occurrence index. addContainer also records each
 * non-empty address code in adresskennzeichenSet. The constructors fill the list, and toXml and
 * toGdv later walk the schema definition tree and rebuild the same keys to find containers.
 * Attachments are kept apart: all Anhang records come first, then their raw contents in the same
 * order.
 */
package gdv.nachrichten;

import gdv.utilities.Trace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DatensatzContainerListe2013 extends DatensatzContainerListe {

	/**
	 * Konstruktor für gefüllte Container-Liste aus XML-Dokument der Nachricht erstellen
	 * @param p_XmlNachrichtDokument
	 * @param p_Schema
	 * @param p_SatzartListeNameNr
	 * @param release
	 */
	public DatensatzContainerListe2013 (Node p_XmlNachrichtDokument,
								 XmlSchema p_Schema,
								 Hashtable p_SatzartListeNameNr,
								 String release) {
		// The superclass constructor must run first because the walk reads the inherited document,
		// schema and header fields; the walk starts with an empty address code and partner
		// reference.
		super(p_XmlNachrichtDokument, p_Schema, p_SatzartListeNameNr, release);
		this.createContainerListFromXmlRecursive(xmlNachrichtDokument, "", "");
	}
	
	/**
	 * Konstruktor
	 */
	public DatensatzContainerListe2013 (InputStream	p_gdvNachrichtInputStream,
							     XmlSchema p_Schema,
							     Hashtable p_SatzartListeNrName,
							     Hashtable p_SatzartListeNameNr,
							     String release
	) {
		// The superclass prepares the input stream and lookup tables that
		// createContainerListFromGdv reads from, so the parse can only start after it.
		super(p_gdvNachrichtInputStream, p_Schema, p_SatzartListeNrName, p_SatzartListeNameNr, release);
		createContainerListFromGdv();
	}

	
	
	/**
	 * Erstellen von ContainerList und AdresskennzeichenSet aus XML-Dokument
	 * @param p_NachrichtNode 
	 * @param p_Adresskennzeichen
	 * 
	 */
	private void createContainerListFromXmlRecursive(Node p_NachrichtNode, String p_Adresskennzeichen, String p_Partnerreferenz) {
		Trace.In(this, "createContainerListFromXmlRecursive", p_NachrichtNode.getNodeName(), "\"" + p_Adresskennzeichen + "\"");
		String name = null;
		Node tmpSchemaNode;
		String adresskennzeichen = p_Adresskennzeichen;
		String partnerreferenz = p_Partnerreferenz;


		try {
			// Text and other non-element children are dropped here, so callers can pass every
			// child node without filtering.
			if (p_NachrichtNode.getNodeType() != Node.ELEMENT_NODE) { return; }
			name = p_NachrichtNode.getNodeName();
			// Ein Element Node
			tmpSchemaNode = schema.getGlobalElementDefinition(name);
			Node anhangNode = null;
			boolean istAnhang = false;

			// The index comes from getContainerAnzahl. Anhang and testeMehrfach types are counted
			// with an empty address, and testePartnerblock types with the trimmed address code
			// plus partner reference. Other record types keep counter 0.
			if (isSatzartName(name) ) {
				int counter = 0;
				if (name.equals("Anhang")) {
					counter = getContainerAnzahl(name, "");
					istAnhang = true;
					anhangNode = findeAnhangNode(p_NachrichtNode);
				}else if ( testeMehrfach(name) ){
					counter = getContainerAnzahl(name, "");
				}else if (testePartnerblock(name)){
					counter = getContainerAnzahl(name, adresskennzeichen.trim() + partnerreferenz.trim());
				}

				// Satzart Node dem Container hinzufügen
				DatensatzContainer dsContainer = new DatensatzContainer(schema, tmpSchemaNode, p_NachrichtNode, header, adresskennzeichen, partnerreferenz, counter + 1, anhangNode, offsetAnhang, folgtAnhang, release);
				// offsetAnhang is replaced by the offset this container reports, and the next
				// Anhang container is built with it, so attachments depend on being visited in
				// document order.
				if ( istAnhang ) {
					offsetAnhang = dsContainer.gibOffset();
				}
				this.addContainer(name, adresskennzeichen, partnerreferenz, counter, dsContainer);
				
			} else if (name.equals("Header")) {
				// muss nix tun, ist schon drin
				return;
				
			} else {
				
				// ein Nicht-Satzart-Node
				NodeList subNodeListe = p_NachrichtNode.getChildNodes();
				// A PartnerdatenBlock takes its address code and partner reference from its
				// Partnerdaten record and hands them to every descendant, so all records of one
				// block share that key part.
				if (name.equals("PartnerdatenBlock")) {
					adresskennzeichen = getAdressKennzeichen(p_NachrichtNode, "Partnerdaten");
					partnerreferenz = getPartnerReferenz(p_NachrichtNode, "Partnerdaten");
				}
				for (int i = 0 ; i < subNodeListe.getLength() ; i++) {
					this.createContainerListFromXmlRecursive(subNodeListe.item(i), adresskennzeichen, partnerreferenz);
				}
				if (name.equals("PartnerdatenBlock")) {
					adresskennzeichen = "";
					partnerreferenz = "";
				}

			}
		} catch (Exception e) {
			// The stack trace is printed, then checked exceptions are wrapped so the recursion and
			// the constructor need no throws clause.
			e.printStackTrace();
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}
		Trace.Out(this, "createContainerListFromXmlRecursive", "Node-Name: " + name);
	}

	/**
	 * Erstellen von ContainerList und AdresskennzeichenSet aus InputStream mit Nachricht im GDV-Format
	 * 
	 */
	private void createContainerListFromGdv() {
		Trace.In(this, "createContainerListFromGdv");
		byte [] block = null;
		String satzart = null;
		String satzartName = null;
		String satzartVersion = null;
		String previousSatzartName = null;
		Hashtable<String, Integer> allPreviousSatzartNamen = null;
		int anzahlTeildatensaetze = 1;
		String adresskennzeichen = "";
		String partnerreferenz = "";
		Node satzartDefinitionNode = null;
		int counter = 0;
		boolean isLetzterAnhang = false;
		ArrayList anhangLengthArr = new ArrayList();
		boolean logEinheitBeendet = false;

		while (!logEinheitBeendet) {   // nicht eine DrittelEinheit-, sondern eine LogischeEinheit-Schleife
			try {
				// The first four characters of the block are the satzart number; the first seven
				// are kept as satzartVersion and passed to every field lookup for this record.
				block = getNextBlockFromInputStream(256);
				satzart = new String(block , 0 , 4);
				satzartName = this.getSatzartName(satzart);
				satzartVersion = new String( block, 0, 7);	
				// In release 2013 a 4001 record is read again from its start as 512 bytes, so its
				// container holds both 256-byte parts.
				if ( satzart.equals("4001") && release.equals("2013") ){
					if ( gdvNachrichtInputStream.markSupported() )	{
						gdvNachrichtInputStream.reset();
					} else {
						gdvNachrichtInputStream.skip(-256);
					}
					block = getNextBlockFromInputStream(512);
				}
			}catch (Exception e){
				logEinheitBeendet = true;
				System.out.println("E 1");
				e.printStackTrace();
			}
			// Occurrence counters are kept per logical unit, keyed by satzart name plus trimmed
			// address code plus trimmed partner reference.
			previousSatzartName = "";
			allPreviousSatzartNamen = new Hashtable<String, Integer>();
			
			// Records are turned into containers until an Anhang record, an end marker or a read
			// failure stops the loop.
			while ((block != null) && !logEinheitBeendet && !satzartName.equals( "Anhang")) {    // === Block-Lese-Schleife ===		
				// Container anlegen
				
				satzartDefinitionNode = schema.getGlobalElementDefinition(satzartName);
				// A 2013 4001 record gets no address code or partner reference, so its key is its
				// name plus index.
				if ( satzart.equals("4001") && release.equals("2013") ){
					adresskennzeichen = "";
					partnerreferenz = "";
				}else{
					adresskennzeichen = getFeldFromGdvNachricht(block, "Adresskennzeichen", satzartDefinitionNode, satzartVersion);
					partnerreferenz = getFeldFromGdvNachricht(block, "Partnerreferenz", satzartDefinitionNode, satzartVersion);
				}

				String neuerSatzartName = satzartName + adresskennzeichen.trim() + partnerreferenz.trim();
				// A key enters allPreviousSatzartNamen, with value 0, only when the reader moves
				// past its first record. Three consecutive Kommentar records for address 1 with an
				// empty reference therefore get counters 0, 1 and 2. The first finds no entry, the
				// second finds 0 and stores 1, and the third finds 1 and stores 2.
				Integer counterFromPrevious = allPreviousSatzartNamen.get(neuerSatzartName);
				if (counterFromPrevious != null) {
					allPreviousSatzartNamen.remove(neuerSatzartName);
					counter = ((counterFromPrevious.intValue()) + 1 );
					allPreviousSatzartNamen.put(neuerSatzartName, counter);
				} else {
					counter = 0;
				}// if

				DatensatzContainer container = new DatensatzContainer(schema,satzartDefinitionNode, block, header, adresskennzeichen, partnerreferenz, release);
				this.addContainer(satzartName, adresskennzeichen, partnerreferenz , counter, container);

				// Blöcke lesen, zur nächsten Satzart
				try {					
					// This is a look-ahead. It reads 256 bytes to learn the next Satzart and its
					// number of Teildatensaetze, then goes back so the following read gets the
					// whole record. For a markable stream, reset returns to this mark.
					if ( gdvNachrichtInputStream.markSupported() )	{
						gdvNachrichtInputStream.mark(256);
					}
					block = getNextBlockFromInputStream(256);
					if (null != block) {
						if ( gdvNachrichtInputStream.markSupported() )	{
							gdvNachrichtInputStream.reset();
						} else {
							gdvNachrichtInputStream.skip(-256);
						}
						String naechsteSatzart = new String(block , 0 , 4);
						// Satzart 4052 or 4999 ends the logical unit without a container; clearing
						// satzartName keeps the Anhang branch below from running.
						if ( naechsteSatzart.equals("4052") || naechsteSatzart.equals("4999")){
							logEinheitBeendet = true;
							satzart = "";
							satzartName = "";
						}else{
							// The look-ahead block gives the number of 256-byte parts of the next
							// record. For 3 parts the next read takes 768 bytes, so one container
							// gets the whole record.
							anzahlTeildatensaetze = getAnzahlTeildatensaetze(block);
							block = getNextBlockFromInputStream(256 * anzahlTeildatensaetze);

							satzart = new String(block, 0, 4);
							// The finished record's key is registered with 0 only if absent, so
							// counts already raised above are not reset.
							previousSatzartName = satzartName + adresskennzeichen.trim() + partnerreferenz.trim();
						
							if (allPreviousSatzartNamen.get(previousSatzartName) == null){
								allPreviousSatzartNamen.put(previousSatzartName,0);
							}
	
							satzartName = getSatzartName(satzart);
							satzartVersion = new String (block, 0, 7);
						}
					} else { // if null != block
						logEinheitBeendet = true;
					} //else
				}catch (Exception e){
					// Any read or parse failure ends the logical unit; the containers built so far
					// stay in the list.
					System.out.println("E 2");
					logEinheitBeendet = true;
					e.printStackTrace();
				};
			} // while === Block-Lese-Schleife ===
			
			// Each Anhang record is one 256-byte block stored as Anhang0, Anhang1 and so on, with
			// an empty address. Their declared lengths are collected in order until a record has
			// Letzter equal to 1.
			if ( "Anhang".equals(satzartName)) {
				satzartDefinitionNode = schema.getGlobalElementDefinition(satzartName);
				counter = 0;
				adresskennzeichen = "";
				partnerreferenz = "";				
				isLetzterAnhang = false;
				while (isLetzterAnhang == false) {
					DatensatzContainer container = new DatensatzContainer(schema,satzartDefinitionNode, block, header, adresskennzeichen, partnerreferenz, release);
					this.addContainer(satzartName, adresskennzeichen, partnerreferenz , counter, container);
					
					//ANHANG-LAENGE auslesen
					String lenStr = null;
					// Release 2000 keeps the attachment length in Laenge; other releases use the
					// Laenge.Wert field.
					if (!release.equals("2000")){
						lenStr = getFeldFromGdvNachricht(block, "Laenge.Wert", satzartDefinitionNode, satzartVersion);
					} else {
						lenStr = getFeldFromGdvNachricht(block, "Laenge", satzartDefinitionNode, satzartVersion);
					}
					anhangLengthArr.add(lenStr);
					
					// Nächster Anhang ?
					String letzter = getFeldFromGdvNachricht(block, "Letzter", satzartDefinitionNode, satzartVersion);
					// Letzter equal to 1 ends both the attachment loop and the unit; otherwise the
					// next 256-byte Anhang record is read, and a failed read also ends both.
					if (letzter.equals("1")) {
						//LETZTER ANHANG
						isLetzterAnhang = true;
						logEinheitBeendet = true;
					}else{
						try {
							block = getNextBlockFromInputStream(256);
						}catch (Exception e){
							isLetzterAnhang = true;
							logEinheitBeendet = true;
							System.out.println("E 3");
							e.printStackTrace();
						}
					} // if letzter
					counter++;
				}				
			}//if
			
			//ANHAENGE einlesen			
			int anhangLength = 0;
			String tmpKeyString = "";
			try {			
				// Attachment contents follow all Anhang records in the same order. With lengths
				// "100" and "50", 100 bytes go to Anhang0, then 50 to Anhang1. A non-numeric
				// length throws NumberFormatException, which ends the unit and leaves the later
				// contents unset.
				for (int aCounter = 0 ; aCounter < anhangLengthArr.size() ; aCounter++) {						
					anhangLength = Integer.parseInt((String) anhangLengthArr.get(aCounter));
					byte [] anhangInhalt = getNextBlockFromInputStream(anhangLength);
					tmpKeyString = "Anhang" + String.valueOf(aCounter);
					DatensatzContainer container = (DatensatzContainer)containerListe.get(tmpKeyString);
					// An index with no matching container is skipped, and its bytes have already
					// been consumed.
					if ( null != container ){
						container.setAnhangInhaltFromGdv( anhangInhalt );	
					}
				}
			}catch (Exception e){
				logEinheitBeendet = true;
				System.out.println("E 4");
				e.printStackTrace();
			}
		} // while === LogischeEinheit-Schleife ===
		
		Trace.Out(this, "createContainerListFromGdv");
	}



	/**
	 * Container an Liste hinzufügen
	 * @param p_SatzartName
	 * @param p_Adresskennzeichen
	 * @param p_Counter
	 * @param p_Container
	 */
	public void addContainer(String p_SatzartName, String p_Adresskennzeichen, String p_Partnerreferenz, int p_Counter, DatensatzContainer p_Container) {
		Trace.In(this, "addContainer", p_SatzartName, p_Adresskennzeichen, new Integer(p_Counter), p_Container);
		// Null address codes and references become empty so they add nothing to the key.
		if (p_Adresskennzeichen == null) {
			p_Adresskennzeichen = "";
		}
		if (p_Partnerreferenz == null) {
			p_Partnerreferenz = "";
		}
		// For example, Kommentar with address "1 ", reference "2" and counter 0 gives the key
		// "Kommentar120".
		String tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + p_Partnerreferenz.trim() + String.valueOf(p_Counter);

		containerListe.put(tmpKeyString, p_Container);
		// The set entry is address code followed by partner reference; the writers later pass
		// these entries back as a single address argument to getContainer and getContainerAnzahl.
		if (p_Adresskennzeichen.length() > 0) {
			adresskennzeichenSet.add(p_Adresskennzeichen+p_Partnerreferenz);
		}
		Trace.Out(this, "addContainer", "Container added to List with Key: " + tmpKeyString);
	}

	
	/**
	 * Container aus der Liste der Container zurückgeben
	 * @param p_SatzartName
	 * @param p_Adresskennzeichen
	 * @param p_Counter
	 * @return gefundener Container oder null
	 */
	public DatensatzContainer getContainer(String p_SatzartName, String p_Adresskennzeichen, int p_Counter) {
		Trace.In(this, "getContainer", p_SatzartName, p_Adresskennzeichen, String.valueOf(p_Counter));
		if (p_Adresskennzeichen == null) {
			p_Adresskennzeichen = "";
		}
		// There is no partner-reference parameter: callers pass address and reference already
		// joined. "12" with counter 0 yields "Kommentar120", the key addContainer built.
		String tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + String.valueOf(p_Counter);
		DatensatzContainer resDatensatzContainer = null;
		
		// Returns null both for an empty list and for a missing key.
		if (!containerListe.isEmpty()) {
		    resDatensatzContainer = (DatensatzContainer)containerListe.get(tmpKeyString);
		}
		
		if (resDatensatzContainer != null) {
			Trace.Out(this, "getContainer", "Container returned from list with Key: " + tmpKeyString);
		} else {
			Trace.Out(this, "getContainer", "Container not found with key: " + tmpKeyString);
		}
		return resDatensatzContainer;
	}
	
	/**
	 * Nachrichtendaten im XML-Format zurückgeben
	 * @param xmlNachrichtDocument
	 * @param rootElement 
	 * @return Nachrichtendaten im XML-Format
	 */
	@Override
	public Document toXml(Document xmlNachrichtDocument, Node rootElement) {
		Trace.In(this, "toXml");
		
		// The walk starts at the message definition node with an empty address and appends
		// everything below rootElement.
		xmlNachrichtDocument = containerListToXml(xmlNachrichtDocument, rootElement, nachrichtDefinitionNode, "");
		
		Trace.Out(this, "toXml", xmlNachrichtDocument);

		return xmlNachrichtDocument;
	}

	
	/**
	 * Daten aus ContainerListe in XML-Document sichern 
	 */
	private Document containerListToXml(Document p_Document, Node p_XmlNode, Node p_SchemaNode, String p_Adresskennzeichen) {
		Trace.In(this, "containerListToXml", p_XmlNode.getNodeName());
		 
		   
		// The schema element's name attribute decides whether this node is a record, a partner
		// block, the header or a plain group.
		String satzName = ((Element)p_SchemaNode).getAttribute("name");
		if (isSatzartName(satzName)) {
			// Vorsatz is always looked up with index 0 and no address.
			if (satzName.equals("Vorsatz")) {
				String tmpKey = satzName + "0";
				p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
				
			} else if (testeMehrfach(satzName)) {
				// Mehrfach
				int containerAnzahl = getContainerAnzahl(satzName, "");
				for (int i = 0 ; i < containerAnzahl ; i++) {
					String tmpKey = satzName + String.valueOf(i);
					p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
				}
			} else if (testePartnerblock(satzName)) {
				// Partner record types are counted and emitted for the address handed down from
				// the enclosing PartnerdatenBlock.
				int containerAnzahl = getContainerAnzahl(satzName, p_Adresskennzeichen);
				for (int i = 0 ; i < containerAnzahl ; i++){
					String tmpKey = satzName + p_Adresskennzeichen + String.valueOf(i);
					p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
				}			
			} else {
				// Any other record type is emitted once, under index 0 with the current address.
				String tmpKey = satzName + p_Adresskennzeichen + "0";
				p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
			}
		} else if (satzName.equals("PartnerdatenBlock")) {
			// One PartnerdatenBlock element is created for each entry in adresskennzeichenSet, and
			// its children are filled with that entry as the address.
			Iterator setIt = this.adresskennzeichenSet.iterator();
			while (setIt.hasNext()) {
				String tmpAdresskennzeichen = (String)setIt.next();
				Node myXmlNode = p_Document.createElement(satzName);
				myXmlNode = p_XmlNode.appendChild(myXmlNode);
				ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(p_SchemaNode);
				while (it.hasNext()) {
					Node childElementDefinitionNode = it.next();
					p_Document = containerListToXml(p_Document, myXmlNode, childElementDefinitionNode, tmpAdresskennzeichen);
				}	
			}
		} else if (!satzName.equals("Header")) {
			// Plain group elements are created and their children are filled recursively, passing
			// the current address down.
			Node myXmlNode = p_Document.createElement(satzName);
			myXmlNode = p_XmlNode.appendChild(myXmlNode);
			ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(p_SchemaNode);
			while (it.hasNext()) {
				Node childElementDefinitionNode = it.next();
				p_Document = containerListToXml(p_Document, myXmlNode, childElementDefinitionNode, p_Adresskennzeichen);
			}
		}else {
			// The header is built by the header object, imported deeply into this document and
			// then moved into the schema's targetNamespace.
			Node myXmlNode = p_Document.importNode(header.toXml(), true);
			myXmlNode = p_XmlNode.appendChild(myXmlNode);		
			
			Element schemaRootElement = (Element)schema.getSchemaDocument().getDocumentElement();
			String namespaceUri = schemaRootElement.getAttribute("targetNamespace");
			
			renameNamespaceRecursive(p_Document,myXmlNode,namespaceUri);					
		}
		Trace.Out(this, "containerListToXml", satzName);
		return p_Document;
	}

	/**
	 * @param gdvOutputStream
	 */
	@Override
	public void toGdv(OutputStream gdvOutputStream) {
		Trace.In(this,"toGdv - Nachrichrichtentyp: " + nachrichtenTypName);

		DatensatzContainer tmpDatensatzContainer = null;
		// A message whose definition is Vorsatz writes only the Vorsatz0 container, and nothing at
		// all if it is missing.
		if ((((Element)nachrichtDefinitionNode).getAttribute("name")).equals("Vorsatz")) {
			tmpDatensatzContainer = this.getContainer("Vorsatz", null, 0);
			if (tmpDatensatzContainer != null) {
				tmpDatensatzContainer.toGdv(gdvOutputStream);
			}
		} else {
			addContainerToGdv(gdvOutputStream, nachrichtDefinitionNode, "");
		}
		
		Trace.Out(this,"toGdv", gdvOutputStream);
	}


	/**
	 * Daten aus ContainerListe in GDV-OutputStream sichern 
	 * @param p_GdvOutputStream
	 * @param p_AktuelleSchemaNode
	 * @param p_Adresskennzeichen
	 */
	private void addContainerToGdv(OutputStream p_GdvOutputStream, Node p_AktuelleSchemaNode, String p_Adresskennzeichen) {
		Trace.In(this, "addContainerToGdv", ((Element)p_AktuelleSchemaNode).getAttribute("name"), p_Adresskennzeichen);
		Node childElementDefinitionNode = null;
		int kCounter = 0;
		String satzartName = null;
		// Children are visited in schema order, so the GDV output follows the schema and not the
		// order of the input.
		ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(p_AktuelleSchemaNode);
		while (it.hasNext()) {
			childElementDefinitionNode = it.next();
			satzartName = ((Element)childElementDefinitionNode).getAttribute("name");
			
			if (isSatzartName(satzartName)) {
				//Satzart
				if (satzartName.equals("Anhang")) {
					// All Anhang records are written first while their contents are collected in
					// anhangListe. The contents are then written in the same order, which is the
					// layout the GDV reader consumes.
					kCounter = getContainerAnzahl(satzartName, "");
					// Clearing the list keeps contents from an earlier call from being written
					// again.
					anhangListe.clear();
					for (int i = 0 ; i < kCounter ; i++) {
						DatensatzContainer tmpDatensatzContainer = this.getContainer(satzartName, "", i);
						if (tmpDatensatzContainer != null) {
							byte anhangDaten[] =  tmpDatensatzContainer.anhangInhaltToGdv();
							tmpDatensatzContainer.toGdv(p_GdvOutputStream);
							anhangListe.add(anhangDaten);
						}
					}
					try{
						for (int i = 0; i < anhangListe.size(); i++){
							p_GdvOutputStream.write((byte[])anhangListe.get(i));
						}
					}catch(Exception e){
						e.printStackTrace();
						// Write failures are printed and rethrown unchecked.
						throw new RuntimeException(e);
					}
				} else if (testeMehrfach(satzartName) && !(satzartName.equals("Kalkulation") && kalkulationGeschrieben)){
					kCounter = getContainerAnzahl(satzartName, "");
					for (int i = 0 ; i < kCounter ; i++) {
						schreibeSatzartToGdv(satzartName, "", i, p_GdvOutputStream);
					}				
				} else if (satzartName.equals("Kommentar")) {
					// Kommentar uses the address passed in, which is empty at the top level.
					kCounter = getContainerAnzahl(satzartName, p_Adresskennzeichen);
					for (int i = 0 ; i < kCounter ; i++) {
						schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, i, p_GdvOutputStream);
					}					
				} else if (satzartName.equals("AllgemeineSchadendaten") 
							&& (nachrichtenTypName.equals("Schadenmeldung")
									|| nachrichtenTypName.equals("SchadenmeldungAbrechnung") 
									|| nachrichtenTypName.equals("Sachverstaendigenbeauftragung"))
							&& release.equals("2000")) {
					// For these message types in release 2000, AllgemeineSchadendaten is deferred:
					// convertPartnerdatenBlockToGdv writes it after the first record type of a
					// later partner block.
					hasAllgemeineSchadendaten = true;					
				} else if (satzartName.equals("Kalkulation")) {
					// Kalkulation is written at most once, using index 0.
					if ( !kalkulationGeschrieben ) {
						schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, 0, p_GdvOutputStream);
						kalkulationGeschrieben = true;
					}
				} else {
					// Every other record type is written once with index 0 and the current
					// address.
					schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, 0, p_GdvOutputStream);
				}
			} else if (satzartName.equals("PartnerdatenBlock")){
				// Partnerdatenblock
				convertPartnerdatenBlockToGdv(p_GdvOutputStream, childElementDefinitionNode);
			}
		}
		Trace.Out(this, "addContainerToGdv");
	}


	private void convertPartnerdatenBlockToGdv(OutputStream p_GdvOutputStream, Node elementDefinitionNode) {
		Trace.In(this, "convertPartnerdatenBlockToGdv", ((Element)elementDefinitionNode).getAttribute("name"));
		String satzartName = null;
		Node childElementDefinitionNode = null;
		satzartName = ((Element)elementDefinitionNode).getAttribute("name");
		// Returns without writing unless the node is a PartnerdatenBlock definition.
		if (!satzartName.equals("PartnerdatenBlock")) { return; }

		ChildElementDefinitionNodeIterator it = schema.createElementDefinitionIterator(elementDefinitionNode);
		// Output is grouped by record type, then by address entry. Each address's containers are
		// written for indices 0 to count-1.
		while (it.hasNext()) {
			childElementDefinitionNode = it.next();
			satzartName = ((Element)childElementDefinitionNode).getAttribute("name");
			// For this release-2000 message type, Kalkulation is written right before the partner
			// Kommentar records and flagged so addContainerToGdv does not write it again.
			if ( satzartName.equals("Kommentar") && release.equals("2000") && nachrichtenTypName.equals("Restwertboersewiederbeschaffungsangebot") ) {
				schreibeSatzartToGdv("Kalkulation", "", 0, p_GdvOutputStream);
				kalkulationGeschrieben = true;
			}  
			Iterator setIt = this.adresskennzeichenSet.iterator();
			while (setIt.hasNext()) {
				String tmpAdresskennzeichen = (String)setIt.next();
				int kCounter = getContainerAnzahl(satzartName, tmpAdresskennzeichen);
				for (int i = 0 ; i < kCounter ; i++) {
					schreibeSatzartToGdv(satzartName, tmpAdresskennzeichen, i, p_GdvOutputStream);
				}
			}
			// The deferred AllgemeineSchadendaten record is written once, after the first child
			// type's records, and the flag is cleared.
			if (hasAllgemeineSchadendaten ) {
				hasAllgemeineSchadendaten = false;
				schreibeSatzartToGdv("AllgemeineSchadendaten", "", 0, p_GdvOutputStream);
			}			
		}		
		Trace.Out(this, "convertPartnerdatenBlockToGdv");		
	}

	/**
	 * Schreibt einen Datensatz in den Ausgangsstream
	 * @param p_SatzartName
	 * @param p_Adresskennzeichen
	 * @param p_ContainerZahl
	 * @param p_GdvOutputStream
	 */
	private void schreibeSatzartToGdv(String p_SatzartName, String p_Adresskennzeichen, int p_ContainerZahl, OutputStream p_GdvOutputStream) {
		// Missing containers are skipped silently, so callers may ask for indices that were never
		// stored.
		DatensatzContainer tmpDatensatzContainer = this.getContainer(p_SatzartName, p_Adresskennzeichen, p_ContainerZahl);
		if (tmpDatensatzContainer != null) {
			tmpDatensatzContainer.toGdv(p_GdvOutputStream);
		}
	}


	private boolean testeMehrfach(String name) {
		// Returns true exactly for the listed names. These record types may have several indexed
		// containers and are counted and looked up with an empty address part.
		if ((! name.equals("Anhang")   
		  && ! name.equals("Gebaeudeschaden")
		  && ! name.equals("Schadenverzeichnis")
		  && ! name.equals("SachSchadendatenTransport")
		  && ! name.equals("Kalkulation")
		  && ! name.equals("Bewertung")
		  && ! name.equals("Rechnung-SV")
		  && ! name.equals("Rechnung-MW")
		  && ! name.equals("SachverstaendigenAuftragSach")
		  && ! name.equals("KfzGK")
		  && ! name.equals("SachSchadendatenFeuer")
		  && ! name.equals("SachSchadendatenBlitz")
		  && ! name.equals("SachSchadendatenDiebstahl")
		  && ! name.equals("SachSchadendatenLwElementar")
		  && ! name.equals("SachSchadendatenTechnisch")
		  && ! name.equals("Leistungabrechnung")
		  && ! name.equals("KalkulationRechnungSach")
		  && ! name.equals("KalkulationVergleichbareSache")
		  && ! name.equals("AngebotRechnungseinzelpositionen")
		  && ! name.equals("ErgebnisdatenSach")
		  && ! name.equals("LeckageMessprotokoll")
		  && ! name.equals("Versichererermittlung")
		  && ! name.equals("WetterdatenBlitz")
		  && ! name.equals("WetterdatenHagel")
		  && ! name.equals("WetterdatenSchnee")
		  && ! name.equals("WetterdatenStarkregen")
		  && ! name.equals("WetterdatenTemperatur")
		  && ! name.equals("WetterdatenWind")
		  && ! name.equals("SatzartZurFreienVerfuegung")
		  && ! name.equals("Behebungsauftrag") 
		  && ! name.equals("Fehlerbeschreibung")) )   
			return false;
		else 
			return true;	
	}

	private Boolean testePartnerblock(String name) {
		// Returns true exactly for the listed names; the boxed result is unboxed in conditions.
		// When read from XML, these types are counted per address code plus partner reference.
		if ((! name.equals("Kommentar")   
		  && ! name.equals("Ermittlungen")
		  && ! name.equals("BeschaedigungenFahrzeug")
		  && ! name.equals("Personenschaden")
		  && ! name.equals("Vertragsmerkmale")
		  && ! name.equals("VertragsmerkmaleSach")
		  && ! name.equals("Kfz-Ausstattung")
		  && ! name.equals("Kfz-Daten")
		  && ! name.equals("Schadenhergang")
		  && ! name.equals("Partnerdaten")
		  && ! name.equals("BeschaedigteSache")) )   
			return false;
		else
			return true;
	}	
	
	
}
