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

/**
 * This is a sub class of the DatensatzContainerListe Class.<BR>
 * In this class all specific methods for GDV 2003 release is implemented.<BR>
 * 
 * See the comments of the super class for more information about the basic functionality.<BR>
 *
 */
public class DatensatzContainerListe2003 extends DatensatzContainerListe{

	/**
	 * This is the constructor for xml2gdv conversion.
	 * The Constructor calls the specialized <a href="#createContainerListFromXmlRecursive(org.w3c.dom.Node, java.lang.String)">createContainerListFromXmlRecursive(Node nachrichtNode, String adresskennzeichen)</a> for XML2GDV conversion.<BR> 
	 * @param p_XmlNachrichtDokument
	 * @param p_Schema the schema for the transferred document version 
	 * @param p_SatzartListeNameNr Hastable with the names of the Satzarten as keys and the GDV Satzart Numbers as values
	 * @param release the GDV release
	 */
	public DatensatzContainerListe2003(
		Node p_XmlNachrichtDokument,
		XmlSchema p_Schema,
		Hashtable p_SatzartListeNameNr,
		String release){
			super(p_XmlNachrichtDokument, p_Schema, p_SatzartListeNameNr, release);
			createContainerListFromXmlRecursive(xmlNachrichtDokument, ""); // calling the specialized method
	}


	/**
	  * This is the constructor for gdv2xml conversion.<BR>
	  * The Constructor calls <a href="#createContainerListFromGdv()">createContainerListFromGdv</a> for GDV2XML conversion.
	  * @param p_gdvNachrichtInputStream of type InputStream
	 * @param p_Schema the schema for the transferred document version 
	 * @param p_SatzartListeNrName Hashtable with the GDV Satzart Numbers as keys and the names of the Satzarten as values
	 * @param p_SatzartListeNameNr Hastable with the names of the Satzarten as keys and the GDV Satzart Numbers as values
	  */
	 public DatensatzContainerListe2003 (InputStream p_gdvNachrichtInputStream, XmlSchema p_Schema, Hashtable p_SatzartListeNrName, Hashtable p_SatzartListeNameNr, String release) {
		super(p_gdvNachrichtInputStream, p_Schema, p_SatzartListeNrName, p_SatzartListeNameNr, release);
		createContainerListFromGdv(); // calling the specialized method
	 }
	 
	/**
	 * This method creates the internal containerlist of type {@link DatensatzContainer DatensatzContainer} for XML2GDV conversion.
	 * The method iterates through the child nodes of the parameter nachrichtNode.<BR>
	 * 
	 * For each child node which is a Satzart a new DatensatzContainer object is created 
	 * and the the container is put into the containerList with the satzartName, the adresskennzeichen, the counter 
	 * and the container as parameters. The key is built as a combination of the satzartName, the adresskennzeichen, the counter<BR>
	 * Each DatensatzContainer object is created with its source XML node data, the schemaDefinitionNode for the satzart and
	 * the elements of the Node header.<BR>
	 * For all recursively iterated child nodes which are not a satzart, the method <a href="#createContainerListFromXmlRecursive(org.w3c.dom.Node, java.lang.String)">createContainerListFromXmlRecursive()</a> 
	 * is recalled with the child node as parameter.<br>
	 * For all Satzartnames with more than one record a counter (starting with 0) is needed.<BR>
	 *  
	 * @param p_NachrichtNode the root element wherefrom all child elements are searched recursively
	 * @param p_Adresskennzeichen the Adresskennzeichen of the upper-level Satzart
	 * 			 
	 */	 
	
