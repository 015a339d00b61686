package sn.hilfsklassen;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import diverse.MyFileChooser;

/**<b>Klasse SN_FileDlg</b>: Dateiauswahl des Betrachters mit Titel, Filter, Startverzeichnis
 * und Text des Bestaetigungsknopfs.
 */
public class SN_FileDlg extends MyFileChooser {

  public SN_FileDlg(String titel, FileFilter filter, String startVerzeichnis, String knopfText) {
    super();
    setDialogTitle(titel);
    setFileFilter(filter);
    if (startVerzeichnis != null) {
      setCurrentDirectory(new File(startVerzeichnis));
    }
    setApproveButtonText(knopfText);
  }
}
