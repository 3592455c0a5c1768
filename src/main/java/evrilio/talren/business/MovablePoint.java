package evrilio.talren.business;

import evrilio.talren.business.modification.Modifiable;

/**
 * Interface representant un MovablePoint lors de l'execution (il peut etre modifie)
 */
public interface MovablePoint extends ReadOnlyMovablePoint, Modifiable {

    /**
     * {@inheritDoc}
     */
    @Override
    Situation getSituation();
    
}
