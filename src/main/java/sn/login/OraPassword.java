/*
 * A modal Swing dialog that collects a database user, the current password and a new password
 * entered twice, then logs in again through the given OraConnection and asks it to set the new
 * password. The constructor builds a fixed-pixel layout, fills the user and password fields from
 * the connection, and shows itself, so construction blocks until the dialog closes. Enter in the
 * user, password or repeat field, or the OK button, runs newConnection. The dialog closes itself
 * only after a successful reconnect and password change. gibConnection then returns the same
 * connection object.
 */
package sn.login;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class OraPassword extends JDialog {

	private OraConnection oraConnection = null;
	private JDialog		dialog = null;
	private JTextField txtUser = new JTextField("");
	private JPasswordField txtPassword = new JPasswordField("");
	private JPasswordField txtNewPassword= new JPasswordField("");
	private JPasswordField txtNewPasswordK= new JPasswordField("");
	
	private static final String TITEL = "Passwort ändern";
	private static final String EINGABEAUFFORDERUNG = "Bitte Felder eingeben  !";
	private static final String BENUTZER = "Benutzer: ";
	private static final String PASSWORT = "Passwort: ";
	private static final String NEWPASSWORT = "Neues Passwort: ";
	private static final String WIEDERHOLUNG = "Pw-Wiederholung: ";
	
	public OraPassword(OraConnection oraConnection, String warning, JDialog dialog) {
		
		this.oraConnection = oraConnection;
		this.dialog = dialog;
		getContentPane().setLayout(null);
		
		setSize(new Dimension(455, 280));
		if (dialog != null)
			setLocationRelativeTo(dialog);
		setTitle(TITEL);
		setModal(true);
		// This runs after setLocationRelativeTo, so the final position always comes from the
		// screen size. On a 1920x1080 screen the top-left corner lands at (835, 465).
		this.setLocation(((Toolkit.getDefaultToolkit().getScreenSize().width / 2) - 125),
				((Toolkit.getDefaultToolkit().getScreenSize().height / 2) - 75));
		
		String hinweis = "";
		// An empty warning falls back to the standard prompt. Any other text replaces it in the
		// label.
		if (warning.equals(""))
			hinweis = EINGABEAUFFORDERUNG;
		else
			hinweis = warning;
		
		// hinweis
		JLabel lblHinweis = new JLabel(hinweis);
		lblHinweis.setBounds(130, 20, 300, 20);
		getContentPane().add(lblHinweis);
		
		// user
		JLabel lblUser = new JLabel(BENUTZER);
		lblUser.setBounds(20, 60, 160, 20);
		getContentPane().add(lblUser);
		txtUser.setBounds(140, 60, 260, 20);
		// When the connection has no user, the operating-system login name is shown instead.
		String user = oraConnection.getUser();
		if (!user.equals(""))
			txtUser.setText(user);
		else
			txtUser.setText(System.getProperty("user.name"));
		txtUser.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == evt.VK_ENTER) {
					newConnection();
				}
			}		
		});
		getContentPane().add(txtUser);

		// password
		JLabel lblPassword = new JLabel(PASSWORT);
		lblPassword.setBounds(20, 90, 160, 20);
		getContentPane().add(lblPassword);
		txtPassword.setBounds(140, 90, 260, 20);
		String password = oraConnection.getPassword();
		// The current password is prefilled only when the connection already holds a non-empty
		// one.
		if (!password.equals(""))
			txtPassword.setText(password);
		txtPassword.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == evt.VK_ENTER) {
					newConnection();
				}
			}		
		});
		getContentPane().add(txtPassword);
		
		
		//neues password
		JLabel lblNewPassword = new JLabel(NEWPASSWORT);
		lblNewPassword.setBounds(20, 120, 160, 20);
		getContentPane().add(lblNewPassword);
		txtNewPassword.setBounds(140, 120, 260, 20);
		// This field has no Enter listener, so Enter only submits from the user, password and
		// repeat fields.
		getContentPane().add(txtNewPassword);
		
	
		// neues password wiederholung
		JLabel lblNewPasswordK = new JLabel(WIEDERHOLUNG);
		lblNewPasswordK.setBounds(20, 150, 160, 20);
		getContentPane().add(lblNewPasswordK);
		txtNewPasswordK.setBounds(140, 150, 260, 20);
		txtNewPasswordK.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == evt.VK_ENTER) {
					newConnection();
				}
			}		
		});
		getContentPane().add(txtNewPasswordK);
		
		
		JButton bOk = new JButton("OK");
		bOk.setBounds(20, 200, 135, 20);
		bOk.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				newConnection();
			}
		});
		getContentPane().add(bOk);
		
		JButton bPw = new JButton("PW-Richtlinien");
		bPw.setBounds(160, 200, 135, 20);
		bPw.addActionListener(new ActionListener () {
			@Override
			public void actionPerformed(ActionEvent e) {
				zeigeRichtlinien();
			}
		});
		getContentPane().add(bPw);

		JButton cmdClose = new JButton("Abbrechen");
		cmdClose.setBounds(300, 200, 135, 20);
		cmdClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e){
				endDialog();
			}
		});
		getContentPane().add(cmdClose);
		setVisible(true);

	}
	public OraPassword(OraConnection oraConnection, String warning) {
	this(oraConnection, warning, null);
	}
	
	public OraPassword(OraConnection connection ) {
		this (connection, "", null);
	}
	
	public OraPassword() {
		this( null, "" , null);
	}
	
	/**
	 * The check rejects a mismatch, such as "abc" against "abd", or an empty new password. It
	 * shows an error and leaves the dialog open.
	 */
	public void newConnection() {
		int rc =0;
		String newPassword = new String(txtNewPassword.getPassword());
		String newPasswordRep = new String(txtNewPasswordK.getPassword());
		
		if (!newPassword.equals(newPasswordRep) || newPassword.length() == 0){
			OraMessageBox.showMessage(dialog, "DB-Connection", "Ungültige Eingabe !", 0);
		} else { 
			// The old connection is closed before logging in with the typed user and password, so
			// getConnection reflects only the new login.
			oraConnection.closeConnection();
			oraConnection.newConnection(txtUser.getText(),
					new String(txtPassword.getPassword()));
			Connection connection = oraConnection.getConnection();
			// When the login yields no connection, rc stays 0. The null check on the next
			// condition still keeps the dialog open.
			if (connection != null) {
				rc = oraConnection.setNewPassword(newPassword);
			}
			// A non-zero result from setNewPassword also keeps the dialog open, so the user can
			// try again.
			if (connection != null && rc == 0)
				endDialog();
		}
	}
	
	public OraConnection gibConnection() {
		return oraConnection;
	}
	
	/**
	 * Hiding the modal dialog returns control to whoever constructed it. Disposing it releases the
	 * window.
	 */
	private void endDialog(){
		setVisible(false);
		dispose();
	}
	
	/**
	 * The listed rules are display text only. newConnection checks just that both entries match
	 * and are non-empty.
	 */
	private void zeigeRichtlinien() {
		try {
			JTextArea rl = new JTextArea();
			rl.setEditable(false);
			rl.append("1. Es ist nicht erlaubt, eines der letzten 5 Passwörter zu verwenden.");
			rl.append("\n2. Das neue Passwort muss eine Mindestlänge von 8 Zeichen haben.");
			rl.append("\n3. Das neue Passwort muss mindestens 1 Buchstaben enthalten.");
			rl.append("\n4. Das neue Passwort muss mindestens 1 Ziffer enthalten.");
			rl.append("\n5. Das neue Passwort muss mindestens 1 Sonderzeichen enthalten.");
			// With a null parent, the message box is placed independently of this dialog. Any
			// exception while showing it is discarded.
			JOptionPane.showMessageDialog(null, rl, "Sicherheitsrichtlinie", JOptionPane.INFORMATION_MESSAGE);
		} catch (Exception ex1) {}		
	}
	

}
