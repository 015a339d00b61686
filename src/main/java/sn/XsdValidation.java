/*
 * Validates one XML file, or each file directly inside a directory, against an XSD schema, with
 * validation errors passed to XsdValidationLoggingErrorHandler. Exactly two path arguments are
 * needed; otherwise the syntax is printed and nothing runs.
 */
package sn;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

public class XsdValidation
{

	/**
	 * @param args
	 * @throws IOException
	 * @throws SAXException
	 */
	public static void main(String[] args) throws Exception
	{
		File xsd = null;
		File xml = null;
		if (args.length != 2)
		{
			System.out.println("FEHLER - Falsche Anzahl Parameter!");
			System.out.println("Syntax: <Absoluter Pfad xsd-Datei> < Absoluter Pfad xml-Verzeichnis>");
			return;
		}
		else if (args.length == 2)
		{
			xsd = new File(args[0]);
			xml = new File(args[1]);
		}

		System.out.println("Start");
		System.out.println("xsd-Datei: " + xsd.getAbsolutePath());

		if (xml.isDirectory()) // Validierung für alle Dateien des Verzeichnisses
		{
			System.out.println("xml-Verzeichnis: " + xml.getAbsolutePath());
			// Every file of the directory is passed to validate; subdirectories are skipped.
			for (File f : xml.listFiles())
			{
				if (f.isDirectory())
				{
					continue;
				}
				System.out.println(f.getName());
				validate(xsd.getAbsolutePath(), f.getAbsolutePath());
			}
		}
		else
		{
			// A missing file is not checked for here, so validate then fails with an exception
			// that leaves main.
			System.out.println("xml-Datei: " + xml.getAbsolutePath());
			validate(xsd.getAbsolutePath(), xml.getAbsolutePath());
		}

		System.out.println("Ende");
	}
	
	
	
	  /**
	   * A new Schema is compiled from the XSD on every call. Exceptions from newSchema or validate
	   * are not caught, so in directory mode one of them ends main and the remaining files stay
	   * unchecked.
	   */
	  public static void validate(String xsdSchema, String xmlDokument) throws SAXException, IOException
	  {
	    SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	    Schema schema = schemaFactory.newSchema(new File(xsdSchema));
	    Validator validator = schema.newValidator();
	    validator.setErrorHandler(new XsdValidationLoggingErrorHandler());
	    validator.validate(new StreamSource(new File(xmlDokument)));
	  }

}
