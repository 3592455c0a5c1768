package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Un <i>edit</i> permettant de modifier le point droit de l'intervalle de sortie d'une situation.
 */

public class RightOutputIntervalPointModificationEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final Situation situation;
 private final Point2D oldCoordinates;
 private final Point2D newCoordinates;
 /**
  * True only when the coordinate was not entered before the edit; undo clears the entered flag
  * only in that case and otherwise leaves it set.
  */
 private final boolean enablingEditForX;
 private final boolean enablingEditForY;
 
 // Constructeur
 
 /**
  * Construit un <i>edit</i> permettant de modifier le point droit de l'intervalle de sortie d'une
  * situation.
  * @param situation La situation associée au point droit de l'intervalle.
  * @param newCoordinates Les nouvelles coordonnées du point droit de l'intervalle.
  */

 public RightOutputIntervalPointModificationEdit(Situation situation, Point2D newCoordinates)
 {
  this.situation = situation;
  // A fresh Point2D holds the current values, so undo restores the coordinates as they were when
  // the edit was built.
  this.oldCoordinates =
   new Point2D.Double
   (situation.getRightOutputIntervalPointX(), situation.getRightOutputIntervalPointY());
  this.newCoordinates = newCoordinates;
  this.enablingEditForX = !situation.isRightOutputIntervalPointXEntered();
  this.enablingEditForY = !situation.isRightOutputIntervalPointYEntered();
 }

 /** {@inheritDoc} */

 public void undo
 () throws CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // The coordinates are reset first, then the entered flags that this edit itself set are cleared.
  this.situation.setRightOutputIntervalPoint(this.oldCoordinates);
  if (this.enablingEditForX)
   this.situation.setRightOutputIntervalPointXEntered(false);
  if (this.enablingEditForY)
   this.situation.setRightOutputIntervalPointYEntered(false);
 }

 /** {@inheritDoc} */
 
 public void redo
 () throws CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  this.situation.setRightOutputIntervalPoint(this.newCoordinates);
  if (this.enablingEditForX)
   this.situation.setRightOutputIntervalPointXEntered(true);
  if (this.enablingEditForY)
   this.situation.setRightOutputIntervalPointYEntered(true);
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("deplacer_point_droit_intervalle_sortie");
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("point_droit_intervalle_sortie_modifie");
 }
}
