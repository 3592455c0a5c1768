package evrilio.talren.gui.chart;

import java.awt.geom.Rectangle2D;

/**
 * Le contexte de la publication d'un graphique
 */
public interface ChartContext {

    /** La zone de dessin (coordonnees reelles) */
    Rectangle2D getCellBounds();

    /**
     * La largeur du graphique de base sans les axes
     * (coordonnees reelles) */
    double getCurveWidth();

    /**
     * La hauteur du graphique de base sans les axes
     * (coordonnees reelles) */
    double getCurveHeight();

    /**
     * Le ratio de base width sur base height
     * (coordonnees reelles) */
    double getMainRatio();
}
