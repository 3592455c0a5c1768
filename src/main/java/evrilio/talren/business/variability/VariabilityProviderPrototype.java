package evrilio.talren.business.variability;

import java.awt.Image;

import evrilio.common.Nameable;
import evrilio.common.Sequence;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Project;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Object that exposes parameters able to become variable.
 */
public interface VariabilityProviderPrototype extends Nameable, ModificationSource {

	/**
	 * Clé associée au nom de classe qui sert à identifier l'implémentation réifiée
	 * de cet objet.
	 */
	String PROVIDER_TYPE = "providerType";

	Sequence<AvailableParameter> getAvailableParameters();

	void storeToXML(SmartElement elemProvider);

	Image getThumbnailIcon();
	Project getProject();

}
