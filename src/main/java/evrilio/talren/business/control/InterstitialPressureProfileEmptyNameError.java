/*
 * Reports, with ERROR gravity, an interstitial pressure profile whose name is empty, showing a
 * localized message.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyInterstitialPressureProfile;

/**
 * Objet de contrôle de la validité du nom d'un profil de pressions interstitielles.
 */
public class InterstitialPressureProfileEmptyNameError extends AbstractCachedControl<ReadOnlyInterstitialPressureProfile> {
	public InterstitialPressureProfileEmptyNameError(ReadOnlyInterstitialPressureProfile interstitialPressureProfile) {
		super(interstitialPressureProfile);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// Only a zero-length name fails. The name is not trimmed here, so a name made only of
		// spaces passes.
		return ! controllable.getName().isEmpty();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("nom_profil_eau_vide_erreur");
	}
}
