/*
 * Enumerates three diagram shapes, each displayed through a localized resource label, and
 * classifies them: only the rectangular discontinuous shape is rectangular, the other two are
 * trapezoidal.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

public enum DiagramShape implements XMLExportableEnum<DiagramShape>
{
    /**
     * Each constant overrides toString to return a resource label, so display text comes from
     * Resource rather than the constant name.
     */
    RECTANGULAR_DISCONTINUOUS() {
        @Override
        public String toString()
        {
            return Resource.getLabel("discontinu_rectangulaire");
        }
    },
    TRAPEZOIDAL_CONTINUOUS() {
        @Override
        public String toString()
        {
            return Resource.getLabel("continu_trapezoidal");
        }
    },
    TRAPEZOIDAL_UNIQUE_PER_LAYER() {
        @Override
        public String toString()
        {
            return Resource.getLabel("trapezoidal_unique_par_couche");
        }
    };

    public boolean isRectangular()
    {
        return this == RECTANGULAR_DISCONTINUOUS;
    }

    public boolean isTrapezoidal()
    {
        return !isRectangular();
    }

    /**
     * @return true si l'interface utilisateur doit permettre de saisir au moins
     * une valeur de pas maximal, false sinon
     */
    public boolean mustMaximalStepBeDefined()
    {
        // Only the unique-per-layer trapezoidal shape returns false; the other two shapes require
        // a maximal step.
        return this != TRAPEZOIDAL_UNIQUE_PER_LAYER;
    }
}
