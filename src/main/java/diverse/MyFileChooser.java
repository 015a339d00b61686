/*
 * A JFileChooser that installs MyFileChooserUI and its file view on every UI update, and drops the
 * accept-all filter after a filter reset; main opens it for a quick test.
 */
package diverse;

import java.awt.Font;

import javax.swing.JFileChooser;

public class MyFileChooser extends JFileChooser {

    public static void main(String args[]) {

        JFileChooser c = new MyFileChooser();
        c.showOpenDialog(null);
    }

    public MyFileChooser() {
        super();
        setFont( new Font( "Dialog", Font.BOLD, 10 ) );
    }

    public void updateUI() {
        setUI(MyFileChooserUI.createUI(this));
        setFileView(getUI().getFileView(this));
        // Adds the accept-all filter again each time the UI is replaced.
        addChoosableFileFilter( getAcceptAllFileFilter());
    }

    public void resetChoosableFileFilters() {
        super.resetChoosableFileFilters();
        // After a reset only the filters added later remain.
        removeChoosableFileFilter(getAcceptAllFileFilter());
    }
}
