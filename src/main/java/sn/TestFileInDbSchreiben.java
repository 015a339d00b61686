/*
 * Stores one fixed file in table BLOBTEST over JDBC as a row of file name and file bytes, with
 * driver, URL and login set in main. Any exception is printed, and the finally block then closes
 * the statement, the connection and the stream in turn.
 */
package sn;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

public class TestFileInDbSchreiben
{

	public static void main(String[] args)
	{
		// Parameter
		String datei = "c:/temp/Test.ini";

		String drv = "oracle.jdbc.driver.OracleDriver";
		String url = "jdbc:oracle:thin:@//dbhost.example:1521/testdb.example";
		String usr = "sn";
		String pw = "sn";
		String tbl = "BLOBTEST";
		String cinhalt = "dateiinhalt";
		String cname = "dateiname";

		FileInputStream fis = null;
		Connection cn = null;
		PreparedStatement st = null;

		try
		{
			File fl = new File(datei);

			System.out.println(fl.getName() + " " + fl.length());
			fis = new FileInputStream(fl);

			Class.forName(drv);
			cn = DriverManager.getConnection(url, usr, pw);

			st = cn.prepareStatement("INSERT INTO BLOBTEST VALUES(?, ?)");
			st.setString(1, fl.getName());
			// The byte count comes from available() on the just-opened stream, that is, the bytes
			// not yet read.
			st.setBinaryStream(2, fis, fis.available());
			st.execute();
			System.out.println(fl.length() + " Bytes successfully loaded.");

		}
		catch (Exception ex)
		{
			ex.toString();
			System.out.println(ex);
		}
		finally
		{
			// Each close has its own try, so a failing close still lets the others run.
			try
			{
				if (st != null)
				{
					st.close();
				}
			}
			catch (Exception ex1)
			{
			}
			;
			try
			{
				if (cn != null)
				{
					cn.close();
				}
			}
			catch (Exception ex2)
			{
			}
			;
			try
			{
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (Exception ex3)
			{
			}
			;
		}
	}
}
