// Stand-in for the applet host (a browser's Java plug-in; none runs on Java 17). It does the
// host's part for SN_GDVNachrichtenanzeiger: an AppletStub with the parameters INI (ini directory
// with a trailing separator) and DATEI (message), a frame, init and start.
// Usage: AppletHost <ini directory/> [message file]
package applethost;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import javax.swing.JFrame;
import sn.nachrichtendarstellung.SN_GDVNachrichtenanzeiger;

public class AppletHost {
  public static SN_GDVNachrichtenanzeiger start(String[] args) throws Exception {
    SN_GDVNachrichtenanzeiger applet = new SN_GDVNachrichtenanzeiger();
    URL basis = new File(".").toURI().toURL();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return basis; }
      public URL getCodeBase() { return basis; }
      public String getParameter(String name) {
        if (name.equals("INI")) return args[0];
        return name.equals("DATEI") && args.length > 1 ? args[1] : null;
      }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    JFrame frame = new JFrame("GDV-Nachricht");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.add(applet);
    frame.setSize(1000, 700);
    frame.setVisible(true);
    applet.init();
    applet.start();
    applet.setVisible(true);
    return applet;
  }

  public static void main(String[] args) throws Exception {
    start(args);
  }
}
