package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.xml.SmartElement;

/**
 * Interface reprensentant une matrice de surcharge.
 * <p>
 * Une matrice de surcharge donne les etat de plusieurs surcharges.
 * <p>
 * Elle fait reference a un groupe d'actions pour connaitre le nombre de surcharges ainsi qu'une matrice
 * de booleens indiquant si le combinaison de surcharges est valide.
 */
public interface LoadSignature extends Nameable {
    
    /**
     * Indique si la signature de surcharges correspond a un groupe d'actions et retourne un booleen indiquant le resultat.
     * @param project le projet a tester
     * @return <code>true</code> si la combinaison est valide, <code>false</code> sinon.
     */
    public boolean isSignatureValid(ReadOnlyProject project);

    /**
     * Identifie les groupes d'actions enables/disables dans un element
     * @param etage l'element a identifier
     */
    void identify(SmartElement etage);

}
