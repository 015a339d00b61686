/*
 * Directory model for the custom file chooser, adding a name comparison.
 */
package diverse;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicDirectoryModel;

public class MyBasicDirectoryModel extends BasicDirectoryModel {

    public MyBasicDirectoryModel(JFileChooser chooser) {
        super(chooser);
    }

    /**
     * Example: "alpha" against "Beta" gives true, while a plain compareTo would put "Beta" first.
     */
    public boolean lt(File a, File b) {
        // compares the names case-insensitively

        if ( a.getName().toLowerCase().compareTo( b.getName().toLowerCase()) < 0 ) {
            return true;
        } else {
            return false;
        }
    }
}
