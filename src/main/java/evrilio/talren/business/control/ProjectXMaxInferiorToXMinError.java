/*
 * Rejects a project whose horizontal bounds are inverted or collapsed, reporting an error with a
 * localized message.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyProject;

/**
 * Erreur : <code>XMax</code> doit être supérieur à <code>XMin</code>
 */
public class ProjectXMaxInferiorToXMinError extends AbstractCachedControl<ReadOnlyProject> {
    public ProjectXMaxInferiorToXMinError(ReadOnlyProject controllable) {
        super(controllable);
    }

    @Override
    protected boolean isPassedImpl() {
        // The inequality is strict, so equal bounds fail too: XMin 10 and XMax 10 give false. The
        // load and moment abscissa controls compare against these same two bounds.
        return controllable.getXMax() > controllable.getXMin();
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    @Override
    public String getMessage() {
        return Resource.getLabel("projet_xmax_doit_etre_superieur_a_xmin");
    }
}
