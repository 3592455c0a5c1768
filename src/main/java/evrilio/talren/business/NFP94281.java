package evrilio.talren.business;

/**
 * Reglementation NFP 94 281.
 */
public class NFP94281 {
    
    /**
     * Facteur de resistance standard du beton arme dans le cadre des regles
     */
    public static final double STANDARD_GAMMA_W_M_INF = 1.;
    /**
     * Facteur de resistance standard du beton arme dans le cadre des regles
     */
    public static final double STANDARD_GAMMA_W_M_SUP = 1.35;
    
    /**
     * Facteur de resistance standard de l'acier dans le cadre des regles
     */ 
    public static final double STANDARD_GAMMA_W_S_INF = 1.;
    /**
     * Facteur de resistance standard de l'acier dans le cadre des regles
     */ 
    public static final double STANDARD_GAMMA_W_S_SUP = 1.35;
    	
    /**
     * Facteur de resistance standard de la "combinaison accidentelle dans laquelle les forces agissantes
     * comportent un effort axial" : sup = 1.35 dans les deux cas STR-GEO ou GEO  ; inf = 1. dans les
     * deux cas GEO et STR-GEO
     */
    public static final double STANDARD_GAMMA_W_SA_INF = 1.;
    /**
     * Facteur de resistance standard de la "combinaison accidentelle dans laquelle les forces agissantes
     * comportent un effort axial" : sup = 1.35 dans les deux cas STR-GEO ou GEO  ; inf = 1. dans les
     * deux cas GEO et STR-GEO
     */
    public static final double STANDARD_GAMMA_W_SA_SUP = 1.35;
    
    /**
     * Facteur de sollicitation standard des "actions de la pression des eaux" : sup = 1.2 dans
     * le cas STR-GEO ; sup = 1. dans le cas GEO; inf = 1. dans les deux cas
     * @see #STANDARD_GAMMA_P_WA_INF
     * @see #STANDARD_GAMMA_P_WA_SUP
     */
    public static final double STANDARD_GAMMA_P_W_INF = 1.;
    /**
     * Facteur de sollicitation standard des "actions de la pression des eaux" : sup = 1.2 dans
     * le cas STR-GEO ; sup = 1. dans le cas GEO; inf = 1. dans les deux cas
     * @see #STANDARD_GAMMA_P_WA_INF
     * @see #STANDARD_GAMMA_P_WA_SUP
     */
    public static final double STANDARD_GAMMA_P_W_SUP = 1.2;
    
    /**
     * Facteur de sollicitation standard de la "combinaison accidentelle dans laquelle les forces agissantes
     * ne comportent pas d'effort axial" : sup = 1. dans les deux cas STR-GEO ou GEO ; inf = 1. dans les
     * deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_GAMMA_P_WA_INF = 1.;
    /**
     * Facteur de sollicitation standard de la "combinaison accidentelle dans laquelle les forces agissantes
     * ne comportent pas d'effort axial" : sup = 1. dans les deux cas STR-GEO ou GEO ; inf = 1. dans les
     * deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_GAMMA_P_WA_SUP = 1.;
    
    /**
     * Facteur de sollicitation standard et valeur $\psi$ des "actions de la pression des eaux" : sup = 1.35
     * dans les deux cas STR-GEO et GEO ; inf = 1. dans les deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     * @see #STANDARD_GAMMA_P_WA_INF
     * @see #STANDARD_GAMMA_P_WA_SUP
     */
    public static final double STANDARD_GAMMA_P_A_INF = 1.;
    /**
     * Facteur de sollicitation standard et valeur $\psi$ des "actions de la pression des eaux" : sup = 1.35
     * dans les deux cas STR-GEO et GEO ; inf = 1. dans les deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     * @see #STANDARD_GAMMA_P_WA_INF
     * @see #STANDARD_GAMMA_P_WA_SUP
     */
     public static final double STANDARD_GAMMA_P_A_SUP = 1.35;
    
