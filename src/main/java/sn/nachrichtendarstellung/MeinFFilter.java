/*
 * File chooser filter that accepts directories and files whose names end in .snn or .snx, in any
 * letter case, described as GDV-Nachricht.
 */
package sn.nachrichtendarstellung;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filefilter fuer FileChooser
  */

class MeinFFilter extends javax.swing.filechooser.FileFilter {

	public MeinFFilter(){
	}

	public boolean accept(File f) {
		String s = f.getName().toLowerCase();
		if(s.endsWith(".snn") || s.endsWith(".snx") || f.isDirectory()) return true;
		return false;
	}

	public String getDescription() {
		return "GDV-Nachricht";
	}
}
