package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

/**
 * Liniowe obci¹¿enie skupione.
 */
public interface GenericLinearLoad {
    /**
     * Punkt, w którym przy³o¿one jest obci¹¿enie.
     * 
     * @return punkt, w którym przy³o¿one jest obci¹¿enie
     */
    public Point2D getPoint();
    
    /**
     * K¹t obci¹¿enia.
     */
    public double getAngle();
    
    /**
     * Szerokosc podstawy rozkladu obciazenia.
     */
    public double getSpreadBaseWidth();

    /**
     * Kat rozkladu obciazenia.
     */
    public double getSpreadAngle();
    
    /**
     * Wielkoœæ obci¹¿enia.
     */
    public double getQ();
}