    /**
     * Facteur de sollicitation standard des "actions de l'eau dans les parties du referentiel en
     * element de hauteur et des "actions de l'eau dans les zones d'excavations supposees deja
     * creees" : sup = 1. dans les deux cas STR-GEO et GEO ; inf = 1. dans les deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_GAMMA_P_B_INF = 1.;
    /**
     * Facteur de sollicitation standard des "actions de l'eau dans les parties du referentiel en
     * element de hauteur et des "actions de l'eau dans les zones d'excavations supposees deja
     * creees" : sup = 1. dans les deux cas STR-GEO et GEO ; inf = 1. dans les deux cas STR-GEO et GEO
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_GAMMA_P_B_SUP = 1.;
    
    /**
     * Facteur de sollicitation standard des "actions de la pression des eaux" sous la base du remblai :
     * sup = 1.2 dans le cas STR-GEO ; sup = 1. dans le cas GEO; inf = 1. dans les deux cas
     */
    public static final double STANDARD_GAMMA_P_W_BASE_INF = 1.;
    /**
     * Facteur de sollicitation standard des "actions de la pression des eaux" sous la base du remblai :
     * sup = 1.2 dans le cas STR-GEO ; sup = 1. dans le cas GEO; inf = 1. dans les deux cas
     */
    public static final double STANDARD_GAMMA_P_W_BASE_SUP = 1.2;
    
    /**
     * Facteur de sollicitation permanentes standard (inf = 1. dans les deux cas STR-GEO
     * et GEO ; sup = 1.35 dans les deux cas STR-GEO et GEO).
     * @see #STANDARD_GAMMA_P_A_INF
     * @see #STANDARD_GAMMA_P_A_SUP
     */
    public static final double STANDARD_PERMANENT_GAMMA_INF = STANDARD_GAMMA_P_A_INF;
    /**
     * Facteur de sollicitation permanentes standard (inf = 1. dans les deux cas STR-GEO
     * et GEO ; sup = 1.35 dans les deux cas STR-GEO et GEO).
     * @see #STANDARD_GAMMA_P_A_INF
     * @see #STANDARD_GAMMA_P_A_SUP
     */
    public static final double STANDARD_PERMANENT_GAMMA_SUP = STANDARD_GAMMA_P_A_SUP;
    
    /**
     * Facteur de sollicitation variables standard (inf = 0. dans les deux cas STR-GEO
     * et GEO ; sup = 1.5 dans les deux cas STR-GEO et GEO).
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_VARIABLE_GAMMA_INF = 0.;
    /**
     * Facteur de sollicitation variables standard (inf = 0. dans les deux cas STR-GEO
     * et GEO ; sup = 1.5 dans les deux cas STR-GEO et GEO).
     * @see #STANDARD_GAMMA_P_W_INF
     * @see #STANDARD_GAMMA_P_W_SUP
     */
    public static final double STANDARD_VARIABLE_GAMMA_SUP = 1.5;

    /**
     * Valeur de Rp standard
     */
    public static final double STANDARD_GAMMA_RP = 1.;
    
    /**
     * Valeur de Rhs standard
     */
    public static final double STANDARD_GAMMA_RHS = 1.1;
    
    /**
     * Valeur de Rds standard
     */
    public static final double STANDARD_GAMMA_RDS = 0.9;
    
    /**
     * Valeur de Sdr standard
     */
    public static final double STANDARD_GAMMA_SDR = 1.35;
    
    /**
     * Valeur de Rdr standard
     */
    public static final double STANDARD_GAMMA_RDR = 1.1;
    
    ///////////////////////
    // gammaRdv standard
    ///////////////////////
    
    private static final double STANDARD_GAMMA_RDV = 1.;
    
    /**
     * The sensitive variants are chosen by getStandardGammaRdv. The public DEFAULT_GAMMA_RDV shows
     * only the basic 1.0.
     */
    private static final double STANDARD_GAMMA_RDV_SENSIBLE = 1.2;
    
    private static final double STANDARD_GAMMA_RDV_DRAINED = 1.7;
    
    private static final double STANDARD_GAMMA_RDV_DRAINED_SENSIBLE = 2.;
    
