package sn;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <b>Dies ist die Kommandozeilenversion des SN_XMLValidators.<br>
 * Es wird ein xml-Dokument (eine Nachricht) gegen ein xsd-Schema (eine Nachricht) validiert. <br>
 * Bei den Kommandozeilenparametern ist der Pfad absolut anzugeben.
 * Syntax: ...SN_XMLValidator [xsd-Datei] [xml-Datei] [Prot-Datei] </b>
 */
public class SN_XMLValidator
{

	/**
	 * <p>
	 * <code>main</code>
	 * </p>
	 * 
	 * @param args
	 *            -
	 * @throws Exception
	 *             -
	 */
	public static void main(String[] args) throws Exception
	{

		File xsd = null;
		File xml = null;
		PrintStream fos = null;
		if (args.length != 3)
		{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: <Absoluter Pfad xsd-Datei> <Absoluter Pfad xml-Verzeichnis/Datei> <Absoluter Pfad Protokolldatei>");
			return;
		}
		else if (args.length == 3)
		{
			xsd = new File(args[0]);
			xml = new File(args[1]);
			// The protocol file is truncated on every run. From here on, all output, including
			// stack traces, goes into it; only the usage message above reaches the console.
			fos = new PrintStream(new FileOutputStream(args[2]));
			System.setOut(fos);
			System.setErr(fos);
		}

		System.out.println("Start SN_XMLValidator");
		System.out.println("XSD-Datei: " + xsd.getAbsolutePath());

		if (xml.isDirectory()) // Validierung für alle Dateien des Verzeichnisses
		{
			System.out.println("XML-Verzeichnis: " + xml.getAbsolutePath());
			// Every entry of the directory is passed to validate, subdirectories and non-XML files
			// included.
			for (File f : xml.listFiles())
			{
				System.out.println("----------------------------------------");
				System.out.println("XML-Dokument: " + f.getName());
				System.out.println("");
				validate(xsd.getAbsolutePath(), f.getAbsolutePath());
			}
		}
		else
		{
			System.out.println("XML-Dokument: " + xml.getAbsolutePath());
			if (!xml.exists())
			{
				System.out.println("XML-Dokument: " + xml.getName() + " nicht vorhanden!");
			}
			else
			{
				validate(xsd.getAbsolutePath(), xml.getAbsolutePath());
			}
		}
		System.out.println("Ende SN_XMLValidator");
		if (fos != null)
		{
			fos.close();
		}
	}

	/**
	 * The parse (not validating) finds the root namespace; the file is then validated against the
	 * schema, or against a namespace-free copy of it, with errors by line and column.
	 */
	public static void validate(String xsdSchema, String xmlDokument) throws Exception, IOException, ParserConfigurationException

	{
		try
		{

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			// Angabe des XML-Schematyps in der XSD-Datei
			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");

			factory.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", xsdSchema);

			// Namespace aktivieren
			factory.setNamespaceAware(true);

			// DTD-Validierung deaktivieren
			factory.setValidating(false);

			DocumentBuilder builder = null;

			builder = factory.newDocumentBuilder();

			builder.setErrorHandler(new ValidationErrorHandler());

			// The path is handed over as a system identifier, not as XML text.
			Document document = builder.parse(new InputSource(xmlDokument));

			// Das root element suchen.-
			Element root = null;
			NodeList list = document.getChildNodes();
			for (int i = 0; i < list.getLength(); i++)
			{
				if (list.item(i) instanceof Element)
				{
					root = (Element) list.item(i);
					break;
				}
			}
			root = document.getDocumentElement();

			// Encoding bestimmen
			String encoding = document.getInputEncoding();

			// Wenn das root Element keinen Namespace hat -> Namespace aus dem Schema entfernen
			String ns = root.getNamespaceURI();

			String neuesS = xsdSchema;
			// A root element without a namespace cannot match a schema with a targetNamespace, so
			// a copy without it is used instead.
			if (ns == null)
			{
				neuesS = xsdManipulation(xsdSchema, encoding);
			}

			File neuesSchemaFile = new File(neuesS);
			Validator validator = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(neuesSchemaFile).newValidator();
			validator.setErrorHandler(new ValidationErrorHandler());
			validator.validate(new StreamSource(new File(xmlDokument)));

			// Das Dokument wird gegen das Schema validiert.
			// Fehler werden ueber den ErrorHandler ausgegeben.
			// Ist also keine Fehlerausgabe gekommen, ist das Dokument schemavalide

			// temporaeres Schema ohne Namespace wieder loeschen
			if (neuesS.contains("_ohneNS"))
			{
				neuesSchemaFile.delete();
			}

		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	// Erzeugt eine Kopie des xsd ohne Namespace
	public static String xsdManipulation(String schema, String encoding)
	{
		// Returns the original schema path when parsing, transforming or writing fails, or when
		// nothing was removed. Otherwise it returns the path of the written copy.
		DocumentBuilder docBuilder = null;
		Document doc = null;
		String neuSchemaDatei = null;
		String neuSchemaInhalt = null;

		File file = new File(schema);

		// get the factory
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			// using the factory get an instance of document builder
			docBuilder = docBuilderFactory.newDocumentBuilder();
			// parse using builder to get DOM representation of the XML file
			doc = docBuilder.parse(file);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			return schema;
		}
		NodeList list = doc.getElementsByTagName(doc.getDocumentElement().getTagName());
		boolean change = false;
		for (int i = 0; i < list.getLength(); i++)
		{
			Element first = (Element) list.item(i);
			// Das Element enthält Attribute?
			if (first.hasAttributes())
			{
				// den namespace rausnehmen
				first.removeAttribute("xmlns");
				// targetNamespace raus nehmen
				first.removeAttribute("targetNamespace");
				// Any attribute at all marks the schema as changed, even when neither xmlns nor
				// targetNamespace was present.
				change = true;
			}
		}

		if (!change)
		{
			// Wenn nichts geändert wurde -> das Orginalxsd zurückgeben
			return schema;
		}
		else
		{
			// Ersetzte Datei soll ausgegeben werden
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			try
			{
				// An identity transformer serialises the modified DOM unchanged.
				transformer = tf.newTransformer();

				transformer.transform(domSource, result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return schema;
			}
			neuSchemaInhalt = writer.toString();
		}

		try
		{
			// Every ".xsd" in the path is replaced, e.g. "C:/s/a.xsd" becomes "C:/s/a_ohneNS.xsd".
			// An existing file of that name is overwritten.
			neuSchemaDatei = schema.replace(".xsd", "_ohneNS.xsd");
			if (neuSchemaDatei.equals(schema))
			{
				neuSchemaDatei = schema + "_ohneNS.xsd";
			}
			// The copy is written in UTF-8, the encoding named in its XML declaration.
			Writer w = new OutputStreamWriter(new FileOutputStream(neuSchemaDatei), "UTF-8");
			BufferedWriter out = new BufferedWriter(w);
			out.write(neuSchemaInhalt);
			out.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return schema;
		}
		return neuSchemaDatei;
	}

}
