package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition d'ajout d'un point de nappe extérieure à un stage.
 */
public class ExternalGroundwaterPointAdditionEdit extends IndependantTalrenEdit {

    /**
     * Point de nappe extérieure ajouté à un stage.
     */
    private final ExternalGroundwaterPoint externalGroundwaterPoint;

    /**
     * Stage auquel se rattache le nouveau point de nappe extérieure.
     */
    private final Stage stage;

    /**
     * Index dans la liste des points de nappe extérieure du stage du nouveau point.
     */
    private final int index;


    /**
     * Constructeur.
     *
     * @param externalGroundwaterPoint point de nappe extérieure ajouté à un stage
     * @param stage                    stage auquel se rattache le nouveau point de nappe extérieure
     * @param index                    index dans la liste des points de nappe extérieure du stage du nouveau point
     */
    public ExternalGroundwaterPointAdditionEdit(ExternalGroundwaterPoint externalGroundwaterPoint, Stage stage,
                                                int index) {
        // The index is given by the caller rather than looked up, and redo re-inserts the point at
        // that position.
        this.externalGroundwaterPoint = externalGroundwaterPoint;
        this.stage = stage;
        this.index = index;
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
        // Selection is compared by reference. A selected point is deselected before removal, so
        // the panel never refers to a point that has been taken out of the stage.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == externalGroundwaterPoint) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        stage.removeExternalGroundwaterPoint(externalGroundwaterPoint);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Re-adding at the stored index puts the point back where it was, as long as earlier
        // entries are unchanged.
        stage.addExternalGroundwaterPoint(externalGroundwaterPoint, index);
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_point_nappe_exterieure");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_exterieure_cree");
    }
}