	private void createContainerListFromXmlRecursive(Node p_NachrichtNode, String p_Adresskennzeichen) {
		Trace.In(this, "createContainerListFromXmlRecursive", p_NachrichtNode.getNodeName(), "\"" + p_Adresskennzeichen + "\"");
		String satzartName = null;
		String adresskennzeichen = p_Adresskennzeichen;
		Node schemaNode = null;
		Node anhangNode = null;
		boolean istAnhang = false;

		try {   
			// Only Nodes of type "ELEMENT" are processed.
			if(p_NachrichtNode.getNodeType() != Node.ELEMENT_NODE) { 
				return;				
			}

			satzartName = p_NachrichtNode.getNodeName();
			schemaNode = schema.getGlobalElementDefinition(satzartName);

			// build a DatensatzContainer Object if the satzartName of the Node is a valid Satzart. 
			if (isSatzartName(satzartName)) { 

				//-- counter
				int counter = 0;
				if (satzartName.equals("Anhang")) { 
					counter =  getContainerAnzahl(satzartName, "");
					istAnhang = true;
					anhangNode = findeAnhangNode(p_NachrichtNode);
				} else if (satzartName.equals("Anhang") 
						|| satzartName.equals("Fehlerbeschreibung") 
						|| satzartName.equals("SatzartZurFreienVerfuegung") 
						|| satzartName.equals("AngebotRechnungseinzelpositionen") 
						|| satzartName.equals("WetterdatenBlitz") 
						|| satzartName.equals("WetterdatenHagel") 
						|| satzartName.equals("WetterdatenSchnee") 
						|| satzartName.equals("WetterdatenStarkregen") 
						|| satzartName.equals("WetterdatenTemperatur") 
						|| satzartName.equals("WetterdatenWind") 
						|| satzartName.equals("KalkulationVergleichbareSache") 
						|| satzartName.equals("LeckageMessprotokoll") 
						|| satzartName.equals("ErgebnisdatenSach") 
						|| satzartName.equals("Versichererermittlung") 
						|| satzartName.equals("KalkulationRechnungSach") 
						|| satzartName.equals("Fehlerbeschreibung")) {
					counter =  getContainerAnzahl(satzartName, "");
				} else if (satzartName.equals("Kommentar") 
						|| satzartName.equals("Ermittlungen") 
						|| satzartName.equals("Schadenhergang") 
						|| satzartName.equals("Partnerdaten")
						|| satzartName.equals("BeschaedigteSache")) {
					counter =  getContainerAnzahl(satzartName, adresskennzeichen);
				}
			
				// get adresskennzeichen for Beauftragung-SV
				if (satzartName.equals("Beauftragung-SV") 
						|| satzartName.equals("SachverstaendigenAuftragSach") 
						|| satzartName.equals("Behebungsauftrag") 
						|| satzartName.equals("MandatsBeauftragung")) {
						adresskennzeichen = getAdressKennzeichen(p_NachrichtNode, satzartName); 
				}
			
				DatensatzContainer dsContainer = new DatensatzContainer(schema, 
						schemaNode, p_NachrichtNode, header, adresskennzeichen, "", counter + 1, anhangNode, offsetAnhang, folgtAnhang, release);
						
				// set offset for next attached file
				if (istAnhang) {
					offsetAnhang = dsContainer.gibOffset();
				}

				// add new record to record list
				addContainer(satzartName, adresskennzeichen, counter, dsContainer);
				
			} else if (satzartName.equals("Header")) {
				return;
			} else { 	// node is *not* a GDV Satzart and it is not the header
				
				NodeList subNodeListe = p_NachrichtNode.getChildNodes();
				// Kennzeichen for PartnerdatenBlock is Adresskennzeichen of Partnerdaten
				if (satzartName.equals("PartnerdatenBlock")) {
						adresskennzeichen = getAdressKennzeichen(p_NachrichtNode, "Partnerdaten"); 
				}
				for (int i = 0; i < subNodeListe.getLength(); i++) {
					createContainerListFromXmlRecursive(subNodeListe.item(i), adresskennzeichen);
				}
				if (satzartName.equals("PartnerdatenBlock")) {
					 adresskennzeichen = "";  
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw (e instanceof RuntimeException) ? (RuntimeException) e : new RuntimeException(e);
		}
		Trace.Out(this, "createContainerListFromXmlRecursive", "Node-Name: "+ satzartName);
	}

	
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////
		


	
	/**
	 * This method creates the internal containerlist of type {@link DatensatzContainer DatensatzContainer} for GDV2XML conversion.<BR>
	 * The method tries to read a complete GDV Nachricht from the gdvNachrichtInputStream of type InputStream.<BR>
	 * It is first read the first single block (Satzart) of the record (GDVLog Einheit).<BR>
	 * This is repeated till the next Satzart is 4052 or 4999, the stream has no more data or an "Anhang" is reached.<BR>
	 * The block-count (number of Teildatensaetze) is read from the next block.
	 * The other parameters for the constructor are the schemaNode with the definition of the satzart and the information of the Nachrichtendefinition Header.
	 * Every satzart|Adresskennzeichen|counter key becomes a combination from the satzartname, the adresskennzeichen and the counter.<BR>
	 * 
	 * The next block is then be read.<BR>   
	 * 
	 * After the "Anhang" records the contents of the attached files are read and added to the "Anhang" containers.
	 * 
	 */		
	private void createContainerListFromGdv() {
		Trace.In(this, "createContainerListFromGdv");
		
		// Instances for the parameters for building a new container object
		byte[] block = null;
		String satzart = null;
		String satzartName = null;
		String satzartVersion = null;
		String previousSatzartName = null;
		
		Hashtable<String, Integer> allPreviousSatzartNamen = null; // helper element for counting the satzarten-numbers-blocks
		
		int anzahlTeildatensaetze = 1; // number of teildatensatze
		String adresskennzeichen = "";
		Node satzartDefinitionNode = null; // schema definition for the satzart
		int counter = 0; // counter for the satzarten with more as only one satzart block
				
	
		// ---------- loop throuh all records (GDV Log Einheit) ----------
		
		boolean logEinheitBeendet = false;
		boolean isLetzterAnhang = false;
		ArrayList anhangLengthArr = new ArrayList();
		
		while (!logEinheitBeendet) {				

			//read a Satzart Block with 256 bytes from the gdvNachrichtInputStream of type InputStream
			//and do error handling for the case that no bytes could be read,

			try {
				block = getNextBlockFromInputStream(256);
				satzart = new String(block,0,4);
				satzartName = getSatzartName(satzart);
				satzartVersion = new String(block,0,7);
			} catch (Exception e) {
				// wenn bis zum Ende der Satzartsequenz nix mehr ansteht beende die Nachricht
				logEinheitBeendet = true;
				satzartName = "";
				System.out.println("E 1");
				e.printStackTrace();
			}

			previousSatzartName = "";
			allPreviousSatzartNamen = new Hashtable<String, Integer>();
			
			// --------------- loop through all satzarten record per log einheit (Logische Einheit) -----------
			while ( (!satzartName.equals("Anhang")) && (block!= null) && (logEinheitBeendet == false)) { // until "Anhang" or no more bytes to read

				//get satzartDefinitionNode
				satzartDefinitionNode = schema.getGlobalElementDefinition(satzartName);

				//calculate Adresskennzeichen
				adresskennzeichen = getFeldFromGdvNachricht(block,"Adresskennzeichen",satzartDefinitionNode, satzartVersion);
		
				//calculate counter
				String neuerSatzartName = satzartName+adresskennzeichen.trim();
				Integer counterFromPrevious = (Integer) allPreviousSatzartNamen.get(neuerSatzartName);
				
				if (counterFromPrevious != null) {
					// remove and add in order to update the value
					allPreviousSatzartNamen.remove(neuerSatzartName); 
					counter = counterFromPrevious.intValue() + 1;
					allPreviousSatzartNamen.put(neuerSatzartName, counter);
				} else {
					counter = 0;
				}

				//create new datensatzContainer for this record with name, key and length and add later the subrecord to the container
				DatensatzContainer container = new DatensatzContainer(schema, satzartDefinitionNode, block, header, adresskennzeichen, "", release);
				
				addContainer(satzartName, adresskennzeichen, counter, container);

				//read next satzart
				try {
					if (this.gdvNachrichtInputStream.markSupported()) {
						this.gdvNachrichtInputStream.mark(256);					
					}
					block = getNextBlockFromInputStream(256); // 256 bytes = one block			

					if (block != null) {
						
						if (this.gdvNachrichtInputStream.markSupported()) {
							this.gdvNachrichtInputStream.reset();
						} else {
							// other streams are moved back via skip
							this.gdvNachrichtInputStream.skip(-256L);
						}
						
						
						String naechsteSatzart = new String(block,0,4);
						 
						if (!(naechsteSatzart.equals("4052")) && !(naechsteSatzart.equals("4999"))) {

							anzahlTeildatensaetze = getAnzahlTeildatensaetze(block); // teildatensätze

							//get complete next satzart			
							block = getNextBlockFromInputStream(256 * anzahlTeildatensaetze);
							//get satzart and hash new field into name
							satzart = new String(block,0,4);
							
							//compute for next run of the loop
							previousSatzartName = satzartName+adresskennzeichen.trim();
							if (allPreviousSatzartNamen.get(previousSatzartName) == null) {
								allPreviousSatzartNamen.put(previousSatzartName, 0);
							}
							satzartName = getSatzartName(satzart);
							satzartVersion = new String(block,0,7);

						} else {
							//delete records at gdvNachrichtInputStream end
							logEinheitBeendet = true;
							// if End reached, the loop will leave in the next run, because of satzartName = ""
							satzart = "";
							satzartName = "";

						}//if End of Stream
					} else { // no more bytes, but the end of the stream not reached yet 
						logEinheitBeendet = true;
					}  //if Blocksize = 0							
				} catch (Exception e) {System.out.println("E 2");
					logEinheitBeendet = true;
					e.printStackTrace();
				} // try-catch

			}//--------------- end loop through all satzarten per log einheit -----------------			


			//--------------- Alle Nachricht-Sätze wurden eingelesen. Falls ein "Anhang" folgt, in den ContainerList übernehmen -----------

			//reached Satzart "Anhang": reads all "Anhang" records till the last one

			////////////////////////////////////////////////
			
			if (satzartName.equals("Anhang")) {  // add "Anhang" record to ContainerList / but no length of attached file
				satzartDefinitionNode = schema.getGlobalElementDefinition(satzartName);

				counter = 0;
				adresskennzeichen = "";
				isLetzterAnhang = false;

				while (!isLetzterAnhang) {

					// new container for "Anhang" record
					DatensatzContainer container = new DatensatzContainer(schema, satzartDefinitionNode, block, header, adresskennzeichen, "", release);
					// add container to ContainerListe
					addContainer(satzartName, adresskennzeichen, counter, container);
					
					//get the length of the attachment for reading it later from the input stream
					String lenStr = "";
					if (!release.equals("2000")) {
						lenStr = this.getFeldFromGdvNachricht(block, "Laenge.Wert", satzartDefinitionNode, satzartVersion);
					} else {
						lenStr = this.getFeldFromGdvNachricht(block, "Laenge", satzartDefinitionNode, satzartVersion);
					}
					anhangLengthArr.add(lenStr);
					
					// is this the last "Anhang" Satzart
					if (this.getFeldFromGdvNachricht(block, "Letzter", satzartDefinitionNode, satzartVersion).equals("1")) {
						isLetzterAnhang = true;
						logEinheitBeendet = true;

					} else {
						// read next "Anhang" record from input stream to add to container list
						try {
							block = getNextBlockFromInputStream(256);							
						} catch (Exception e) {
							logEinheitBeendet = true;
							isLetzterAnhang = true;
							System.out.println("E 3");
							e.printStackTrace(); 
						}
				
					}
					counter++;
				} // end while
			} // end of Anhang definition
		
			/////////////////////////////////////////////////
			
			// read anhang contents from inputstream corresponding to the attached file size and add it to the anhang container  
			
			int anhangLength = 0;
			String tmpKeyString = "";			

			try {
				for (int i = 0; i < anhangLengthArr.size(); i++) {
					anhangLength = Integer.parseInt((String) anhangLengthArr.get(i));
					byte[] anhangInhalt = getNextBlockFromInputStream(anhangLength);
					tmpKeyString = "Anhang" + String.valueOf(i);
					DatensatzContainer container = (DatensatzContainer) containerListe.get(tmpKeyString);
					if (container != null) {			
						container.setAnhangInhaltFromGdv(anhangInhalt);	
					}
				}
			} catch(Exception e) {
				logEinheitBeendet = true;
				System.out.println("E 4");
				e.printStackTrace(); 
			}
			
		} // end of all records of one logical unit (nachricht / log einheit) 	
		Trace.Out(this, "createContainerListFromGdv");
	}

	
	/**
	 * Method for adding a container and putting it into the containerListe while updating the adresskennzeichenSet.<BR> 
	 * 
	 * The parameters satzartName, adresskennzeichen and counter serve as initial components of a key for accessing the container in the containerListe.<BR>
	 * If the adresskennzeichen is null, it will be initialized with an empty String "".<BR>
	 * For the satzart Partnerdaten the adresskennzeichen has to be part of the key.<BR>
	 * For the satzarten Beauftragung-SV and MandatsBeauftragung the adresskennzeichen is not part of the key.<BR>
	 * For all other satzarten the adresskennzeichen is part of the key.<BR>
	 * The adresskennzeichenSet will be updated.<BR>
	 * @param p_SatzartName the satzartName used for creating the key name
	 * @param p_Adresskennzeichen the adresskennzeichen for creating the key name
	 * @param p_Counter the counter of all Elements of the selected satzart
	 * @param p_Container of type DatensatzContainer which should be added
	 */
	public void addContainer(String p_SatzartName, String p_Adresskennzeichen, int p_Counter, DatensatzContainer p_Container) {
		Trace.In(this, "addContainer", p_SatzartName, p_Adresskennzeichen, new Integer(p_Counter), p_Container);
		if (p_Adresskennzeichen == null) {
			p_Adresskennzeichen = "";
		}
		
		String tmpKeyString;
		if (p_SatzartName.equals("Partnerdaten")) {
			tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + String.valueOf(p_Counter);
		} else if ((p_SatzartName.equals("Beauftragung-SV") || p_SatzartName.equals("MandatsBeauftragung"))) {
			tmpKeyString = p_SatzartName.trim() + String.valueOf(p_Counter);
		} else {
			tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + String.valueOf(p_Counter);
		}
		        
		containerListe.put(tmpKeyString, p_Container);
		if (p_Adresskennzeichen.length() > 0) {
			adresskennzeichenSet.add(p_Adresskennzeichen);
		}
		Trace.Out(this, "addContainer", "Container added to List with Key: " + tmpKeyString); 
	}

	  
	/**
	 * Method for getting a container from the container list (hashtable) containerListe by means of the specified key.<BR>
	 * The parameter p_SatzartName is necessary for the constant part of the key.<BR>
	 * The parameter p_Adresskennzeichen is necessary for the second part of the key, except it is not necessary for the satzarten Beauftragung-SV and MandatsBeauftragung.<BR>
	 * The parameter p_Counter is necessary for the final part of the key,which is a counter of all Elements of the selected satzart.<BR>
	 * @param p_SatzartName of the searched container, must match with the satzartName of the searched container 
	 * @param p_Adresskennzeichen 
	 * @param p_Counter
	 * @return the selected container or null if Container not found
	 */
	public DatensatzContainer getContainer(String p_SatzartName, String p_Adresskennzeichen, int p_Counter) {
		Trace.In(this, "getContainer", p_SatzartName, p_Adresskennzeichen, String.valueOf(p_Counter));

		if (p_Adresskennzeichen == null) {
			p_Adresskennzeichen = "";
		}
		
		String tmpKeyString;
		if (p_SatzartName.equals("Partnerdaten")) {
			tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + String.valueOf(p_Counter);
		} else if ((p_SatzartName.equals("Beauftragung-SV") || p_SatzartName.equals("MandatsBeauftragung"))) {
			tmpKeyString = p_SatzartName.trim() + String.valueOf(p_Counter);
		} else {
			tmpKeyString = p_SatzartName.trim() + p_Adresskennzeichen.trim() + String.valueOf(p_Counter);
		}

		DatensatzContainer resDatensatzContainer = null;
		
		if (!containerListe.isEmpty()) {
			resDatensatzContainer = (DatensatzContainer) containerListe.get(tmpKeyString);
		}

		if (resDatensatzContainer != null) {
			Trace.Out(this, "getContainer", "Container returned from list with Key: " + tmpKeyString);
		} else {
			Trace.Out(this, "getContainer", "Container not found with key: " + tmpKeyString); 
		}
		
		return resDatensatzContainer;
	}

	
	/**
	 * This method iterates through the schema for a Nachrichtentyp-Element p_SchemaNode with its child elements recursively.
	 * <BR>
	 * For the case that the p_SchemaNode is a Satzart, the containers of the containerList belonging to Node p_SchemaNode are searched.<BR>
	 * The method appendOneNodeToXmlDocument is then called to handle each container separately by appending it to the p_XmlNode. <BR>
	 * If the p_SchemaNode is the Header Element the "toXml" method of the header is called in order to generate the XML Header Node.<BR>
	 * If the p_SchemaNode is not a Satzart-Node but any other Node, the method is recursively called again.<BR>
	 * Depending on the name of the p_SchemaNode the method has to be called with a special counter.<BR> 
	 * @param p_Document where the Nodes are appended
	 * @param p_XmlNode is the parent XML Node
	 * @param p_SchemaNode is the corresponding node in the schema
	 * @param p_Adresskennzeichen is the Adresskennzeichen for the Partnerdaten
	 * @return Document with the appended schema nodes
	 */
	private Document containerListToXml( Document p_Document, Node p_XmlNode, Node p_SchemaNode, String p_Adresskennzeichen) {
		Trace.In(this, "containerListToXml", p_XmlNode.getNodeName());
		String satzName = ((Element) p_SchemaNode).getAttribute("name");


		if (isSatzartName(satzName)) {

			if (satzName.equals("Vorsatz")) {
				String tmpKey = satzName + "0";
				p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
			} else if (satzName.equals("Anhang") 
					|| satzName.equals("Fehlerbeschreibung") 
					|| satzName.equals("SatzartZurFreienVerfuegung") 
					|| satzName.equals("AngebotRechnungseinzelpositionen") 
					|| satzName.equals("WetterdatenBlitz") 
					|| satzName.equals("WetterdatenHagel") 
					|| satzName.equals("WetterdatenSchnee") 
					|| satzName.equals("WetterdatenStarkregen") 
					|| satzName.equals("WetterdatenTemperatur") 
					|| satzName.equals("WetterdatenWind") 
					|| satzName.equals("KalkulationVergleichbareSache") 
					|| satzName.equals("LeckageMessprotokoll") 
					|| satzName.equals("ErgebnisdatenSach") 
					|| satzName.equals("Versichererermittlung") 
					|| satzName.equals("KalkulationRechnungSach") 
					|| satzName.equals("Fehlerbeschreibung")) {
					int containerAnzahl = getContainerAnzahl(satzName, ""); 
					for (int i = 0; i < containerAnzahl; i++) {
						String tmpKey = satzName + String.valueOf(i);
						p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
					}
			} else if (satzName.equals("Kommentar") 
					|| satzName.equals("Ermittlungen") 
					|| satzName.equals("Schadenhergang") 
					|| satzName.equals("Partnerdaten") 
					|| satzName.equals("BeschaedigteSache")) {
					int containerAnzahl = getContainerAnzahl(satzName, p_Adresskennzeichen); 
					for (int i = 0; i < containerAnzahl; i++) {
						String tmpKey = satzName + p_Adresskennzeichen + String.valueOf(i);
						p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);						
					}  
			} else if (satzName.equals("Partnerdaten")) {
					String tmpKey = satzName + p_Adresskennzeichen;
					p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
			} else if (satzName.equals("Behebungsauftrag") || satzName.equals("SachverstaendigenAuftragSach")) {
				Iterator setIt = adresskennzeichenSet.iterator();
				getContainerAnzahl(satzName, p_Adresskennzeichen);
				while (setIt.hasNext()) {
					String tmpAdresskennzeichen = (String) setIt.next();
					String tmpKey = satzName + tmpAdresskennzeichen + "0";
					p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);						
				} 
			} 
			else { 
				String tmpKey = satzName + p_Adresskennzeichen + "0";
				p_Document = appendOneNodeToXmlDocument(p_Document, p_XmlNode, tmpKey);
			}
		} else if (satzName.equals("PartnerdatenBlock")) {
			Iterator setIt = adresskennzeichenSet.iterator();
			while (setIt.hasNext()) {
				
				String tmpAdresskennzeichen = (String) setIt.next();
				
				Node myXmlNode = p_Document.createElement(satzName);
				myXmlNode = p_XmlNode.appendChild(myXmlNode);
				ChildElementDefinitionNodeIterator it = (ChildElementDefinitionNodeIterator) schema.createElementDefinitionIterator(p_SchemaNode);
				while (it.hasNext()) {
					Node childElementDefinitionNode = (Node) it.next();
					p_Document = containerListToXml(p_Document, myXmlNode, childElementDefinitionNode, tmpAdresskennzeichen);
				}
			} 
		} else if (!satzName.equals("Header")) { // Any other element node than Satzart: 
			Node myXmlNode = p_Document.createElement(satzName);
			myXmlNode = p_XmlNode.appendChild(myXmlNode);
			ChildElementDefinitionNodeIterator it = (ChildElementDefinitionNodeIterator) schema.createElementDefinitionIterator(p_SchemaNode);
			while (it.hasNext()) {
				Node childElementDefinitionNode = (Node) it.next();
				p_Document = containerListToXml(p_Document, myXmlNode, childElementDefinitionNode, p_Adresskennzeichen );
			}
			
		} else { // in case of <Header>
			Node myXmlNode = p_Document.importNode(header.toXml(), true);
			myXmlNode = p_XmlNode.appendChild(myXmlNode);
			
			Element schemaRootElement = schema.getSchemaDocument().getDocumentElement();
			
			String namespaceUri = schemaRootElement.getAttribute("targetNamespace");
			renameNamespaceRecursive(p_Document, myXmlNode, namespaceUri);	

		}
		Trace.Out(this, "containerListToXml", satzName);
		
		return p_Document;
	}


