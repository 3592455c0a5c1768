package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition de la suppression d'un point de nappe extérieure d'un stage.
 */
public class ExternalGroundwaterPointDeletionEdit extends IndependantTalrenEdit {

    /**
     * Point de nappe extérieure retiré d'un stage.
     */
    private final ExternalGroundwaterPoint externalGroundwaterPoint;

    /**
     * Stage auquel se rattachait le point de nappe extérieure.
     */
    private final Stage stage;

    /**
     * Index du point retiré dans la liste des points de nappe du stage.
     */
    private final int index;


    /**
     * Constructeur.
     *
     * @param externalGroundwaterPoint le point de nappe extérieure retiré du stage
     * @param stage                    le stage auquel se rattachait le point de nappe extérieure
     */
    public ExternalGroundwaterPointDeletionEdit(ExternalGroundwaterPoint externalGroundwaterPoint, Stage stage) {
        this.externalGroundwaterPoint = externalGroundwaterPoint;
        this.stage = stage;
        // The index is looked up in getGroundwaterPoints while this point is still present, before
        // redo removes it. Undo re-inserts the point at this index in the stage.
        index = stage.getGroundwaterPoints().indexOf2(externalGroundwaterPoint);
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

        // The same point instance is restored, so any reference to it elsewhere stays valid after
        // undo.
        stage.addExternalGroundwaterPoint(externalGroundwaterPoint, index);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }

        // The selection is cleared before the point leaves the stage, so the graphical panel never
        // keeps a selection that is no longer in the stage.
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == externalGroundwaterPoint) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        stage.removeExternalGroundwaterPoint(externalGroundwaterPoint);

        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_point_nappe_exterieure");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_exterieure_supprime");
    }
}
