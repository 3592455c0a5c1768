package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Cette classe représente l'action effectuée par l'utilisateur lorsqu'il supprime une {@link SoilLayer}.
 * @see #SoilLayerDeletionEdit(SoilLayer)
 * @see #undo()
 * @see #redo()
 */
public class SoilLayerDeletionEdit extends IndependantTalrenEdit
{
  /**
   * Couche de sol supprimée.
   */
  private final SoilLayer soilLayer;

  /**
   * Nom de la couche de sol supprimée.
   */
  private final String soilLayerName;

  /**
   * Index auquel est ajoutée la {@link SoilLayer} supprimée lorsqu'on veut annuler l'action de suppression (afin que la
   * {@link SoilLayer} soit ajoutée au même endroit dans la liste).
   */
  private final int soilLayerIndex;

  /**
   * Mémento lié à {@link #soilLayer}.
   */
  private final MemoryEdit.SoilLayerMemory soilLayerMemory;

  /**
   * Mémento lié aux polygones du projet.
   */
  private final MemoryEdit.PolygonMemory polygonMemory;

  /**
   * Mémentos liés à la variabilité de {@link #soilLayer} ; <code>null</code> si la couche n'est pas un {@link VariabilityProvider}.
   */
  private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

  /**
   * Crée un nouvel objet {@link SoilLayerDeletionEdit} avec la {@link SoilLayer} supprimée.
   * @param soilLayer -> la couche de sol supprimée
   */
  public SoilLayerDeletionEdit(SoilLayer soilLayer)
  {
    this.soilLayer = soilLayer;
    this.soilLayerName = soilLayer.getName();
    // The index is read while the layer is still in the list, so undo can re-insert it at the same
    // place.
    this.soilLayerIndex = ProjectUtils.getProject().getSoilLayers().indexOf2(soilLayer);
    this.soilLayerMemory = new MemoryEdit.SoilLayerMemory();
    this.polygonMemory = new MemoryEdit.PolygonMemory();
    // Variability state is tracked only when the layer implements VariabilityProvider; otherwise
    // the handler stays null and every use is guarded.
    if (soilLayer instanceof VariabilityProvider)
    {
      this.variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((VariabilityProvider) soilLayer);
    }
    else
    {
      variabilityProviderMemoryHandler = null;
    }
  }

  @Override
  public void undo() throws CannotUndoException
  {
    if (!canUndo())
    {
      throw new CannotUndoException();
    }
    done = false;
    // on rajoute la SoilLayer supprimée au projet
    ProjectUtils.getProject().addSoilLayer(soilLayer, soilLayerIndex);
    ProjectUtils.getProject().synchronizeSoilLayers();
    // on restaure les mémentos liés à la SoilLayer supprimée et aux polygones
    soilLayerMemory.restore();
    polygonMemory.restore();
    if (variabilityProviderMemoryHandler != null)
    {
      variabilityProviderMemoryHandler.restore();
    }
    // The geometry is refreshed last, once every memento has been applied.
    ProjectUtils.getProject().refreshGeometry();
  }

  @Override
  public void redo() throws CannotRedoException
  {
    if (!canRedo())
    {
      throw new CannotRedoException();
    }
    // on sauvegarde les attributs spéciaux de la SoilLayer à supprimer et les polygones
    soilLayerMemory.store();
    // All snapshots are taken before removal; removing the layer and synchronizing can change the
    // polygons.
    polygonMemory.store();
    // on sauvegarde les attributs liés à la variabilité
    if (variabilityProviderMemoryHandler != null)
    {
      variabilityProviderMemoryHandler.store();
    }
    // on supprime la SoilLayer supprimée du projet et on synchronise les SoilLayer
    ProjectUtils.getProject().removeSoilLayer(soilLayer);
    // The layers are synchronized right after removal, before the geometry refresh that depends on
    // them.
    ProjectUtils.getProject().synchronizeSoilLayers();
    // on met à jour la géométrie et on repeint
    ProjectUtils.getProject().refreshGeometry();
    done = true;
  }

  @Override
  public String getPresentationName()
  {
    return Resource.getLabel("supprimer_couche_sol", new String[] { "%s", soilLayerName });
  }

  @Override
  public String getDoneMessage()
  {
    return Resource.getLabel("couche_sol_supprimee");
  }
}
