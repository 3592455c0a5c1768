package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Triangle du maillage
 */
public interface MeshTriangle extends ReadOnlyMeshTriangle, XMLExportablePrototype, ModificationSource {
    
    /**
     * {@inheritDoc}
     */
    @Override
    Stage getStage();
    
    /**
     * {@inheritDoc}
     */
    @Override
    MeshNode getNode1();
    
    /**
     * Modifie le premier point du triangle
     * @param newNode1 le nouveau point
     */
    void setNode1(MeshNode newNode1);
    
    /**
     * {@inheritDoc}
     */
    @Override
    MeshNode getNode2();
    
    /**
     * Modifie le second point du triangle
     * @param newNode2 le nouveau point
     */
    void setNode2(MeshNode newNode2);
    
    /**
     * {@inheritDoc}
     */
    @Override
    MeshNode getNode3();
    
    /**
     * Modifie le troisieme point du triangle
     * @param newNode3 le nouveau point
     */
    void setNode3(MeshNode newNode3);
    
    /**
     * Modifie l'ecoulement suivant l'axe X du premier noeud
     * @param node1FlowX le nouveau debit suivant l'axe X
     */
    void setNode1FlowX(double node1FlowX);
    
    /**
     * Modifie l'ecoulement suivant l'axe Y du premier noeud
     * @param node1FlowY le nouveau debit suivant l'axe Y
     */
    void setNode1FlowY(double node1FlowY);
    
    /**
     * Modifie l'ecoulement suivant l'axe X du second noeud
     * @param node2FlowX le nouveau debit suivant l'axe X
     */
    void setNode2FlowX(double node2FlowX);

    /**
     * Modifie l'ecoulement suivant l'axe Y du second noeud
     * @param node2FlowY le nouveau debit suivant l'axe Y
     */
    void setNode2FlowY(double node2FlowY);
    
    /**
     * Modifie l'ecoulement suivant l'axe X du troisieme noeud
     * @param node3FlowX le nouveau debit suivant l'axe X
     */
    void setNode3FlowX(double node3FlowX);

    /**
     * Modifie l'ecoulement suivant l'axe Y du troisieme noeud
     * @param node3FlowY le nouveau debit suivant l'axe Y
     */
    void setNode3FlowY(double node3FlowY);
    
    /**
     * Modifie l'ecoulement suivant l'axe X des trois noeuds du triangle
     * @param node1FlowX le nouveau debit suivant l'axe X du premier neoud
     * @param node2FlowX le nouveau debit suivant l'axe X du second neoud
     * @param node3FlowX le nouveau debit suivant l'axe X du troisieme neoud
     */
    void setFlowX(double node1FlowX, double node2FlowX, double node3FlowX);

    /**
     * Modifie l'ecoulement suivant l'axe Y des trois noeuds du triangle
     * @param node1FlowY le nouveau debit suivant l'axe Y du premier neoud
     * @param node2FlowY le nouveau debit suivant l'axe Y du second neoud
     * @param node3FlowY le nouveau debit suivant l'axe Y du troisieme neoud
     */
    void setFlowY(double node1FlowY, double node2FlowY, double node3FlowY);
    
}
