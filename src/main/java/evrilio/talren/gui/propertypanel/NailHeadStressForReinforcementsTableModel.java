/*
 * Serves as the table model for the nail head-stress editor: one row per nail from
 * NailHeadStressPropertyPanel.constructNailHeadStressMap, with columns for the nail name, how its
 * head stress is obtained, and the axial head stress. Every row lookup rebuilds that list, so rows
 * follow the current stage and project. Values are stored on the Situation under the group's
 * signature for a grouped nail and under the nail's own signature otherwise, so all nails of one
 * group share one setting. Edits write to the Situation, refresh the main frame, then notify the
 * table.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XTProcessStatus;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

   public class NailHeadStressForReinforcementsTableModel extends PassiveDirectTableModel {
   private final Situation situation;
   private final String[] columnNames;
   private final String[] toolTips;

   public NailHeadStressForReinforcementsTableModel(Situation situation) {
      this.situation = situation;
      // The third header is given the project's force unit string as a parameter paired with the
      // "%u" token, so it reflects the project's unit system at construction time.
      this.columnNames = new String[] {Resource.getLabel("colonne_nom_clou"), Resource.getLabel("colonne_type_traitement"), Resource.getLabel("colonne_effort_axial", new String[] {"%u", situation.getStage().getProject().getUnitSystem().getForceUnitString()})};
      this.toolTips = new String[] {Resource.getLabel("colonne_nom_clou_tip"), Resource.getLabel("colonne_type_traitement_tip"), Resource.getLabel("colonne_effort_axial_tip")};
   }

   public int getRowCount() {
      return NailHeadStressPropertyPanel.constructNailHeadStressMap(this.situation).size();
   }

   public int getColumnCount() {
      return this.columnNames.length;
   }

   public String getColumnName(int col) {
      return this.columnNames[col];
   }

   public Object getValueAt(int rowIndex, int columnIndex) {
      // The row list is rebuilt on each call, so rowIndex maps to the current filter result in
      // project order.
      CompiledNail nail = NailHeadStressPropertyPanel.constructNailHeadStressMap(this.situation).get(rowIndex);
      if (columnIndex == 0) {
         // Grouped nails show as "name (group)", e.g. N1 in group G gives "N1 (G)".
         return nail.getGroup() == null ? nail.getName() : nail.getName() + " (" + nail.getGroup().getName() + ")";
      } else if (columnIndex == 1) {
         return this.situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
      } else if (columnIndex == 2) {
         if (this.situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.MANUAL_ENTRY) {
            return GUIFactory.DECIMAL_FORMATTER_00.format(this.situation.getAxialHeadStressForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));
         } else if (this.situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.AUTOMATIC_ADJUSTMENT) {
            return "\u2013";
         } else {
            // Remaining case: the stress comes from the reference situation. Each check below
            // returns a message label in place of a number, and the computed value is reached only
            // when results are loaded, a status exists and the calculation did not diverge.
            Situation referenceSituation = this.situation.getReferenceSituation();
            if (referenceSituation == null) {
               return Resource.getLabel("pas_de_situation_de_reference_associee");
            } else if (!referenceSituation.getStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())) {
               return Resource.getLabel("clou_non_active_dans_phase_de_reference");
            } else {
               StabilityResultManager stabilityResultManager = referenceSituation.getStabilityResultManager();
               if (!stabilityResultManager.areResultsLoaded()) {
                  return Resource.getLabel("situation_de_reference_non_calculee");
               } else {
                  XTProcessStatus xtProcessStatus = stabilityResultManager.getXTProcessStatusForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature());
                  if (xtProcessStatus == null) {
                     return Resource.getLabel("valeur_non_disponible");
                  } else {
                     return xtProcessStatus == XTProcessStatus.DIVERGENT_CALCULATION ? Resource.getLabel("precedent_calcul_divergent") : GUIFactory.DECIMAL_FORMATTER_00.format(stabilityResultManager.getNailHeadStressValueForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()));
                  }
               }
            }
         }
      } else {
         // Columns beyond the three declared fall through to zero.
         return 0.0D;
      }
   }

   public boolean isCellEditable(int row, int col) {
      CompiledNail nail = NailHeadStressPropertyPanel.constructNailHeadStressMap(this.situation).get(row);
      // && binds tighter than ||: the process type is always editable, the stress only while the
      // nail is in manual entry.
      return col == 1 || col == 2 && this.situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.MANUAL_ENTRY;
   }

   public void setValueAt(Object value, int row, int col) {
      CompiledNail nail = NailHeadStressPropertyPanel.constructNailHeadStressMap(this.situation).get(row);
      if (col == 1) {
         // The value comes from the process-type combo editor registered by the panel, hence the
         // cast.
         this.situation.setHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature(), (NailHeadStressProcessType)value);
      } else if (col == 2) {
         // The stress editor returns text, which GraphicalPanel.smartParseDouble turns into the
         // stored number.
         this.situation.setAxialHeadStressForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature(), GraphicalPanel.smartParseDouble((String)value));
      }

      // The whole window is refreshed before the change event, so other views see the new value
      // too.
      MainFrame.getMainFrame().updateAll();
      this.fireTableModelChanged(new int[]{row, row, col});
   }

   public String[] getTooltips() {
      return this.toolTips;
   }

   public Formatter getFormatterFor(String columnName) {
      return null;
   }

   public String getStringForRow(int rowIndex) {
      return "";
   }

   public DirectTableModel.Sorter<?>[] getAvailableSorters() {
      // No sorters are offered, so rows keep the order of the filtered list.
      return new DirectTableModel.Sorter[0];
   }

   public Class<?> getColumnClass(int columnIndex) {
      // Columns 0 and 2 report String and column 1 the process type, which makes the table pick
      // the panel's SmartCellEditor or the process-type combo box.
      return columnIndex != 0 && columnIndex != 2 ? NailHeadStressProcessType.class : String.class;
   }
}
