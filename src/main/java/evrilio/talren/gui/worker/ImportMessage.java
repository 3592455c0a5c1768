package evrilio.talren.gui.worker;

/**
 * <code>ImportMessages</code> appear in an import report to provide the user
 * with information about problems appearing during import.
 */
public interface ImportMessage {

  /**
   * Gets the message to be visualized in the import report
   *
   * @return the message to be visualized in the import report
   */
  public abstract String getMessage ();

}
