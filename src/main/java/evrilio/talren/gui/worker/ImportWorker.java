package evrilio.talren.gui.worker;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * An <code>ImportWorker</code> imports certain {@link Nameable} objects, and
 * provides a set of {@link FieldWorker}s that can be used to import single
 * values.
 */
public interface ImportWorker<N extends Nameable> {

  /**
   * Returns false if no objects exist prior to import and true otherwise. If
   * true, the tool will give the user ability to remove all existing objects
   * before doing actual import.
   *
   * @return true if objects of the associated type already exist in the system
   */
  public abstract boolean objectsExist ();

  /**
   * Used to remove all existing objects (if applicable)
   *
   * @param report
   *          the {@link ImportReport}
   */
  public abstract void removeObjects (ImportReport report);

  /**
   * Gets or creates an object of the type the {@link ImportWorker} is responsible
   * for
   *
   * @param report
   *          the {@link ImportReport}
   */
  public abstract N createObject (ImportReport report);

  /**
   * Adds the object to the system.
   *
   * @param object
   *          the object
   * @param report
   *          the {@link ImportReport}
   */
  public abstract void addObject (N object, ImportReport report);

  /**
   * Does final cleanup and updates GUI (if applicable)
   *
   * @param report
   *          the {@link ImportReport}
   */
  public abstract void finalizeImport (ImportReport report);

  /**
   * Gets the {@link FieldWorker}s responsible for importing single field values
   *
   * @return the {@link FieldWorker}s responsible for importing single field values
   */
  public abstract Sequence<FieldWorker<? super N>> getFieldWorkers ();

}
