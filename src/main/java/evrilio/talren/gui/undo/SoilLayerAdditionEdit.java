package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il crée une {@link SoilLayer}.
 * @see #SoilLayerAdditionEdit(SoilLayer)
 * @see #undo()
 * @see #redo()
 */
public class SoilLayerAdditionEdit extends IndependantTalrenEdit
{
  /**
   * Couche de sol créée.
   */
  private final SoilLayer soilLayer;

  /**
   * Nom de la couche de sol créée.
   */
  private final String soilLayerName;

  /**
   * Mémento lié à {@link #soilLayer}.
   */
  private final MemoryEdit.SoilLayerMemory soilLayerMemory;

  /**
   * Mémento lié aux polygones du projet.
   */
  private final MemoryEdit.PolygonMemory polygonMemory;

  /**
   * Crée un nouvel objet {@link SoilLayerAdditionEdit} avec la {@link SoilLayer} créée.
   * @param soilLayer -> la couche de sol créée
   */
  public SoilLayerAdditionEdit(SoilLayer soilLayer)
  {
    this.soilLayer = soilLayer;
    this.soilLayerName = soilLayer.getName();
    // The mementos are created empty; they hold data only after the first redo.
    this.soilLayerMemory = new MemoryEdit.SoilLayerMemory();
    this.polygonMemory = new MemoryEdit.PolygonMemory();
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // on supprime la SoilLayer créée du projet et on synchronise les SoilLayer
    ProjectUtils.getProject().removeSoilLayer(soilLayer);
    ProjectUtils.getProject().synchronizeSoilLayers();
    // on restaure les mémentos liés à la SoilLayer et aux polygones
    soilLayerMemory.restore();
    // The polygon state saved before the addition is reapplied, undoing any polygon changes the
    // new layer caused.
    polygonMemory.restore();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // The state is stored before the layer is added, so each redo refreshes the snapshot that undo
    // restores.
    soilLayerMemory.store();
    polygonMemory.store();
    // on ajoute la SoilLayer créée au projet et on synchronise les SoilLayer
    ProjectUtils.getProject().addSoilLayer(soilLayer);
    // Synchronization follows every add or remove to keep the dependent soil layer data
    // consistent.
    ProjectUtils.getProject().synchronizeSoilLayers();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("ajouter_couche_sol", new String[] { "%s", soilLayerName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("couche_sol_creee");
  }
}
