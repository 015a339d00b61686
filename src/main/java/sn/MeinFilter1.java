/*
 * Passes any file name containing the substring "snn" or "xml"; the directory argument is ignored.
 */
package sn;

import java.io.File;
import java.io.FilenameFilter;

@SuppressWarnings("unused")
class MeinFilter1 implements FilenameFilter {

	public boolean accept(File dir, String name){
		if (name.indexOf("snn") ==  -1 && name.indexOf("xml") == -1){
			return false;
		}
		else {
			return true;
		}
	}	
}
