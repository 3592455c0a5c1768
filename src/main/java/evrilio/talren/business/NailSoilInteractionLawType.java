/*
 * Turns a stage's soil-layer parameters into the Piecewise sequence for one nail and one soil
 * layer, with one rule per law. Each generatePiecewises reaches the nail through the interaction's
 * shear profile, doubles its equivalent radius into a width b, fetches the stage's definition for
 * the interaction's soil layer, and passes its values to the static helpers, which return a
 * stiffness term Kf and a pressure term P, both passed through DECIMAL_FORMATTER_000.truncate.
 */
package evrilio.talren.business;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Defines the law used to determine the soil/nail interactions
 */
public enum NailSoilInteractionLawType implements XMLExportableEnum<NailSoilInteractionLawType> {
    PMT {
        @Override
        public Sequence<Piecewise> generatePiecewises(NailSoilInteraction nailSoilInteraction) {
            CompiledNail nail = nailSoilInteraction.getNailShearProfile().getNail();
            // b is the nail width; every law divides by it in double arithmetic, so a zero radius
            // yields an infinite or NaN value instead of an exception.
            double b = nail.getEquivalentRadius() * 2.0;

            // The stage holds the law parameters; the interaction only names which soil layer to
            // look up.
            NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition =
                    nailSoilInteraction.getNailShearProfile().getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailSoilInteraction.getSoilLayer());
            double em = nailSoilInteractionSoilLayerDefinition.getEm();
            double alpha = nailSoilInteractionSoilLayerDefinition.getAlpha();
            double pf = nailSoilInteractionSoilLayerDefinition.getPf();

            return new SmartList<Piecewise>(1)
                    .add2(new StandardPiecewise(nailSoilInteraction, pmtKf(b, em, pf, alpha), pmtP(b, em, pf, alpha)));
        }

        @Override
        public String toString() {return Resource.getLabel("pmt");}
    },
    CPT {
        @Override
        public Sequence<Piecewise> generatePiecewises(NailSoilInteraction nailSoilInteraction) {
            CompiledNail nail = nailSoilInteraction.getNailShearProfile().getNail();
            double b = nail.getEquivalentRadius() * 2.0;

            NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition =
                    nailSoilInteraction.getNailShearProfile().getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailSoilInteraction.getSoilLayer());
            double qc = nailSoilInteractionSoilLayerDefinition.getQc();
            NailSoilInteractionSoilType soilType = nailSoilInteractionSoilLayerDefinition.getSoilType();

            return new SmartList<Piecewise>(1)
                    .add2(new StandardPiecewise(nailSoilInteraction, cptKf(b, qc, soilType), cptP(b, qc, soilType)));
        }

        @Override
        public String toString() {return Resource.getLabel("cpt");}
    },
    G_NU {
        @Override
        public Sequence<Piecewise> generatePiecewises(NailSoilInteraction nailSoilInteraction) {
            CompiledNail nail = nailSoilInteraction.getNailShearProfile().getNail();
            double b = nail.getEquivalentRadius() * 2.0;

            NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition =
                    nailSoilInteraction.getNailShearProfile().getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailSoilInteraction.getSoilLayer());
            double g = nailSoilInteractionSoilLayerDefinition.getG();
            double nu = nailSoilInteractionSoilLayerDefinition.getNu();
            double maximalPressure = nailSoilInteractionSoilLayerDefinition.getMaximalPressure();

            // G_NU yields two untruncated pieces: stiffness 2.4 (g / b)(1 + nu) paired with two
            // thirds of the maximal pressure, then half that stiffness paired with the full
            // maximal pressure. Example: g = 3000, nu = 0.3, b = 0.1, maximal pressure 300 gives
            // 93600 with 200, then 46800 with 300.
            return new SmartList<Piecewise>(2)
                    .add2(new StandardPiecewise(nailSoilInteraction, (g / b) * (1 + nu) * 2 * 1.2, (2.0 / 3.0) * maximalPressure))
                    .add2(new StandardPiecewise(nailSoilInteraction, (g / b) * (1 + nu) * 1.2, maximalPressure));
        }

        @Override
        public String toString() {return Resource.getLabel("g_nu");}
    },
    CUSTOMIZED {
        @Override
        public Sequence<Piecewise> generatePiecewises(NailSoilInteraction nailSoilInteraction) {
            CompiledNail nail = nailSoilInteraction.getNailShearProfile().getNail();
            double b = nail.getEquivalentRadius() * 2.0;

            NailSoilInteractionSoilLayerDefinition nailSoilInteractionSoilLayerDefinition =
                    nailSoilInteraction.getNailShearProfile().getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(nailSoilInteraction.getSoilLayer());
            double ksb = nailSoilInteractionSoilLayerDefinition.getHorizontalModulus();
            double pMax = nailSoilInteractionSoilLayerDefinition.getMaximalPressure();

            return new SmartList<Piecewise>(1)
                    .add2(new StandardPiecewise(nailSoilInteraction, customizedKf(b, ksb), customizedP(pMax)));
        }

        @Override
        public String toString() {return Resource.getLabel("saisie_libre");}
    };

    /**
     * Generates the standard list of piecewises for this {@code NailSoilInteractionLawType}. The given
     * NailSoilInteraction will be the parent of the created piecewises.
     */
    public abstract Sequence<Piecewise> generatePiecewises(NailSoilInteraction nailSoilInteraction);

    /**
     * Example: b = 0.3, alpha = 0.5, em = 10 gives b / b0 = 0.5, so rho = 1; betaK = 18 / (4 *
     * 2.65^0.5 + 1.5) ≈ 2.2468 and Kf ≈ 2.2468 * 10 / 0.3 ≈ 74.89 before truncation. pf is not
     * used.
     */
    public static double pmtKf(double b, double em, double pf, double alpha) {
        double b0 = 0.60;  // reference diameter of 0.6 m
        // rho never drops below 1, so any nail narrower than b0 gets the same betaK, though Kf is
        // still divided by its real width.
        double rho = (b / b0) < 1.0 ? 1.0 : b / b0;

        double betaK = (18.0 * rho) / (4.0 * Math.pow(2.65 * rho, alpha) + 3.0 * alpha * rho);
        return GUIFactory.DECIMAL_FORMATTER_000.truncate((betaK * em) / b);
    }

    /**
     * Only pf matters; b, em and alpha are ignored.
     */
    public static double pmtP(double b, double em, double pf, double alpha) {
        return GUIFactory.DECIMAL_FORMATTER_000.truncate(pf);
    }

    /**
     * Example: SANDY_SOILS (betaK 2.25) with qc = 10 and b = 0.1 gives 225.
     */
    public static double cptKf(double b, double qc, NailSoilInteractionSoilType soilType) {
        double betaK = soilType.getBetaK();
        return GUIFactory.DECIMAL_FORMATTER_000.truncate((betaK * qc) / b);
    }

    /**
     * Every NailSoilInteractionSoilType returns a nonzero betaP, so this division is defined; b is
     * ignored. Example: SANDY_SOILS with qc = 10 gives 10 / 13 ≈ 0.769.
     */
    public static double cptP(double b, double qc, NailSoilInteractionSoilType soilType) {
        double betaP = soilType.getBetaP();
        return GUIFactory.DECIMAL_FORMATTER_000.truncate(qc / betaP);
    }

    public static double customizedKf(double b, double ksb) {return GUIFactory.DECIMAL_FORMATTER_000.truncate(ksb / b);}

    public static double customizedP(double pMax) {return GUIFactory.DECIMAL_FORMATTER_000.truncate(pMax);}
}
