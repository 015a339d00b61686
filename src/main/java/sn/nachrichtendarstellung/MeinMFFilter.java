/*
 * File chooser filter that accepts directories and files ending in .snx, in any letter case, so
 * .snn files are not offered.
 */
package sn.nachrichtendarstellung;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filefilter fuer FileChooser
 */

class MeinMFFilter extends javax.swing.filechooser.FileFilter {

	public MeinMFFilter() {
	}

	public boolean accept(File f) {
		String s = f.getName().toLowerCase();
		if(s.endsWith(".snx") || f.isDirectory())
			return true;
		return false;
	}

	public String getDescription() {
		return "erfasste GDV-Nachricht";
	}
}
