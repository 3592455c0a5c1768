/*
 * Rebuilds a provider of type P from an XML element, resolving references through the container;
 * may throw ReferenceNotFoundException or any other exception.
 */
package evrilio.talren.business.variability;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;

public interface VariabilityProviderRestorator<P extends VariabilityProvider> {

	P restoreFromXML(SmartElement elemProvider, ReferenceContainer container)
			throws ReferenceNotFoundException, Exception;

}
