package sn.hilfsklassen;

/**<b>Klasse SN_Data_Array</b>: String-Array mit aktueller Position.
 */
public class SN_Data_Array{

  private String[] array = null;
  private int pos = -1;

  /**
   * Konstruktor: neue Liste erzeugen
   */
  public SN_Data_Array()
  {
    array = new String[0];
    pos = -1;
  }


/*************************************************************************/

  /**
   * Positioniere auf nächstes Array-Element
   */
  public final void naechstePos()
  {
    if (array.length == 0 )
    {
      pos = -1;
    }
    else
    {
      pos++;
      if (array.length-1 < pos)
      {
        //wieder auf anfang positionieren
        pos = 0;
      }
    }
  }

/*************************************************************************/

  /**
   * gibt die Position im Array zurück
   * @return pos
   */
  public final int gibPos()
  {
    return pos;
  }

/*************************************************************************/

  /**
   * gibt das Array zurück
   * @return array
   */
  public final String[] gibArray()
  {
    return array;
  }

/*************************************************************************/

  /**
   * gibt das Array-Element index
   * @return array[index] wenn index innerhalb des zulässigen Bereichs liegt, sonst null
   * @param index Array-Position des zu zurückgebenden Elements
   */
  public final String gibArrayElement(int index)
  {
    if(index <= array.length-1 && index >=0)
      return array[index];
    else
      return null;
  }

/*************************************************************************/

  /**
   * setze Arrays neu
   * @param neuesArray neues Array
   */
  public final void setzeArray(String[] neuesArray)
  {
    this.array = neuesArray;
    if (array.length == 0 )
    {
      pos = -1;
    }
    else
    {
      pos = 0;
    }
  }

/*************************************************************************/

  /**
   * setze Position neu
   * @return 0 bei Erfolg, sonst -1
   * @param neuePos die Position, die beim Array gesetzt werden soll
   */
  public final int setzePos(int neuePos)
  {
    //nur innerhalb des gültigen Bereiches
    if (pos == -1 || neuePos == -1)
    {
      return -1;
    }
    
    if (neuePos > this.array.length-1)
    {
      return -1;
    }
    
    pos = neuePos;

    
    return 0;
  }

/*************************************************************************/
 }
