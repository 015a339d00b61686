/*
 * Declares an empty public class with no fields or methods.
 */
package sn.nachrichtengenerierung;

public class Generierer
{

}
