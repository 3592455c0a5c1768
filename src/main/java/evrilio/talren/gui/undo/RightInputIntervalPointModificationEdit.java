package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Un <i>edit</i> permettant de modifier le point droit de l'intervalle d'entrée d'une situation.
 */

public class RightInputIntervalPointModificationEdit extends IndependantTalrenEdit
{
 // Attributs d'instance
 
 private final Situation situation;
 private final Point2D oldCoordinates;
 private final Point2D newCoordinates;
 /**
  * True when the coordinate had not been entered before; only then do undo and redo touch the
  * entered flag, so a coordinate already entered stays entered after undo.
  */
 private final boolean enablingEditForX;
 private final boolean enablingEditForY;
 
 // Constructeur
 
 /**
  * Construit un <i>edit</i> permettant de modifier le point droit de l'intervalle d'entrée d'une
  * situation.
  * @param situation La situation associée au point droit de l'intervalle.
  * @param newCoordinates Les nouvelles coordonnées du point droit de l'intervalle.
  */

 public RightInputIntervalPointModificationEdit
 (Situation situation, Point2D newCoordinates)
 {
  this.situation = situation;
  // The old coordinates are copied into a new point at construction; newCoordinates is stored as
  // given, so later changes to that object affect redo.
  this.oldCoordinates =
   new Point2D.Double
   (situation.getRightInputIntervalPointX(), situation.getRightInputIntervalPointY());
  this.newCoordinates = newCoordinates;
  this.enablingEditForX = !situation.isRightInputIntervalPointXEntered();
  this.enablingEditForY = !situation.isRightInputIntervalPointYEntered();
 }

 /** {@inheritDoc} */

 public void undo
 () throws CannotUndoException
 {
  if (canUndo() == false) throw new CannotUndoException();
  done = false;
  // The point is restored before the flags are cleared, mirroring redo, which sets the point
  // before marking it entered.
  this.situation.setRightInputIntervalPoint(this.oldCoordinates);
  if (this.enablingEditForX)
   this.situation.setRightInputIntervalPointXEntered(false);
  if (this.enablingEditForY)
   this.situation.setRightInputIntervalPointYEntered(false);
 }

 /** {@inheritDoc} */

 public void redo
 () throws CannotRedoException
 {
  if (canRedo() == false) throw new CannotRedoException();
  this.situation.setRightInputIntervalPoint(this.newCoordinates);
  if (this.enablingEditForX)
   this.situation.setRightInputIntervalPointXEntered(true);
  if (this.enablingEditForY)
   this.situation.setRightInputIntervalPointYEntered(true);
  done = true;
 }

 /** {@inheritDoc} */

 public String getPresentationName
 ()
 {
  return Resource.getLabel("deplacer_point_droit_intervalle_entree");
 }

 /** {@inheritDoc} */

 public String getDoneMessage
 ()
 {
  return Resource.getLabel("point_droit_intervalle_entree_modifie");
 }
}
