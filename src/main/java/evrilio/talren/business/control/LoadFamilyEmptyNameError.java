/*
 * Fails with ERROR gravity when any load of a family has an empty name, whatever the concrete
 * family and load types.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.LoadFamily;
import evrilio.talren.business.VirtualLoad;

/**
 * Objet de contrôle vérifiant que chaque charge d'une famille de charges a un nom non vide.
 */
public class LoadFamilyEmptyNameError extends AbstractCachedControl<LoadFamily<? extends LoadFamily<?, ?>, ? extends VirtualLoad<?, ?>>> {
	public LoadFamilyEmptyNameError(LoadFamily<?, ?> loadFamily) {
		super(loadFamily);
	}
	
	@Override
	protected boolean isPassedImpl() {
		// The raw casts let the wildcard-typed family be iterated as CompiledLoad. The first load
		// with an empty name fails the control.
		for (CompiledLoad compiledLoad : (Iterable<CompiledLoad>) (LoadFamily) controllable)
			if (compiledLoad.getName().isEmpty())
				return false;
		// Also reached for a family with no loads.
		return true;
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}
	
	@Override
	public String getMessage() {
		return Resource.getLabel("nom_surcharge_vide_erreur");
	}
}
