/*
 * A Swing dialog with two read-only fields, one for an error text and one for a module name, plus
 * OK and Abbrechen buttons, centred on the screen. showError fills both fields and shows the
 * dialog. zeigeJaNeindialog shows only the text as a question and sets speichertWert, so the
 * button handlers hide the dialog without disposing it and gibAntwort can still read the answer.
 * The buttons and the window close event reach the dialog through three small adapter classes.
 * zeigeFehlerdialog is a static shortcut that shows an option-pane error without building this
 * dialog.
 */
package diverse;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public final class errorDlg extends JDialog 
{

	public static final String cvsId = 
		"$Id: errordlg.java,v x jj/mm/tt tt:mm:ss jdoe Exp $";

	JPanel panel1 = new JPanel();
	JButton jBOK = new JButton();
	JButton jBAbbruch = new JButton();
	Border border1;
	JPanel jPanel1 = new JPanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridLayout gridLayout1 = new GridLayout();

	JLabel jLabel1 = new JLabel();
	JTextField jTFModul = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField jtFFehler = new JTextField();

	errorDlg ed;
	/**
	 * When true, a button press only hides the dialog so that antwort stays readable; when false,
	 * the press also disposes it.
	 */
	boolean speichertWert = false;
	/**
	 * Set to true by OK and to false by Abbrechen.
	 */
	boolean antwort = false;

	Font schrift = new Font("Dialog", Font.PLAIN, 11);

	//Konstruktor
	public errorDlg(Frame frame, String title, boolean modal) 
{
		super(frame, title, modal);
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack();
	}

	public errorDlg(Frame frame, String title) 
{
		this(frame, title, false);
	}

	public errorDlg(Frame frame) 
	{
		this(frame, "", false);
	}

	//Fensterinhalt initialisieren
	private void jbInit() throws Exception {
		border1 = BorderFactory.createRaisedBevelBorder();
		jPanel1.setLayout(gridLayout1);
		jBOK.setFont(schrift);
		jBOK.setText("OK");
		jBOK.addActionListener(new errorDlg_jBOK_actionAdapter(this));
		jBAbbruch.setFont(schrift);
		jBAbbruch.setText("Abbrechen");
		gridLayout1.setHgap(4);

		jBAbbruch.addActionListener(new errorDlg_jBAbbruch_actionAdapter(this));

		this.addWindowListener(new errorDlg_this_windowAdapter(this));

		panel1.setLayout(gridBagLayout1);

		jLabel1.setFont(schrift);
		jLabel1.setText("in Modul:");

		jLabel2.setFont(schrift);
		jLabel2.setText("Fehler :");

		jtFFehler.setFont(schrift);
		jtFFehler.setEditable(false);

		jTFModul.setFont(schrift);
		jTFModul.setEditable(false);

		// The panel holding Abbrechen sits at column 2, row 2 with weightx 1.0, so it takes any
		// extra width; OK sits next to it at column 1.
		panel1.add(
			jPanel1,
			new GridBagConstraints(
				2,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(4, 0, 4, 8),
				0,
				0));
		// Only Abbrechen goes into jPanel1; OK is placed straight into panel1.
		jPanel1.add(jBAbbruch, null);
		panel1.add(
			jLabel1,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 8, 0, 0),
				15,
				0));
		panel1.add(
			jBOK,
			new GridBagConstraints(
				1,
				2,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		// The module field spans columns 1 and 2 in row 1; ipadx 562 widens it well beyond its
		// preferred width.
		panel1.add(
			jTFModul,
			new GridBagConstraints(
				1,
				1,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				562,
				0));
		panel1.add(
			jLabel2,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.NONE,
				new Insets(0, 8, 0, 0),
				15,
				0));
		// The error field goes in row 0, so the error text appears above the module line.
		panel1.add(
			jtFFehler,
			new GridBagConstraints(
				1,
				0,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				561,
				0));
		this.getContentPane().add(panel1);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Packing before reading getSize gives the real laid-out size; for example, a 1920x1080
		// screen and a 700x120 dialog give location (610, 480).
		pack();
		setLocation((d.width - getSize().width)/2, (d.height - getSize().height)/2);
		
	}

	public static void zeigeFehlerdialog(String fehler, String modul) 
	{
		// Blocks until the user closes the message box, which shows "Fehler: <fehler>" and "Modul
		// : <modul>" on two lines.
		JOptionPane.showMessageDialog(null, "Fehler: " + fehler +"\n" +"Modul : " + modul, "Fehler", JOptionPane.ERROR_MESSAGE);

	}

	public void showError(String error, String modul) 
	{
		jtFFehler.setText(error);
		jTFModul.setText(modul);
		// Resets the flag in case an earlier yes/no use set it, so this press will dispose the
		// dialog.
		speichertWert = false;
		setVisible(true);
	}

	public void zeigeJaNeindialog(String text) 
	{
		jtFFehler.setText(text);
		// The labels are set to a space, not emptied.
		jTFModul.setVisible(false);
		jLabel1.setText(" ");
		jLabel2.setText(" ");
		speichertWert = true;
		// For a modal dialog this call returns only after a button hides the dialog, so gibAntwort
		// can follow directly.
		this.setVisible(true);
	}

	void jBOK_actionPerformed(ActionEvent e) 
	{
		this.setVisible(false);
		antwort = true;
		if (!(speichertWert))
		{
			dispose();
		}
	}

	void jBAbbruch_actionPerformed(ActionEvent e) 
	{
		this.setVisible(false);
		antwort = false;
		if (!(speichertWert))
		{
			dispose();
		}
	}

	public boolean gibAntwort() 
	{
		setVisible(false);
		return antwort;
	}

	void this_windowClosing(WindowEvent e) 
	{
		// Disposes whatever speichertWert holds and leaves antwort at its previous value.
		dispose();
	}

	public void trace(String s) 
	{
		System.out.println(s);
	}
}
