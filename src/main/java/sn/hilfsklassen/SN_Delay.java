package sn.hilfsklassen;

/** 
 * Wartet eine vorgegebene Zeit.
 */
public class SN_Delay 
{
  /**
   * synchronisiertes delay
   * @param milliseconds Dauer in Millisekunden
   * @return immer 0
   */
  public synchronized int delay(long milliseconds){
    try{
      // wait(0) waits until notified. Interrupts and errors also return 0.
      wait(milliseconds);
      return 0;
    }
    catch (Exception e){
      if (e instanceof InterruptedException) Thread.currentThread().interrupt();
      return 0;
    }
  }// delay()
}
