/*
 * Converts one file between GDV format and XML with XmlGdvKonverter. The arguments give the file
 * name, debug level, release and property file, plus an optional output encoding. The release
 * selects the schema file. A file name ending in xml is converted to a .snn file; any other name
 * is converted to a .xml file with the same base name.
 */
package sn;

import gdv.XmlGdvKonverter;
import gdv.nachrichten.SatzartElemente;
import gdv.utilities.Trace;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class SN_XMLKonverter {

	/**
	 * Release taken from the third argument; it is used for the schema name and by the converter.
	 */
	private static String release = null;

	public static void main(String[] args) {

		// Default: Properties für die XML-Ausgabe

		String propertyFileName = null;

		// Default Prefix des Schema-Files
		String schemaFileName = "gdv";

		XmlGdvKonverter konverter = null;

		// Default-Verzeichnis für Testdatei
		String testFileDirectory = "k:/k/ksn/proddaten/xml";

		String encoding = null;
		// The optional fifth argument is taken only when it is exactly "UTF-8" or "ISO-8859-1";
		// otherwise null is passed on to the XML conversion.
		if (args.length > 4) {
			String s = args[4];
			if (s != null && (s.equals("UTF-8") || s.equals("ISO-8859-1"))) {
				encoding = s;
			}
		}

		// At least four arguments are required; fewer prints the usage and exits with status 1.
		if(args.length < 4) {
			System.out.println("SN_XMLKonverter-Aufruf\n1 = Name der XML-Datei\n2 = Debuglevel (0: ohne)\n3 = Release\n4 = property-Datei");
			System.exit(1);
		}

		System.out.println(getAppletInfo());
		System.out.println(getSubversionInfo());

		// erstes Kommandozeilenargument ist der Dateiname
		if (args.length > 1) {
			// zweites Kommandozeilenargument ist Debug-Level
			try {
				// A non-numeric debug level is ignored and leaves the current trace level
				// unchanged.
				Trace.setzeDebugLevel(Integer.parseInt(args[1]));
			} catch (NumberFormatException e) {
				// ignorieren, Debug aus
			}
			
			release 			= args[2];			
			// The schema file is "gdv" followed by the release and ".xsd", so release "X" gives
			// "gdvX.xsd".
			schemaFileName    	= schemaFileName + release + ".xsd";			
			propertyFileName    = args[3];

			konverter = new XmlGdvKonverter(schemaFileName, propertyFileName, release);

			// The new instance is discarded; only its constructor's effects matter here.
			new SatzartElemente();

			// Dateiname, auch mit Pfad
			String gdvFileName = args[0];

			// The name is cut at the last dot of the file name: "daten.snn" gives "daten", and a
			// name without a dot is kept whole.
			int ort = gdvFileName.lastIndexOf(".");
			// A dot that lies in a directory part does not count: with backslash as separator,
			// "ordner.alt\datei" has its dot at 6 and its separator at 10, so the whole name is
			// kept.
			if (ort <= gdvFileName.lastIndexOf(java.io.File.separatorChar)) {
				ort = gdvFileName.length();
			}
			String tmpStr = gdvFileName.substring(0, ort);

			String xmlFileName = tmpStr + ".xml";

			// "daten.xml" is read as XML and written to "daten.snn"; any other name, such as
			// "daten.snn", is written to "daten.xml".
			if (!gdvFileName.endsWith("xml")) {
				testConvertToXml(konverter, gdvFileName, xmlFileName, encoding);
			} else {
				gdvFileName = tmpStr + ".snn";
				testConvertToGdv(konverter, xmlFileName, gdvFileName);
			}
		} else {
			String gdvFileName = testFileDirectory + "/schadmeld.snn";
			String xmlFileName = testFileDirectory + "/schadmeld_test2.xml";
			testConvertToXml(konverter, gdvFileName, xmlFileName, encoding);

			gdvFileName = testFileDirectory + "/schadmeld_test3.snn";
			xmlFileName = testFileDirectory + "/schadmeld_test2.xml";
			testConvertToGdv(konverter, xmlFileName, gdvFileName);

			// SVB
			gdvFileName = testFileDirectory + "/svbeauftrag.snn";
			xmlFileName = testFileDirectory + "/svbeauftrag_test2.xml";
			testConvertToXml(konverter, gdvFileName, xmlFileName, encoding);

			gdvFileName = testFileDirectory + "/svbeauftrag_test3.snn";
			xmlFileName = testFileDirectory + "/svbeauftrag_test2.xml";
			testConvertToGdv(konverter, xmlFileName, gdvFileName);
		}
	}

	/**
	 * Errors are only printed as a stack trace and not rethrown, so the program still ends
	 * normally after a failed conversion.
	 */
	private static void testConvertToGdv(XmlGdvKonverter konverter,
			String xmlFileName, String gdvFileName) {

		try (InputStream xmlInputStream = new FileInputStream(xmlFileName);
				OutputStream gdvOutputStream = new FileOutputStream(gdvFileName)) {

			konverter.convertToGdv(xmlInputStream, gdvOutputStream);
			gdvOutputStream.flush();
			gdvOutputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Like testConvertToGdv, failures are printed and swallowed; the encoding may be null.
	 */
	private static void testConvertToXml(XmlGdvKonverter konverter,
			String gdvFileName, String xmlFileName, String encoding) {

		try (InputStream gdvInputStream = new FileInputStream(gdvFileName);
				OutputStream xmlOutputStream = new FileOutputStream(xmlFileName)) {

			konverter.convertToXml(gdvInputStream, xmlOutputStream, encoding);

			xmlOutputStream.flush();
			xmlOutputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the resource text line by line, or the class name as fallback when the resource
	 * cannot be read.
	 */
	public static String getAppletInfo() {
		StringBuffer version = new StringBuffer();

		InputStream eingabe = SN_XMLKonverter.class.getResourceAsStream("a_SN_XMLKonverter.txt");

		try (BufferedReader br = new BufferedReader(new InputStreamReader(eingabe))) {
			String zeile;
			while ((zeile = br.readLine()) != null) {

				version.append(zeile + "\n");
			}
		} catch (Exception e) {
			return "SN_XMLKonverter";
		}

		return version.toString();
	}

	/**
	 * Reads a_Subversion.txt line by line and returns " " on failure.
	 */
	public static String getSubversionInfo() {
		StringBuffer subversion = new StringBuffer();

		InputStream eingabe = SN_XMLKonverter.class.getResourceAsStream("a_Subversion.txt");

		try (BufferedReader br = new BufferedReader(new InputStreamReader(
					eingabe))) {
			String zeile;
			while ((zeile = br.readLine()) != null) {

				subversion.append(zeile + "\n");
			}
		} catch (Exception e) {
			return " ";
		}

		return subversion.toString();
	}
}
