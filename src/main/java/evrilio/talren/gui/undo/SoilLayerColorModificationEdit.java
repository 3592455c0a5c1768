package evrilio.talren.gui.undo;

import java.awt.Color;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.SoilLayer;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il change la couleur d'une {@link SoilLayer}.
 */
public class SoilLayerColorModificationEdit extends IndependantTalrenEdit
{
  /** Couche de sol ayant changé de couleur. */
  private final SoilLayer soilLayer;

  /** Nom de la couche de sol ayant changé de couleur. */
  private final String soilLayerName;

  /** Ancienne couleur. */
  private final Color oldColor;

  /** Nouvelle couleur. */
  private final Color newColor;

  /**
   * Crée un nouvel objet {@link SoilLayerColorModificationEdit} avec la {@link SoilLayer} modifiée.
   * @param soilLayer -> la couche de sol
   * @param newColor -> nouvelle couleur de la {@link SoilLayer}
   */
  public SoilLayerColorModificationEdit(SoilLayer soilLayer, Color newColor)
  {
    this.soilLayer = soilLayer;
    this.soilLayerName = soilLayer.getName();
    // The old color is captured before any change; redo does not capture it again.
    this.oldColor = soilLayer.getColor();
    this.newColor = newColor;
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // Only the color changes; nothing here calls a repaint.
    soilLayer.setColor(oldColor);
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    soilLayer.setColor(newColor);
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    // The layer name fills the %c placeholder.
    return Resource.getLabel("modifier_couleur_couche_sol", new String[] { "%c", soilLayerName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("couleur_modifiee");
  }
}
