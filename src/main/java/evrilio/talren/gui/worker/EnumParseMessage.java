package evrilio.talren.gui.worker;

import evrilio.common.Nameable;
import evrilio.common.Resource;

/**
 * An {@link ImportMessage} providing information about a failed enum parsing
 * operation during import.
 */
public class EnumParseMessage<N extends Nameable, E extends Enum<E>> implements ImportMessage {

  // the field worker that failed to parse the value
  private final EnumFieldWorker<N, E> enumFieldWorker;
  // the erroneous value
  private final String valueString;
  // the object which has been proposed
  private final N object;

  /**
   * Creates a new {@link EnumParseMessage}.
   *
   * @param enumFieldWorker
   *          the {@link EnumFieldWorker} that tried to parse the value
   * @param valueString
   *          the value that could not be interpreted
   * @param object
   *          the object where the value was to be stored
   */
  public EnumParseMessage (EnumFieldWorker<N, E> enumFieldWorker, String valueString,
      N object) {
    this.enumFieldWorker = enumFieldWorker;
    this.valueString = valueString;
    this.object = object;
  }

  /*
   * @see evrilio.talren.gui.worker.ImportMessage#getMessage()
   */
  public String getMessage () {
    // Fills the placeholders %v, %c and %e with the rejected text, the field name and the object
    // name.
    return Resource.getLabel("valeur_non_interpretable",
        new String[] { "%v", valueString, "%c", enumFieldWorker.getName(), "%e", object.getName() });
  }

}
