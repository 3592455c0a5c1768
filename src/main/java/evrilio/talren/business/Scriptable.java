package evrilio.talren.business;

import evrilio.common.xml.SmartElement;

/**
 * [Adaptation Enabler]
 * <p>
 * Describes a class whose instances are "scriptable", i.e., whose properties
 * can be modified programmatically from an XML element.
 * </p>
 */
public interface Scriptable {
    
    /**
     * The element's contents drive which properties change; the exact effect depends on each
     * implementation.
     */
    public void doScript(SmartElement element);
}
