/*
 * Provides a fixed ultimate-limit-state wall combination built from a situation's safety factor
 * set rather than from entered coefficients. The combination type, every partial factor and each
 * per-action term are worked out on each call from the set's SafetyFactorSetType. For an NF P 94
 * 281 type, its conventional situation nature picks the values. For any other type, every factor
 * is 1. Action terms are anonymous objects that point back to this combination and read the
 * situation's set anew each time, so no state is held besides the situation.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.talren.business.control.ControlSet;

/**
 * [Business Domain Object]
 * Combination derived from the safety factor set of a situation.
 */
public class SafetyFactorSetCombination implements ReadOnlyWallCombination {
    /**
     * The type, factor, term and project methods all read this situation, and the constructor does
     * not check it, so it must be non-null for those methods to work.
     */
    private final ReadOnlySituation situation;

    public SafetyFactorSetCombination(ReadOnlySituation situation) {
        this.situation = situation;
    }

    @Override
    public ReadOnlySituation getSituation() {
        return this.situation;
    }
    
    @Override
    public boolean isEnabled() {
        return true;
    }
    
    @Override
    public LimitState getLimitState() {
        return LimitState.ULTIMATE_LIMIT_STATE;
    }
    
    @Override
    public CombinationType getCombinationType() {
        // Only NF P 94 281 types reach a type other than FUNDAMENTAL. Long or short term gives
        // FUNDAMENTAL, accidental gives ACCIDENTAL, and the remaining seismic nature gives
        // SEISMIC. For example, NF_P_94_281_ACCIDENTAL yields ACCIDENTAL, while NEUTRAL or any
        // Eurocode type falls through to FUNDAMENTAL.
        if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
            return this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.LONG_OR_SHORT_TERM
                    ? CombinationType.FUNDAMENTAL
                    : this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.ACCIDENTAL ? CombinationType.ACCIDENTAL : CombinationType.SEISMIC;
        }
        return CombinationType.FUNDAMENTAL;
    }
    
    @Override
    public CombinationCharacter getCombinationCharacter() {
        return CombinationCharacter.N_A;
    }
    
    @Override
    public int getIdentifier() {
        // Fixed identifier, also appended to the label by getName.
        return 101;
    }
    
    @Override
    public boolean isCustomized() {
        return false;
    }
    
    @Override
    public double getGammaWm() {
        return 1d;
    }
    
    @Override
    public double getGammaWs() {
        return 1d;
    }
    
    @Override
    public double getGammaWsa() {
        // Gives 1.35 only for NF sets whose conventional nature is long or short term, such as
        // NF_P_94_281_LONG_TERM_COMMON. Accidental and seismic NF sets, and all non-NF sets, give
        // 1. getGammaP, getGammaPw and getGammaPwbase follow the same rule.
        if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
            if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.LONG_OR_SHORT_TERM) {
                return 1.35;
            }
            return 1d;
        }
        return 1d;
    }
    
    @Override
    public double getGammaP() {
        if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
            if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.LONG_OR_SHORT_TERM) {
                return 1.35;
            }
            return 1d;
        }
        return 1d;
    }
    
    @Override
    public double getGammaB() {
        return 1d;
    }
    
    @Override
    public double getGammaPw() {
        if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
            if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.LONG_OR_SHORT_TERM) {
                return 1.35;
            }
            return 1d;
        }
        return 1d;
    }
    
    @Override
    public double getGammaPwa() {
        return 1d;
    }
    
    @Override
    public double getGammaPwbase() {
        if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
            if(this.situation.getSafetyFactorSet().getSafetyFactorSetType().getConventionalSituationNature() ==
                    SituationNature.LONG_OR_SHORT_TERM) {
                return 1.35;
            }
            return 1d;
        }
        return 1d;
    }
    
    @Override
    public ReadOnlyWallCombinationActionTerm getWallCombinationActionTermForWallAction(ReadOnlyWallAction wallAction) {
        // A new term is built on each call and keeps the given action. Its gamma, psi and psi type
        // are recomputed on every call from the action's nature and character and from the set
        // type.
        return new ReadOnlyWallCombinationActionTerm() {
            @Override
            public ReadOnlyWallCombination getWallCombination() {
                return SafetyFactorSetCombination.this;
            }

            @Override
            public ReadOnlyWallAction getWallAction() {
                return wallAction;
            }

            @Override
            public double getGamma() {
    
                // For NF sets in a long or short term nature, an unfavourable permanent action
                // gets 1.35, an unfavourable variable action 1.5 and a favourable variable one 0.
                // Favourable permanent actions, and every action in accidental or seismic natures,
                // get 1. Non-NF sets give 1 for every action.
                if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
                    // Any nature other than PERMANENT is handled as variable by the branches
                    // below.
                    if(wallAction.getActionNature() == ActionNature.PERMANENT) {
                        if(wallAction.getActionCharacter() == ActionCharacter.UNFAVORABLE) {
                            if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().
                                    getConventionalSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                                return 1.35;
                            }
                            return 1d;
                        }
                        return 1d;
                    }
                    if(wallAction.getActionCharacter() == ActionCharacter.UNFAVORABLE) {
                        if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().
                                getConventionalSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                            return 1.5;
                        }
                        return 1d;
                    }
                    // favorable variable actions are ignored in long or short term situations
                    if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().
                            getConventionalSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                        return 0d;
                    }
                    return 1d;
                }
                return 1d;
            }

            @Override
            public double getPsi() {
    
                // Permanent actions keep 1. Variable ones take the action's own psi0 in long or
                // short term natures and psi2 in accidental or seismic ones. For example, a
                // variable action with psi0 = 0.7 under NF_P_94_281_SHORT_TERM_COMMON yields 0.7.
                if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
                    if(wallAction.getActionNature() == ActionNature.PERMANENT) {
                        return 1d;
                    }
                    if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().
                            getConventionalSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                        return wallAction.getPsi0();
                    }
                    return wallAction.getPsi2();
                }
                return 1d;
            }

            @Override
            public PsiType getPsiType() {
                // Mirrors getPsi so the reported type matches the value used. It returns null
                // exactly where getPsi returns 1 without reading a coefficient, that is for
                // permanent actions and non-NF sets.
                if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().isNFP94281()) {
                    if(wallAction.getActionNature() == ActionNature.PERMANENT) {
                        return null;
                    }
                    if(SafetyFactorSetCombination.this.situation.getSafetyFactorSet().getSafetyFactorSetType().
                            getConventionalSituationNature() == SituationNature.LONG_OR_SHORT_TERM) {
                        return PsiType.PSI_0;
                    }
                    return PsiType.PSI_2;
                }
                return null;
            }

            // Controls pass through unchanged, as they do for the combination itself.
            @Override
            public ControlSet getControls(ControlSet controlSet) {
                return controlSet;
            }

            @Override
            public ReadOnlyProject getProject() {
                return SafetyFactorSetCombination.this.situation.getStage().getProject();
            }

            @Override
            public String getName() {
                // Name and class name share one localized label, so every term of this combination
                // shows the same text.
                return Resource.getLabel("terme_action_combinaison");
            }
    
            @Override
            public String getClassName() {
                return Resource.getLabel("terme_action_combinaison");
            }
        };
    }
    
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        return controlSet;
    }
    
    @Override
    public ReadOnlyProject getProject() {
        return this.situation.getStage().getProject();
    }
    
    @Override
    public String getName() {
        // Joins the localized combination label and the fixed identifier with a space.
        return Resource.getLabel("combinaison") + " " + getIdentifier();
    }
    
    @Override
    public String getClassName() {
        return Resource.getLabel("combinaison");
    }
}
