/*
 * Shows eight wall coefficient rows of a situation. Each row has a coefficient name, a character
 * label, an upper and a lower value, and the action the coefficient applies to. The situation
 * comes from a supplier that is asked again on every count, read and write, so the table follows
 * whatever situation the supplier returns at that moment. getTableRows rebuilds the row objects on
 * each call, binding each row to getter and setter references on that situation. Edits to the two
 * value columns therefore land directly on the situation, after which a change event is fired for
 * the edited cell.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Situation;

public class LocalActionCoefficientTableModel extends PassiveDirectTableModel {

    /**
     * Queried on each call and never cached. It may return null, which getRowCount treats as an
     * empty table.
     */
    private final Supplier<Situation> situationProvider;

    /**
     * Five columns. The order here matches the column indexes tested in getValueAt.
     */
    private static final String[] HEADERS = {
            Resource.getLabel("nom_coefficient"),
            Resource.getLabel("caractere"),
            Resource.getLabel("gamma__g_sup"),
            Resource.getLabel("gamma__g_inf"),
            Resource.getLabel("action_sur_laquelle_applique_coefficient")};
            
    /**
     * The last column, the action description, has no tooltip.
     */
    private static final String[] TOOLTIPS = {
            Resource.getLabel("nom_coefficient_tip"),
            Resource.getLabel("caractere_tip"),
            Resource.getLabel("gamma__g_sup_tip"),
            Resource.getLabel("gamma__g_inf_tip"), 
            null};

    public LocalActionCoefficientTableModel(Supplier<Situation> situationProvider) {
        this.situationProvider = situationProvider;
    }

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Every column gets the same two-decimal formatter, whatever its name.
        return GUIFactory.DECIMAL_FORMATTER_00;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public Sorter<?>[] getAvailableSorters() {
        return new Sorter<?>[0];
    }

    @Override
    public int getRowCount() {
        Situation situation = situationProvider.get();
        // A null situation gives zero rows.
        if (situation == null) return 0;
        // Builds all eight rows only to count them, so the result is 8 whenever a situation
        // exists.
        return getTableRows(situation).size();
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Only the upper and lower values are numeric; this matches the editable columns in
        // isCellEditable.
        return columnIndex == 2 || columnIndex == 3 ? Double.class : String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 2 || columnIndex == 3;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Situation situation = situationProvider.get();
        // There is no null check here. With a null situation getRowCount reports 0, so no row
        // index exists to ask for. Each column test rebuilds the whole row list before picking the
        // one row it needs. A column index above 4 yields "".
        if (columnIndex == 0) return getTableRows(situation).get(rowIndex).getCoefficientName();
        if (columnIndex == 1) return getTableRows(situation).get(rowIndex).getCharacter();
        if (columnIndex == 2) return getTableRows(situation).get(rowIndex).getSupValue();
        if (columnIndex == 3) return getTableRows(situation).get(rowIndex).getInfValue();
        if (columnIndex == 4) return getTableRows(situation).get(rowIndex).getConcernedActionDescription();
        
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {        
        Situation situation = situationProvider.get();
        // Any column other than 2 writes the lower value. Since only columns 2 and 3 are editable,
        // the else branch stands for column 3. The (Double) cast is unboxed to double, so a null
        // aValue throws NullPointerException.
        if (columnIndex == 2) {
            getTableRows(situation).get(rowIndex).setSupValue((Double)aValue);
        } else {
            getTableRows(situation).get(rowIndex).setInfValue((Double)aValue);
        }
        // Reports the edited cell as the row range rowIndex to rowIndex in columnIndex.
        fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
    }
    
    /**
     * Returns fresh row objects bound to the given situation; each row is a view whose setters
     * write into the situation. Each row is built from a name label, a character label, a getter
     * and setter for the upper value, a getter and setter for the lower value, and the label of
     * the action it applies to.
     */
    private static Sequence<LocalActionCoefficientTableRow> getTableRows(Situation situation) {
        LocalActionCoefficientTableRow gammawm = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_w_m"),
                Resource.getLabel("favorable_defavorable"),
                ReadOnlySituation::getWallGammaWmSup,
                Situation::setWallGammaWmSup,
                ReadOnlySituation::getWallGammaWmInf,
                Situation::setWallGammaWmInf,
                Resource.getLabel("wm_poids_mur"));
        
        LocalActionCoefficientTableRow gammaws = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_w_s"),
                Resource.getLabel("favorable_defavorable"),
                ReadOnlySituation::getWallGammaWsSup,
                Situation::setWallGammaWsSup,
                ReadOnlySituation::getWallGammaWsInf,
                Situation::setWallGammaWsInf,
                Resource.getLabel("ws_poids_terres_amont"));
        
        LocalActionCoefficientTableRow gammawsa = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_w_sa"),
                Resource.getLabel("favorable_defavorable"),
                ReadOnlySituation::getWallGammaWsaSup,
                Situation::setWallGammaWsaSup,
                ReadOnlySituation::getWallGammaWsaInf,
                Situation::setWallGammaWsaInf,
                Resource.getLabel("wsa_poids_terres_aval"));
        
        // From here the character labels differ: pw, pa and pwbase use the "defavorable" label,
        // pwa and pb use "favorable", and the three weight coefficients above use
        // "favorable_defavorable".
        LocalActionCoefficientTableRow gammapw = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_p_w"),
                Resource.getLabel("defavorable"),
                ReadOnlySituation::getWallGammaPwSup,
                Situation::setWallGammaPwSup,
                ReadOnlySituation::getWallGammaPwInf,
                Situation::setWallGammaPwInf,
                Resource.getLabel("pw_pression_eau_amont"));
        
        LocalActionCoefficientTableRow gammapwa = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_p_wa"),
                Resource.getLabel("favorable"),
                ReadOnlySituation::getWallGammaPwaSup,
                Situation::setWallGammaPwaSup,
                ReadOnlySituation::getWallGammaPwaInf,
                Situation::setWallGammaPwaInf,
                Resource.getLabel("pwa_pression_eau_aval"));
        
        LocalActionCoefficientTableRow gammapa = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_p_a"),
                Resource.getLabel("defavorable"),
                ReadOnlySituation::getWallGammaPaSup,
                Situation::setWallGammaPaSup,
                ReadOnlySituation::getWallGammaPaInf,
                Situation::setWallGammaPaInf,
                Resource.getLabel("pa_poussee_terres"));
        
        LocalActionCoefficientTableRow gammapb = new DefaultLocalActionCoefficientTableRow(situation,
                Resource.getLabel("gamma_p_b"),
                Resource.getLabel("favorable"),
                ReadOnlySituation::getWallGammaPbSup,
                Situation::setWallGammaPbSup,
                ReadOnlySituation::getWallGammaPbInf,
                Situation::setWallGammaPbInf,
                Resource.getLabel("pb_butee_terres"));
        
        LocalActionCoefficientTableRow gammapwbase = new DefaultLocalActionCoefficientTableRow(situation, 
                Resource.getLabel("gamma_p_w_base"),
                Resource.getLabel("defavorable"),
                ReadOnlySituation::getWallGammaPwbaseSup,
                Situation::setWallGammaPwbaseSup,
                ReadOnlySituation::getWallGammaPwbaseInf,
                Situation::setWallGammaPwbaseInf,
                Resource.getLabel("pwbase_pression_eau"));
        
        // The order of add2 calls fixes the row indexes: wm is row 0 and pwbase is row 7.
        return new SmartList<LocalActionCoefficientTableRow>()
                .add2(gammawm)
                .add2(gammaws)
                .add2(gammawsa)
                .add2(gammapw)
                .add2(gammapwa)
                .add2(gammapa)
                .add2(gammapb)
                .add2(gammapwbase);
    }
}
