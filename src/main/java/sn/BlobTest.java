/*
 * Prints the argument count, then exits 0 if the first argument is "0", otherwise 1.
 */
package sn;

public class BlobTest {

  public static void main (String args[]) {
   System.out.println ("Länge: "+args.length);
   if (args[0].equals ("0")) System.exit (0);
   else System.exit (1);
  }

}
