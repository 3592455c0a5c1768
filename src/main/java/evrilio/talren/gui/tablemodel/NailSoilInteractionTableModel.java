/*
 * Exposes the nail/soil interactions of one nail shear profile as a read-only six-column table:
 * layer name, top and bottom positions, law type, k_s and p_max. Every getter reads the profile
 * directly, so row count and cell values follow the profile without any caching here. Column
 * labels carry units taken from the project's unit system, and that system also picks the
 * formatter for the non-position columns. The p_max column is scaled by the stage's selected
 * safety factor set, or by 1 when no set is selected.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Piecewise;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.UnitSystem;

/**
 * Read-only table model for the nail/soil interactions of a nail shear profile.
 */
public class NailSoilInteractionTableModel extends ReadOnlyDirectTableModel
{
    /**
     * Profile whose interactions form the rows; it is also the route to the stage and project used
     * for units, law types and safety factors.
     */
    private final NailShearProfile nailShearProfile;
    
    /**
     * Unit labels here are resolved once, when the class loads, from the current project's unit system;
     * getColumnName rebuilds the k_s and p_max headers from the profile's project unit system.
     */
    private static final String [] HEADERS =
    {
        Resource.getLabel("couche"),                                 // couche
        Resource.getLabel("x_top"),                                  // x_top
        Resource.getLabel("x_bottom"),                               // x_bottom
        Resource.getLabel("type_donnees"),                           // type_donnees
        Resource.getLabel("k_s", new String [] {"%u", ProjectUtils.getProject().getUnitSystem().getPressurePerLengthUnitString()}),    // k_s
        Resource.getLabel("p_max", new String [] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})          // p_max
    };
    
    /**
     * One tooltip per column, in the same order as HEADERS, so tooltip index equals column index.
     */
    private static final String [] TOOLTIPS =
    {
        Resource.getLabel("couche_tip"),          
        Resource.getLabel("x_top_tip"),
        Resource.getLabel("x_bottom_tip"),
        Resource.getLabel("type_donnees_tip"),
        Resource.getLabel("k_s_tip"),
        Resource.getLabel("p_max_tip")          
    };

    public NailSoilInteractionTableModel(NailShearProfile nailShearProfile)
    {
        this.nailShearProfile =  nailShearProfile;
    }
    
    @Override
    public String [] getTooltips()
    {
        return TOOLTIPS;
    }
    
   /**
     * @param columnName column name
     * @return default formatter
     */
    @Override
    public Formatter getFormatterFor(String columnName)
    {
        // Position columns are recognised by their header text and get three decimals in every
        // unit system.
        if (columnName.equals(HEADERS [1]) ||
            columnName.equals(HEADERS [2]))
        {
            return GUIFactory.DECIMAL_FORMATTER_000;
        }
        else
        {
            // Every other column, including k_s and p_max, gets a formatter chosen by unit system:
            // integer for KN, three decimals for MN, two for T, and integer for any other system.
            if ( this.nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN)
            {
                return GUIFactory.INTEGER_FORMATTER;
            }
            else
            {
                if ( this.nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN)
                {
                    return GUIFactory.DECIMAL_FORMATTER_000;
                }
                else
                {
                    if ( this.nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.T)
                    {
                        return GUIFactory.DECIMAL_FORMATTER_00;
                    }
                    else
                    {
                        return GUIFactory.INTEGER_FORMATTER;
                    }
                }
            }
        }
    }
    
    @Override
    public String getStringForRow(int rowIndex)
    {
        // No per-row text is provided; every row yields an empty string.
        return "";
    }
    
    @Override
    public int getRowCount()
    {
        // rowIndex in getValueAt is passed straight to getNailSoilInteraction, so valid rows run
        // from 0 to this count minus one.
        return this.nailShearProfile.getNailSoilInteractionCount();
    }

    @Override
    public int getColumnCount()
    {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        // The unit system is read on every call, so the k_s and p_max headers follow the project's
        // current units rather than those fixed in HEADERS when the class loaded.
        UnitSystem unitSystem = this.nailShearProfile.getStage().getProject().getUnitSystem();
        if ( columnIndex == 4 )
        {
            return Resource.getLabel("k_s", new String [] {"%u", unitSystem.getPressurePerLengthUnitString()});
        }
        if ( columnIndex == 5 )
        {
            return Resource.getLabel("p_max", new String [] {"%u", unitSystem.getPressureUnitString()});
        }
        return HEADERS [ columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {

        // Columns 0 and 3 hold text (layer name and law type); the rest are numeric, matching what
        // getValueAt returns.
        if ( columnIndex == 0 ||
             columnIndex == 3)
        {
            return String.class;
        }
        else
        {
            return Double.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Piecewise piecewise = null;

        if ( columnIndex == 0 )
        {
            return this.nailShearProfile.getNailSoilInteraction(rowIndex).getSoilLayer().getName();
        }
        if ( columnIndex == 1 )
        {
            return this.nailShearProfile.getNailSoilInteraction(rowIndex).getStartPosition();
        }
        if ( columnIndex == 2 )
        {
            return this.nailShearProfile.getNailSoilInteraction(rowIndex).getStopPosition();
        }
        if ( columnIndex == 3 )
        {
            // The law type comes from the stage's definition for this interaction's soil layer,
            // not from the interaction itself.
            return this.nailShearProfile.getStage().getNailSoilInteractionSoilLayerDefinitionForSoilLayer(
                    this.nailShearProfile.getNailSoilInteraction(rowIndex).getSoilLayer()).getLawType().toString();
        }

        // k_s and p_max are read only when there is exactly one piecewise segment; with zero or
        // several, piecewise stays null and both columns show 0.0.
        if (this.nailShearProfile.getNailSoilInteraction(rowIndex).getPiecewiseCount() == 1)
        {
            piecewise = this.nailShearProfile.getNailSoilInteraction(rowIndex).getPiecewise(0);
        }

        if ( columnIndex == 4 )
        {
            return piecewise == null ? 0.0 : piecewise.getKf();
        }
        else if ( columnIndex == 5 )
        {
            double gammaPl = 1.0; // used when no safety factor set is selected
            if (nailShearProfile.getStage().getSelectedSafetyFactorSet() != null)
            {
                gammaPl = nailShearProfile.getStage().getSelectedSafetyFactorSet().getGammaPl();
            }

            // For example, P = 150 with gammaPl = 1.5 shows 100.0; with no safety factor set
            // selected it shows 150.0.
            return piecewise == null ? 0.0 : piecewise.getP() / gammaPl;
        }
        
        // Any column index outside 0 to 5 yields null.
        return null;
    }
    
}
