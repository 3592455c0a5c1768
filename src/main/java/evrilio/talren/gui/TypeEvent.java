package evrilio.talren.gui;

/**
 * Keyboard event recording a typed character and the time it was typed.
 */
public class TypeEvent {

  /** The time at which the event was fired. */
  private final long time;

  /** The character typed. */
  private final char keyChar;

  /**
   * Constructs a new type event with the given character.
   * 
   * @param keyChar
   *          The character typed.
   */
  public TypeEvent(char keyChar) {
    // The time is captured at construction in wall-clock milliseconds, so it follows any system
    // clock changes.
    this.time = System.currentTimeMillis();
    this.keyChar = keyChar;
  }

  /**
   * Returns the time at which this type event was fired.
   * 
   * @return The time in milliseconds.
   */
  public long getTime() {
    return time;
  }

  /**
   * Returns the character which was typed for firing this event.
   * 
   * @return A character.
   */
  public char getKeyChar() {
    return keyChar;
  }

}
