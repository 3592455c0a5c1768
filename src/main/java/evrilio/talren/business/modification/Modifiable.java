/*
 * A modification source that can be told it was modified, by which source and with which
 * modification.
 */
package evrilio.talren.business.modification;

public interface Modifiable extends ModificationSource {
    void setAsModified(ModificationSource modificationSource, Modification modification);
}
