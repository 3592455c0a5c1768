package evrilio.talren.business;

/**
 * Interface representant un moment charge lors de l'execution (il peut etre modifie)
 */
public interface Moment extends ReadOnlyMoment, Load {

    /**
     * Indique si la coordonnee de l'extremite X du moment est rentree ou calculee.
     * 
     * @param pointXEntered <code>true</code> si la coordonnee de l'extremite X de la surcharge a ete entree
     * explicitement par l'utilisateur, <code>false</code> si elle a ete calculee
     */
    void setPointXEntered(boolean pointXEntered);

    /**
     * Indique si la coordonnee de l'extremite Y du moment est rentree ou calculee.
     * 
     * @param pointYEntered <code>true</code> si la coordonnee de l'extremite Y du moment a ete entree
     * explicitement par l'utilisateur, <code>false</code> si elle a ete calculee
     */
    void setPointYEntered(boolean pointYEntered);
    
}
