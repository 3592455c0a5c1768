package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;

/**
 * Édition de la modification des coordonnées d'un point de nappe extérieure.
 */
public class ExternalGroundwaterPointModificationEdit extends IndependantTalrenEdit {

    /**
     * Point de nappe extérieure modifié.
     */
    private final ExternalGroundwaterPoint externalGroundwaterPoint;

    /**
     * Anciennes coordonnées du point de nappe extérieure.
     */
    private final Point2D oldCoordinates;

    /**
     * Nouvelles coordonnées du point de nappe extérieure à l'instant courant.
     */
    private final Point2D newCoordinates;


    /**
     * Constructeur.
     *
     * @param externalGroundwaterPoint point de nappe extérieure modifié
     * @param newCoordinates           nouvelles coordonnées du point de nappe extérieure
     */
    public ExternalGroundwaterPointModificationEdit(ExternalGroundwaterPoint externalGroundwaterPoint,
                                                    Point2D newCoordinates) {
        this.externalGroundwaterPoint = externalGroundwaterPoint;
        // The current location is copied into a new Point2D, so later moves of the point cannot
        // change the value undo restores.
        this.oldCoordinates = new Point2D.Double(externalGroundwaterPoint.getX(), externalGroundwaterPoint.getY());
        this.newCoordinates = newCoordinates;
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
        externalGroundwaterPoint.setLocation(oldCoordinates);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // newCoordinates is used exactly as the caller passed it, so the caller must not change
        // that object afterwards.
        externalGroundwaterPoint.setLocation(newCoordinates);
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_nappe_exterieure");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_nappe_exterieure_deplace");
    }
}
