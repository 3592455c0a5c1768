package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * The mutable view of a nail. Setters here change the values read through ReadOnlyNail.
 */
public interface Nail extends ReadOnlyNail, Reinforcement {

    void setTrPrecalculated(boolean trPrecalculated);

    void setQsOrigin(QsOrigin qsOrigin);

    void setRscCalculatedWithQs(boolean rscCalculatedWithQs);

    void setCalculationRule(NailCalculationRule calculationRule);
    
    /**
     * @param variableShear indique si le frottement est approxime sur la longueur utile
     */
    public void setVariableShear(boolean variableShear);
    
    /**
     * This is narrowed to the mutable sequence, so callers can reorder or edit the shear values.
     */
    @Override
    Sequence<VariableShearValue> getVariableShearValues();
    
    /**
     * rowIndex follows the current order of the sequence, which switchVariableShearValues can
     * change.
     */
    @Override
    VariableShearValue getVariableShearValue(int rowIndex);

    /**
     * S'occupe d'inverser les VariableShearValue Va et Vb dans la liste des VariableShearValue,
     * c'est a dire que l'ordre de VariableShearValue sera donc celui demandee par l'exploitant grace a la table 
     * listant les VariableShearValue.
     * @param Va le VariableShearValue a inverser
     * @param Vb le VariableShearValue avec lequel inverser Va
     */
    void switchVariableShearValues(VariableShearValue Va, VariableShearValue Vb);
    
}
