package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Sommet du maillage
 */
public interface MeshNode extends Vertex, ReadOnlyMeshNode, XMLExportablePrototype, ModificationSource {
    
    /**
     * {@inheritDoc}
     */
    @Override
    Stage getStage();
    
    /**
     * Modifie les coordonnees du noeud
     * @param x abscisse
     * @param y ordonnee
     */
    void setLocation(double x, double y);
    
    /**
     * Modifie les coordonnees du noeud
     * @param point le nouveau point
     */
    void setLocation(Point2D point);
    
    /**
     * Modifie les coordonnees du noeud.
     * Copie les coordonnees du sommet donne dans le sommet du maillage.
     * @param vertex le sommet dont on copie les coordonnees
     */
    void setLocation(Vertex vertex);
    
    /**
     * Modifie la pression du noeud
     * @param pressure la nouvelle pression
     */
    void setPressure(double pressure);
    
    /**
     * Modifie le potentiel de recharge du noeud
     * @param potential le nouveau potentiel
     */
    void setPotential(double potential);

    /**
     * Modifie simultanement la pression et le potentiel du noeud
     * @param pressure la nouvelle pression
     * @param potential le nouveau potentiel
     */
    void setPressureAndPotential(double pressure, double potential);
    
}
