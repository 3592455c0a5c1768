/*
 * Checked exception that carries only a message, so callers must catch it or declare it.
 */
package evrilio.talren.business;

public class WallActionNotFoundException extends Exception {

   public WallActionNotFoundException(String message) {
      super(message);
   }
}
