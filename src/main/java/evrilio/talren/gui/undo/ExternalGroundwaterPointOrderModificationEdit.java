package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * Édition de la modification de l'ordre des points de nappe extérieure d'un stage.
 */
public class ExternalGroundwaterPointOrderModificationEdit extends IndependantTalrenEdit {

    /**
     * Séquence des points de nappe extérieure d'un stage à l'instant précédent.
     */
    private final Sequence<ExternalGroundwaterPoint> oldExternalGroundwaterPoints;

    /**
     * Nouvelle liste des points de nappe extérieure du stage.
     */
    private final ExternalGroundwaterPoint[] newExternalGroundwaterPoints;

    /**
     * Stage dont la liste de points de nappe extérieure a été modifiée.
     */
    private final Stage stage;


    /**
     * Constructeur.
     *
     * @param newExternalGroundwaterPoints nouvelle liste des points de nappe extérieure du stage
     * @param stage                        stage dont la liste de points de nappe extérieure a été modifiée
     */
    public ExternalGroundwaterPointOrderModificationEdit(ExternalGroundwaterPoint[] newExternalGroundwaterPoints,
                                                         Stage stage) {
        // The current sequence is kept for undo and is not copied here. Undo needs it to still
        // list the old points in their old order.
        this.oldExternalGroundwaterPoints = stage.getExternalGroundwaterPoints();
        this.newExternalGroundwaterPoints = newExternalGroundwaterPoints;
        this.stage = stage;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The points are cleared before re-adding so the old order is rebuilt exactly, with no
        // duplicates.
        stage.removeExternalGroundwaterPoints();
        oldExternalGroundwaterPoints.forEach(e -> stage.addExternalGroundwaterPoint(e));
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // The list is rebuilt in the order of the array, replacing the whole list instead of
        // moving one point.
        stage.removeExternalGroundwaterPoints();
        for (ExternalGroundwaterPoint groundwaterPoint : newExternalGroundwaterPoints) {
            stage.addExternalGroundwaterPoint(groundwaterPoint);
        }
        // The flag is set last, so a failure while adding points leaves the edit marked as not
        // done.
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_ordre_point_nappe_exterieure");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_nappe_exterieure_reordonnes");
    }
}