    /**
     * Valeur par défaut de Rdv que doit afficher la reglementation (1.)
     * (mais si la methode de dimensionnement selectionnee est "resistances drainees", le gamma
     * est 1.7)
     * @see SubsoilDimensioningMethod#FROM_DRAINED_SHEAR_PROPERTIES
     * @see #getStandardGammaRdv getStandardGammaRdv
     */
    public static final double DEFAULT_GAMMA_RDV = 1.;
    
    ///////////////////////
    // gammaRv standard
    ///////////////////////
    
    private static final double STANDARD_GAMMA_RV_ELU_FOND = 1.4;
    
    /**
     * The accidental and non-sensitive seismic values share 1.2, and only a sensitive wall under
     * seismic loading raises Rv to 1.4.
     */
    private static final double STANDARD_GAMMA_RV_ELU_ACC = 1.2;
    
    private static final double STANDARD_GAMMA_RV_ELU_SISM = 1.2;
    
    private static final double STANDARD_GAMMA_RV_ELU_SISM_SENSIBLE = 1.4;
    
    /**
     * Valeur par defaut de Rv que doit afficher la reglementation (1.4 fond, 1.2 accidentelle ou seisme
     * non sensibles, 1.4 seisme sensible)
     * @see #getStandardGammaRvElu getStandardGammaRvElu
     */
    public static final double DEFAULT_GAMMA_RV_ELU_FOND = 1.4;
    /**
     * Valeur par defaut de Rv que doit afficher la reglementation (1.4 fond, 1.2 accidentelle ou seisme
     * non sensibles, 1.4 seisme sensible)
     * @see #getStandardGammaRvElu getStandardGammaRvElu
     */
    public static final double DEFAULT_GAMMA_RV_ELU_ACC = 1.2;
    /**
     * Valeur par defaut de Rv que doit afficher la reglementation (1.4 fond, 1.2 accidentelle ou seisme
     * non sensibles, 1.4 seisme sensible)
     * @see #getStandardGammaRvElu getStandardGammaRvElu
     */
    public static final double DEFAULT_GAMMA_RV_ELU_SISM = 1.2;
    
    /**
     * Valeur par defaut de Rv dans le cas ELS (2.3)
     */
    public static final double STANDARD_GAMMA_RV_ELS = 2.3;
    
    ///////////////////////
    // gammaRh standard
    ///////////////////////
    
    private static final double STANDARD_GAMMA_RH_FOND = 1.1;
    
    private static final double STANDARD_GAMMA_RH_ACC = 1.1;
    
    private static final double STANDARD_GAMMA_RH_ACC_SENSIBLE = 1.;
    
    private static final double STANDARD_GAMMA_RH_SISM = 1.1;
    
    /**
     * This value is given to four decimals, unlike the other coefficients.
     */
    private static final double STANDARD_GAMMA_RH_SISM_SENSIBLE = 1.1364;
    
    /**
     * Valeur par defaut de Rh que doit afficher la reglementation (1.1)
     * @see #getStandardGammaRh getStandardGammaRh
     */
    public static final double DEFAULT_GAMMA_RH = 1.1;
    
    ///////////////////////
    // gammaRdh standard
    ///////////////////////
    
    private static final double STANDARD_GAMMA_RDH = 0.9;
    
    private static final double STANDARD_GAMMA_RDH_SENSIBLE = 1.1;
    
    /**
     * Valeur par defaut de Rdh que doit afficher la reglementation (0.9)
     * @see #getStandardGammaRdh getStandardGammaRdh
     */
    public static final double DEFAULT_GAMMA_RDH = 0.9;
    
    /**
     * Constructeur interdit
     */
    private NFP94281() {
        // rien
    }
    
    ///////////////////////
    // gammaRdv standard
    ///////////////////////
    