	/**
	 * This method adds the container content to the Gdv output stream.<BR>
	 * The method is based on the Schema to support the correct order of the records and its fields.<BR>
	 * The method tries to get the counter for the number of occurrences of the current satzart.<BR>
	 * The counter stands for the last digits of a key of each record to get that certain container from containerListe.<BR>
	 * Each Satzart is written into the outputstream afterwards, except of the following special handling:<BR>
	 * Special handling:
	 * <ul>
	 * <li>#Anhang: The content for each "Anhang" is written after all "Anhang" records. It is stored in an ArrayList first.</li>
	 * <li>#Fehlerbeschreibung, SatzartZurFreienVerfuegung, AngebotRechnungseinzelpositionen, WetterdatenBlitz, WetterdatenHagel, WetterdatenSchnee, WetterdatenStarkregen, WetterdatenTemperatur, WetterdatenWind, KalkulationVergleichbareSache, LeckageMessprotokoll, ErgebnisdatenSach,Behebungsauftrag,Versichererermittlung,KalkulationRechnungSach:
	 * 		<ul>
	 * 			<li>all records are written without Adresskennzeichen</li>
	 *		</ul>  
	 * 		</li>
	 * <li>#Kommentare: all records with the current Adresskennzeichen are written</li>
	 * <li>#AllgemeineSchadendaten (release 2000, Schadenmeldung, SchadenmeldungAbrechnung, Sachverstaendigenbeauftragung): 
	 * 		<ul>
	 * 			<li>only a flag is set, the record is written after the PartnerdatenBlock</li>
	 *		</ul>
	 * 		</li>
	 * <li>#Kalkulation: only one Kalkulation is written to the gdv output</li>
	 * </ul>
	 * @param p_GdvOutputStream of type OutputStream to write the gdv record
	 * @param p_AktuelleSchemaNode is the actual Node of the current Nachricht
	 * @param p_Adresskennzeichen
	 */
	 private void addContainerToGdv(OutputStream p_GdvOutputStream, Node p_AktuelleSchemaNode, String p_Adresskennzeichen) {
		 
		Trace.In(this, "addContainerToGdv", ((Element) p_AktuelleSchemaNode).getAttribute("name"), p_Adresskennzeichen);

		Node childElementDefinitionNode = null;
		int kCounter = 0; // Counter fuer die Saetze der aktuellen Satzart
		String satzartName = null;
		
		ChildElementDefinitionNodeIterator it = 
			(ChildElementDefinitionNodeIterator) schema.createElementDefinitionIterator(p_AktuelleSchemaNode);
		while (it.hasNext()) {
			
			childElementDefinitionNode = (Node) it.next();
			satzartName = ((Element) childElementDefinitionNode).getAttribute("name");

			// ------- Satzart fuehrt das schreiben der Satzart (und evtl. untergeordneter in diesem Element) durch			
			if (isSatzartName(satzartName)) {  	 


				if (satzartName.equals("Anhang")) { 
								
				kCounter = getContainerAnzahl(satzartName, ""); 
				anhangListe.clear();
				for (int i = 0; i < kCounter; i++) {
					DatensatzContainer tmpDatensatzContainer = getContainer(satzartName, "", i);
					if (tmpDatensatzContainer != null) {
						byte[] anhangDaten = tmpDatensatzContainer.anhangInhaltToGdv();
						tmpDatensatzContainer.toGdv(p_GdvOutputStream);	// schreiben des Anhang-Satzes
						anhangListe.add(anhangDaten);					// hinzufügen des Anhangs in die Liste
					}
				}
				// schreiben der Anhangliste in den GdvOutputStream
				try {
					for (int i = 0; i < anhangListe.size(); i++) {
						p_GdvOutputStream.write( (byte[]) anhangListe.get(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}

			} else if (satzartName.equals("Fehlerbeschreibung") 
						|| satzartName.equals("SatzartZurFreienVerfuegung") 
						|| satzartName.equals("AngebotRechnungseinzelpositionen")
						|| satzartName.equals("WetterdatenBlitz") 
						|| satzartName.equals("WetterdatenHagel") 
						|| satzartName.equals("WetterdatenSchnee") 
						|| satzartName.equals("WetterdatenStarkregen") 
						|| satzartName.equals("WetterdatenTemperatur") 
						|| satzartName.equals("WetterdatenWind") 
						|| satzartName.equals("KalkulationVergleichbareSache") 
						|| satzartName.equals("LeckageMessprotokoll") 
						|| satzartName.equals("ErgebnisdatenSach") 
						|| satzartName.equals("Behebungsauftrag")
						|| satzartName.equals("Versichererermittlung")
						|| satzartName.equals("KalkulationRechnungSach")
						|| satzartName.equals("Fehlerbeschreibung")) {
					// die Sätze der folgenden Satzarten werden alle ohne Adresskennzeichen geschrieben
					kCounter = getContainerAnzahl(satzartName, ""); 
					for (int i = 0; i < kCounter; i++) {
						schreibeSatzartToGdv(satzartName, "", i, p_GdvOutputStream);
					} 
				} else if (satzartName.equals("Kommentar")) {
					// alle Kommentare mit dem aktuellen Adresskennzeichen
					kCounter = getContainerAnzahl(satzartName, p_Adresskennzeichen);
					for (int i = 0; i < kCounter; i++) {
						schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, i, p_GdvOutputStream);
					}
				}
				// eine AllgemeineSchadendatenSatzart darf immer erst nach den Partnerdaten geschrieben werden, deshalb hier noch nicht
				else if (satzartName.equals("AllgemeineSchadendaten") 
						&& (this.nachrichtenTypName.equals("Schadenmeldung") 
								|| this.nachrichtenTypName.equals("SchadenmeldungAbrechnung") 
								|| this.nachrichtenTypName.equals("Sachverstaendigenbeauftragung")) 
						&& this.release.equals("2000")) {
							hasAllgemeineSchadendaten = true;
				} else if (satzartName.equals("Kalkulation")) {
					// erzeugung nur der ersten Kalkulation
					if (!kalkulationGeschrieben){
						schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, 0, p_GdvOutputStream);
						kalkulationGeschrieben = true;
					}
				} else {
					// die restlichen Satzarten der Nachricht
					schreibeSatzartToGdv(satzartName, p_Adresskennzeichen, 0, p_GdvOutputStream);							
				} 
			} // if isSatzartName(satzartName)

			else if (satzartName.equals("PartnerdatenBlock")) { 
				convertPartnerdatenBlockToGdv(p_GdvOutputStream, childElementDefinitionNode);
			} 	
		} // end while iterator	 		   	 
		
		Trace.Out(this, "addContainerToGdv");
	 }
	 
	 
	 /**
	  * This method handles special cases for the Satzarten ( "Behebungsauftrag", "SachverstaendigenAuftragSach")
	  * .<BR>
	  * If this is the case then only the method getContainer is fired as often as required and the results are appended to the output stream.
	  * @param p_SatzartName is the name of the satzart as String
	  * @param p_Adresskennzeichen is the searched adresskennzeichen for the satzart
	  * @param p_ContainerZahl is the counter of this satzart
	  * @param p_GdvOutputStream is the stream where the result should be appended.
	  */	
	private void schreibeSatzartToGdv (String p_SatzartName, String p_Adresskennzeichen, int p_ContainerZahl, OutputStream p_GdvOutputStream) {

		DatensatzContainer tmpDatensatzContainer;
		
		if (p_SatzartName.equals("Behebungsauftrag") || p_SatzartName.equals("SachverstaendigenAuftragSach")) { // Sonderbehandlung

				Iterator setIt = adresskennzeichenSet.iterator();
				
				while (setIt.hasNext()) {
				String tmpAdresskennzeichen = (String) setIt.next();
										
				tmpDatensatzContainer = getContainer(p_SatzartName, tmpAdresskennzeichen, p_ContainerZahl);
				if (tmpDatensatzContainer != null) {
					tmpDatensatzContainer.toGdv(p_GdvOutputStream);
				}
				}
		} else {
			tmpDatensatzContainer = getContainer(p_SatzartName, p_Adresskennzeichen, p_ContainerZahl);
			if (tmpDatensatzContainer != null) {
				tmpDatensatzContainer.toGdv(p_GdvOutputStream);
			}	
		}
	}	 

	 
	/**
	 * This method adds the content in the containerListe to a given Document object
	 * @param xmlNachrichtDocument the xml document where the content should be appended
	 * @param rootElement root-element, where the content of the list should be appended to
	 */
	@Override
	public Document toXml(Document xmlNachrichtDocument, Node rootElement) {
		Trace.In(this,	"toXml");
		xmlNachrichtDocument = containerListToXml(xmlNachrichtDocument, rootElement, nachrichtDefinitionNode, "" ); // starte Rekursion fuer alle Satzarten der Nachricht
		Trace.Out(this,"toXml", xmlNachrichtDocument);
		return xmlNachrichtDocument;
	}

	 
	/** This method adds the container content to the gdv output stream.<BR>
	 * 
	 * The method starts with firing the method addContainerToGdv.<BR>
	 * 
	 * Beim Vorsatz wird nur der Container "Vorsatz" geschrieben<BR>
	 * 
	 *  */
	@Override
	public void toGdv(OutputStream gdvOutputStream) {
		Trace.In(this, "toGdv - Nachrichrichtentyp: " + this.nachrichtenTypName);
			if (((Element) this.nachrichtDefinitionNode).getAttribute("name").equals("Vorsatz")) {
				// Beim Vorsatz werden weitere Container weggelassen
				DatensatzContainer tmpDatensatzContainer = getContainer("Vorsatz", null, 0);
				if (tmpDatensatzContainer != null) {
					tmpDatensatzContainer.toGdv(gdvOutputStream); // schreiben des Satzes
				}
			} else {
				// starte fuer alle Satzarten der Nachricht
				
				addContainerToGdv(gdvOutputStream, nachrichtDefinitionNode, ""); 
			}
		Trace.Out(this,"toGdv", gdvOutputStream);
	} 

	
	/**
	 * Conversion from PartnerdatenBlock to gdv
	 * The method iterates through the childNodes and calls <a href="#schreibeSatzartToGdv(java.lang.String, java.lang.String, int, java.io.OutputStream)">schreibeSatzartToGdv()</a> for the current child-node satzart
	 * @param p_GdvOutputStream of type OutputStream for writing the gdv string
	 * @param elementDefinitionNode from type Node with the schema definition of the PartnerdatenBlock
	 */
	protected void convertPartnerdatenBlockToGdv(OutputStream p_GdvOutputStream, Node elementDefinitionNode) {
		Trace.In(this, "convertPartnerdatenBlockToGdv", ((Element) elementDefinitionNode).getAttribute("name"));
		String satzartName = null; // satzart
			
		Node childElementDefinitionNode = null;
		satzartName = ((Element) elementDefinitionNode).getAttribute("name");
		if (!satzartName.equals("PartnerdatenBlock")) {
			return;
		}
					
		// iteration through all elements of the actual schemaNode
		ChildElementDefinitionNodeIterator it = 
					(ChildElementDefinitionNodeIterator) schema.createElementDefinitionIterator(elementDefinitionNode);
		
		while (it.hasNext()) { // loop through all elements

			childElementDefinitionNode = (Node) it.next();
			satzartName = ((Element) childElementDefinitionNode).getAttribute("name");

			if (satzartName.equals("Kommentar") && this.release.equals("2000") && this.nachrichtenTypName.equals("Restwertboersewiederbeschaffungsangebot")) {
				schreibeSatzartToGdv("Kalkulation", "", 0, p_GdvOutputStream);
				kalkulationGeschrieben = true;
			}							
								
			Iterator it2 = adresskennzeichenSet.iterator();
			while (it2.hasNext()) { // loop through the Adresskennzeichenset
				String tmpAdresskennzeichen = (String) it2.next();
				
				int kCounter = getContainerAnzahl(satzartName, tmpAdresskennzeichen);

				for (int i = 0; i < kCounter; i++) {
					schreibeSatzartToGdv(satzartName, tmpAdresskennzeichen, i, p_GdvOutputStream);
				}
			}

			if (hasAllgemeineSchadendaten == true) {
				hasAllgemeineSchadendaten = false;
				schreibeSatzartToGdv("AllgemeineSchadendaten", "", 0, p_GdvOutputStream);
			}
	
		}

		Trace.Out(this, "convertPartnerdatenBlockToGdv");
	}	
}
