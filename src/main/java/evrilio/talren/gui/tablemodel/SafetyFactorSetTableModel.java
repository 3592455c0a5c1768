package evrilio.talren.gui.tablemodel;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ReadOnlySafetyFactorSet;

/**
 * Table of the partial factors of a safety factor set: one row per factor, in the order of the
 * safety factor set's panel, with its name and its value, "-" when the factor is not entered.
 */
public class SafetyFactorSetTableModel extends ReadOnlyDirectTableModel {

    /**
     * Row i shows FACTORS[i], so this array fixes both the row count and the row order. Each entry
     * pairs a label key with a getter and an "entered" test, so adding a factor needs only a new
     * entry here.
     */
    private static final Factor[] FACTORS = {
            new Factor("coefficient_securite_global", ReadOnlySafetyFactorSet::getGammaMin, ReadOnlySafetyFactorSet::isGammaMinEntered),
            new Factor("poids_terre_destabilisateur", ReadOnlySafetyFactorSet::getGammaS1, ReadOnlySafetyFactorSet::isGammaS1Entered),
            new Factor("poids_terre_stabilisateur", ReadOnlySafetyFactorSet::getGammaPrimeS1, ReadOnlySafetyFactorSet::isGammaPrimeS1Entered),
            new Factor("phi_securite", ReadOnlySafetyFactorSet::getGammaPhi, ReadOnlySafetyFactorSet::isGammaPhiEntered),
            new Factor("effective_cohesion", ReadOnlySafetyFactorSet::getGammaCPrime, ReadOnlySafetyFactorSet::isGammaCPrimeEntered),
            new Factor("undrained_cohesion", ReadOnlySafetyFactorSet::getGammaCu, ReadOnlySafetyFactorSet::isGammaCuEntered),
            new Factor("weight_on_loads", ReadOnlySafetyFactorSet::getGammaQ, ReadOnlySafetyFactorSet::isGammaQEntered),
            new Factor("qscl_ab", ReadOnlySafetyFactorSet::getGammaQsclAb, ReadOnlySafetyFactorSet::isGammaQsclAbEntered),
            new Factor("qscl_es", ReadOnlySafetyFactorSet::getGammaQsclEs, ReadOnlySafetyFactorSet::isGammaQsclEsEntered),
            new Factor("qsti_ab", ReadOnlySafetyFactorSet::getGammaQstiAb, ReadOnlySafetyFactorSet::isGammaQstiAbEntered),
            new Factor("qsti_es", ReadOnlySafetyFactorSet::getGammaQstiEs, ReadOnlySafetyFactorSet::isGammaQstiEsEntered),
            new Factor("qsba", ReadOnlySafetyFactorSet::getGammaQsba, ReadOnlySafetyFactorSet::isGammaQsbaEntered),
            new Factor("pl", ReadOnlySafetyFactorSet::getGammaPl, ReadOnlySafetyFactorSet::isGammaPlEntered),
            new Factor("aclo", ReadOnlySafetyFactorSet::getGammaAclo, ReadOnlySafetyFactorSet::isGammaAcloEntered),
            new Factor("atir", ReadOnlySafetyFactorSet::getGammaAtir, ReadOnlySafetyFactorSet::isGammaAtirEntered),
            new Factor("aban", ReadOnlySafetyFactorSet::getGammaAban, ReadOnlySafetyFactorSet::isGammaAbanEntered),
            new Factor("bu", ReadOnlySafetyFactorSet::getGammaBu, ReadOnlySafetyFactorSet::isGammaBuEntered)};

    /**
     * The labels are resolved once, when the model is built. getFormatterFor matches on the value
     * column's label, not on its index.
     */
    private final String[] columnNames = {Resource.getLabel("nom"), Resource.getLabel("valeur")};

    private final ReadOnlySafetyFactorSet safetyFactorSet;

    /**
     * The set is kept and read on each getValueAt call, so later changes to it show on the next
     * read.
     */
    public SafetyFactorSetTableModel(final ReadOnlySafetyFactorSet safetyFactorSet) {
        this.safetyFactorSet = safetyFactorSet;
    }

    @Override
    public int getRowCount() {
        // The row count depends only on FACTORS, never on which factors the set holds.
        return FACTORS.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return columnIndex == 0 ? String.class : Double.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Column 0 is the translated name, looked up through Resource on every call.
        if (columnIndex == 0) {
            return Resource.getLabel(FACTORS[rowIndex].labelKey);
        }
        final Factor factor = FACTORS[rowIndex];
        // Any column other than 0 gives the value. The getter is called only when the factor is
        // entered; otherwise "-" is returned in its place.
        return factor.entered.test(safetyFactorSet) ? (Object) factor.value.applyAsDouble(safetyFactorSet) : "-";
    }

    @Override
    public String[] getTooltips() {
        // There is one null entry per column, so no column has a tooltip.
        return new String[columnNames.length];
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        // Only the value column gets the two-decimal formatter. The name column gets null.
        return columnName.equals(columnNames[1]) ? GUIFactory.DECIMAL_FORMATTER_00 : null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        // No row carries extra text.
        return "";
    }

    /**
     * A factor: the key of its name, its value and whether it is entered.
     */
    private static final class Factor {
        private final String labelKey;
        private final ToDoubleFunction<ReadOnlySafetyFactorSet> value;
        private final Predicate<ReadOnlySafetyFactorSet> entered;

        private Factor(final String labelKey, final ToDoubleFunction<ReadOnlySafetyFactorSet> value,
                final Predicate<ReadOnlySafetyFactorSet> entered) {
            this.labelKey = labelKey;
            this.value = value;
            this.entered = entered;
        }
    }
}