    /**
     * @param subsoilDimensioningMethod la methode de dimensionnement de l'etude
     * @param wallSensible <code>true</code> si l'ouvrage est sensible a une rotation, <code>false</code> sinon
     * @return la valeur de Rdv standard
     * @see #DEFAULT_GAMMA_RDV
     */
    public static double getStandardGammaRdv(SubsoilDimensioningMethod subsoilDimensioningMethod, boolean wallSensible) {
        // Drained design raises Rdv: 1.7 for a wall that is not sensitive and 2.0 for a sensitive
        // one. Otherwise the values are 1.0 and 1.2.
        if (subsoilDimensioningMethod == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES) {
            if (wallSensible) {
                return STANDARD_GAMMA_RDV_DRAINED_SENSIBLE;
            } else {
                return STANDARD_GAMMA_RDV_DRAINED;
            }
        } else {
            if (wallSensible) {
                return STANDARD_GAMMA_RDV_SENSIBLE;
            } else {
                return STANDARD_GAMMA_RDV;
            }
        }
    }
    
    ///////////////////////
    // gammaRv standard
    ///////////////////////
    
    /**
     * @param situationNature la nature de la situation de dimensionnement
     * @param wallSensible <code>true</code> si l'ouvrage est sensible a une rotation, <code>false</code> sinon
     * @return la valeur de Rv standard
     * @see #DEFAULT_GAMMA_RV_ELU_FOND
     * @see #DEFAULT_GAMMA_RV_ELU_ACC
     * @see #DEFAULT_GAMMA_RV_ELU_SISM
     * @see #STANDARD_GAMMA_RV_ELS
     */
    public static double getStandardGammaRvElu(SituationNature situationNature, boolean wallSensible) {
        // Any nature other than long/short term or accidental falls into the seismic branch, null
        // included.
        if (situationNature == SituationNature.LONG_OR_SHORT_TERM) {
            return STANDARD_GAMMA_RV_ELU_FOND;
        } else if (situationNature == SituationNature.ACCIDENTAL) {
            // The accidental case ignores wall sensitivity and always gives 1.2.
            return STANDARD_GAMMA_RV_ELU_ACC;
        } else {
            if (wallSensible) {
                return STANDARD_GAMMA_RV_ELU_SISM_SENSIBLE;
            } else {
                return STANDARD_GAMMA_RV_ELU_SISM;
            }
        }
    }
    
    ///////////////////////
    // gammaRh standard
    ///////////////////////
    
    /**
     * @param situationNature la nature de la situation de dimensionnement
     * @param wallSensible <code>true</code> si l'ouvrage est sensible a une rotation, <code>false</code> sinon
     * @return la valeur de Rh standard
     * @see #DEFAULT_GAMMA_RH
     */
    public static double getStandardGammaRh(SituationNature situationNature, boolean wallSensible) {
        // Rh is 1.1 in every case except accidental with a sensitive wall (1.0) and seismic with a
        // sensitive wall (1.1364).
        if (situationNature == SituationNature.LONG_OR_SHORT_TERM) {
            return STANDARD_GAMMA_RH_FOND;
        } else if (situationNature == SituationNature.ACCIDENTAL) {
            if (wallSensible) {
                // For accidental situations a sensitive wall lowers Rh to 1.0, while in seismic
                // situations it raises Rh.
                return STANDARD_GAMMA_RH_ACC_SENSIBLE; //different de seisme
            } else {
                return STANDARD_GAMMA_RH_ACC;
            }
        } else {
            if (wallSensible) {
                return STANDARD_GAMMA_RH_SISM_SENSIBLE;
            } else {
                return STANDARD_GAMMA_RH_SISM;
            }
        }
    }
    
    ///////////////////////
    // gammaRdh standard
    ///////////////////////
    
    /**
     * @param wallSensible <code>true</code> si l'ouvrage est sensible a une rotation, <code>false</code> sinon
     * @return la valeur de Rdh standard
     * @see #DEFAULT_GAMMA_RDH
     */
    public static double getStandardGammaRdh(boolean wallSensible) {
        // Only wall sensitivity matters here: 1.1 when sensitive, 0.9 otherwise.
        if (wallSensible) {
            return STANDARD_GAMMA_RDH_SENSIBLE;
        } else {
            return STANDARD_GAMMA_RDH;
        }
    }
    
}
