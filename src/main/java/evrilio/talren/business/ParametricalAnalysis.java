package evrilio.talren.business;

import evrilio.common.CodedEnum;
import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Specifies different kinds of parametrical analysis.
 */
public enum ParametricalAnalysis implements XMLExportableEnum<ParametricalAnalysis>, CodedEnum 
{
    /**
     * A simple analysis.
     */
    PLAIN
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("calcul_simple");
        }
    },
    
    /**
     * A variability analysis.
     */
    VARIABILITY
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("variabilite");
        }
    },
    
    /**
     * An analysis to compute the nail head stresses.
     */
    NAIL_HEAD_STRESS
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("efforts_tete_pieux");
        }
    },
    
    /**
     * Label comes from the "xq_combo" resource key; the constant name is used as is.
     */
    XQ
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("xq_combo");
        }
    },
    
    /**
     * An analysis to find Pa or Pb coefficients.
     */
    EARTH_PRESSURE
    {
        @Override
        public String toString()
        {
            return Resource.getLabel("assistant_pa_pb");
        }
    }, ;

    /**
     * The code is the ordinal, so reordering or inserting constants changes every stored code; new
     * constants must only be appended at the end.
     */
    @Override
    public int getCode()
    {
        return ordinal();
    }
    
    /**
     * Returns the parametrical analysis corresponding to the specified code.
     * 
     * @param code the code
     * @return the parametrical analysis corresponding to the specified code, or <code>null</code> if not found
     */
    public static ParametricalAnalysis getParametricalAnalysisFromCode(int code)
    {
        // Linear search over all constants; any code outside 0 to values().length - 1, including
        // negatives, falls through to null.
        for (ParametricalAnalysis parametricalAnalysis : values())
            if (parametricalAnalysis.getCode() == code)
                return parametricalAnalysis;
        return null;
    }

}
