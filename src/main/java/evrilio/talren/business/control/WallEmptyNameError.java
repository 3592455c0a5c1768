/*
 * Reports an ERROR when the name of the wall given to the constructor is empty.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWall;

/**
 * Contrôle, pour un ReadOnlyWall donné, si le nom est vide ou non.
 *
 */
public class WallEmptyNameError extends AbstractCachedControl<ReadOnlyWall> {

    public WallEmptyNameError(ReadOnlyWall controllable) {
		super(controllable);
	}

	@Override
    protected boolean isPassedImpl() {
        // Only an empty name fails. The name is not trimmed first, so a name made only of spaces
        // passes.
        return !controllable.getName().isEmpty();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("nom_mur_vide_erreur");
    }

}
