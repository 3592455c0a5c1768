/*
 * Exposes an element's serial string, which SmartList serial lookups match with Objects.equals.
 */
package evrilio.common;

public interface Serialed {

public String getSerial();

}
