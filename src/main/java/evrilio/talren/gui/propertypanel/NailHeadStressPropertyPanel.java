/*
 * Builds the property panel where a situation's nail head stresses are edited: a titled panel with
 * a back action to the situation's property panel, a reset button, the head-stress table and an
 * optional reference-situation chooser. The table reads and writes through
 * NailHeadStressForReinforcementsTableModel, which uses the static constructNailHeadStressMap here
 * for its rows. The chooser row is shown only while at least one listed nail takes its stress from
 * a reference situation. update() re-evaluates that, refreshes the chooser's entries and repaints
 * after outside changes. Choosing a reference situation stores it on the Situation and refreshes
 * the main frame.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

   public class NailHeadStressPropertyPanel extends AbstractPropertyPanel {
   private final Situation situation;
   private final XTable table;
   private final NailHeadStressForReinforcementsTableModel nailHeadStressForReinforcementsTableModel;
   private final JButton resetButton;
   private final GUIFactory.PJComboBox<Situation> referenceSituationComboBox;
   private final JPanel situationPanel;
   private final JPanel centerPanel;

   public NailHeadStressPropertyPanel(Situation situation) {
      this.situation = situation;
      JPanel nailHeadStressForReinforcementsPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("efforts_tete_par_clou_titre", "efforts_tete_par_clou"), new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
      // FlowLayout alignment 1 is FlowLayout.CENTER, which centres the reset button.
      JPanel buttonPanel = new JPanel(new FlowLayout(1));
      this.resetButton = GUIFactory.createButton(Resource.getLabel("bouton_remise_zero_efforts"), null, Resource.getLabel("bouton_remise_zero_efforts_tip"));
      buttonPanel.add(this.resetButton);
      this.nailHeadStressForReinforcementsTableModel = new NailHeadStressForReinforcementsTableModel(situation);
      this.table = new XTable(this.nailHeadStressForReinforcementsTableModel);
      // The four EditableCellFocusAction objects are created only for their effect on the table.
      // Only the Tab bindings are given the reset button.
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"), this.resetButton);
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"), this.resetButton);
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));
      // The String-class columns, name and stress, get the model-driven renderer and
      // SmartCellEditor. The process-type column gets a combo box listing every
      // NailHeadStressProcessType.
      this.table.setDefaultRenderer(String.class, new XTable.ColumnedFormattedRenderer(this.nailHeadStressForReinforcementsTableModel));
      this.table.setDefaultEditor(String.class, new SmartCellEditor());
      this.table.setDefaultEditor(NailHeadStressProcessType.class, new DefaultCellEditor(GUIFactory.createComboBox(NailHeadStressProcessType.values())));
      JScrollPane tableScrollPane = new JScrollPane(this.table);
      tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
      tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
      this.table.setPreferredScrollableViewportSize(new Dimension(50, 70));
      this.table.setFillsViewportHeight(true);
      this.table.getTableHeader().setReorderingAllowed(false);
      this.table.getTableHeader().setResizingAllowed(false);
      this.table.setRowHeight(20);
      DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
      // Alignment 0 is SwingConstants.CENTER. This renderer replaces the String renderer for the
      // name column only.
      defaultTableCellRenderer.setHorizontalAlignment(0);
      this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
      this.table.addFocusListener(new FocusAdapter() {
         public void focusGained(FocusEvent e) {
            try {
               // When the table gains focus with nothing selected, the first row's process-type
               // cell is selected, because column 1 is the one that is always editable. With
               // toggle on, an unselected cell becomes selected. Exceptions are ignored, so focus
               // handling cannot throw.
               if (NailHeadStressPropertyPanel.this.table.getSelectionModel().isSelectionEmpty() && NailHeadStressPropertyPanel.this.table.getModel().getRowCount() > 0) {
                  NailHeadStressPropertyPanel.this.table.changeSelection(0, 1, true, false);
               }
            } catch (Exception ignored) {
               ;
            }

         }
      });
      this.initColumnWidth(this.table);
      this.situationPanel = new JPanel(new BorderLayout());
      this.referenceSituationComboBox = GUIFactory.createComboBox(constructAvailableReferenceSituationArray(situation));
      // The selection is set before the item listener is attached below, so showing the stored
      // reference does not write it back.
      this.referenceSituationComboBox.setSelectedItem2(situation.getReferenceSituation());
      this.referenceSituationComboBox.setMinimumSize(new Dimension(250, 24));
      this.referenceSituationComboBox.setPreferredSize(new Dimension(250, 24));
      this.referenceSituationComboBox.setRenderer(new DefaultListCellRenderer() {
         public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            Situation situation = (Situation)value;
            if (situation == null) {
               // A null entry stands for "no reference" and is shown in italics (style 2,
               // Font.ITALIC) with a prompt label. Real situations use the plain style.
               label.setFont(label.getFont().deriveFont(2));
               label.setText(Resource.getLabel("veuillez_choisir"));
            } else {
               label.setFont(label.getFont().deriveFont(0));
               // Situations in this stage show only their name; others are prefixed with their
               // stage, e.g. stage "S1" and situation "A" show "S1 / A".
               if (situation.getStage() == NailHeadStressPropertyPanel.this.situation.getStage()) {
                  label.setText(situation.getName());
               } else {
                  label.setText(situation.getStage().getName() + " / " + situation.getName());
               }
            }

            return label;
         }
      });
      this.situationPanel.add(this.referenceSituationComboBox, "East");
      // Added without a constraint, the label takes BorderLayout's centre, with the combo box on
      // the east side.
      this.situationPanel.add(new JLabel(Resource.getLabel("situation_reference")));
      this.situationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      this.centerPanel = new JPanel(new BorderLayout());
      this.centerPanel.add(tableScrollPane, "Center");
      this.centerPanel.add(buttonPanel, "North");
      // The chooser row is added to the south only if some listed nail uses
      // VALUE_FROM_A_REFERENCE_SITUATION; the loop stops at the first such nail.
      Iterator<CompiledNail> nailIterator = constructNailHeadStressMap(situation).iterator();

      while(nailIterator.hasNext()) {
         CompiledNail nail = nailIterator.next();
         if (situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION) {
            this.centerPanel.add(this.situationPanel, "South");
            break;
         }
      }

      nailHeadStressForReinforcementsPropertyPanel.add(this.centerPanel, "Center");
      this.resetButton.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            Iterator<CompiledNail> nailIterator = situation.getStage().getProject().getCompiledReinforcements(CompiledNail.class).iterator();

            while(nailIterator.hasNext()) {
               CompiledNail nail = nailIterator.next();
               // The reset keys grouped nails by group signature, as the table does. It covers
               // every compiled nail in the project, not only the listed rows.
               situation.setHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature(), NailHeadStressProcessType.MANUAL_ENTRY);
               situation.setAxialHeadStressForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature(), 0.0D);
            }

            // Only this panel is revalidated and repainted after the reset.
            NailHeadStressPropertyPanel.this.revalidate();
            NailHeadStressPropertyPanel.this.repaint();
         }
      });
      this.referenceSituationComboBox.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // This reads the combo's current selection rather than the event's item, so picking
            // the prompt entry passes null. The main frame then refreshes every view.
            situation.setReferenceSituation(NailHeadStressPropertyPanel.this.referenceSituationComboBox.getSelectedItem2());
            MainFrame.getMainFrame().updateAll();
         }
      });
      this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_phase")));
      this.add(nailHeadStressForReinforcementsPropertyPanel);
   }

   private void initColumnWidth(XTable table) {
      TableColumn column = null;

      for(int i = 0; i < table.getColumnCount(); ++i) {
         column = table.getColumnModel().getColumn(i);
         // sizeWidthToFit sets each column to its header renderer's width.
         column.sizeWidthToFit();
      }

   }

   public boolean isCorrect() {
      return true;
   }

   public void update() {
      this.table.revalidate();
      this.table.repaint();
      // The chooser row is removed first and re-added only when some listed nail still takes its
      // stress from a reference situation, so it appears and disappears as process types change.
      // Removing it when it is absent does nothing.
      this.centerPanel.remove(this.situationPanel);
      Iterator<CompiledNail> nailIterator = constructNailHeadStressMap(this.situation).iterator();

      while(nailIterator.hasNext()) {
         CompiledNail nail = nailIterator.next();
         if (this.situation.getHeadStressProcessTypeForNail(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature()) == NailHeadStressProcessType.VALUE_FROM_A_REFERENCE_SITUATION) {
            this.centerPanel.add(this.situationPanel, "South");
            break;
         }
      }

      // The choices are rebuilt because situations may have been added or removed. The stored
      // reference is then reselected without notifying listeners, so this refresh does not trigger
      // setReferenceSituation and updateAll again.
      this.referenceSituationComboBox.setNewValues(constructAvailableReferenceSituationArray(this.situation));
      this.referenceSituationComboBox.setSelectedItem2WithoutNotifyingItemListeners(this.situation.getReferenceSituation());
      this.centerPanel.revalidate();
      this.centerPanel.repaint();
   }

   /**
    * Returns a fresh list, in project order, of the compiled nails that pass three checks: enabled
    * in the situation's stage (under the group signature for a grouped nail), tensile calculation
    * on, and INTERNAL_AND_EXTERNAL tensile mode. If no nail matches, the table is empty.
    */
   public static Sequence<CompiledNail> constructNailHeadStressMap(Situation situation) {
      return new SmartList(situation.getStage().getProject().getCompiledReinforcements(CompiledNail.class).stream().filter((aNail) -> {
         return situation.getStage().isReinforcementEnabled(aNail.getGroup() == null ? aNail.getSignature() : aNail.getGroup().getSignature());
      }).filter((aNail) -> {
         return aNail.getCalculationRule().isTensileCalculated();
      }).filter((aNail) -> {
         return aNail.getTensileCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL;
      }).toArray(CompiledNail[]::new));
   }

   /**
    * Lists a leading null, shown as the prompt, followed by every situation of every stage in
    * project order except the given one, so a situation cannot be its own reference. E.g. stages
    * S1{A,B} and S2{C} seen from B give [null, A, C].
    */
   public static Situation[] constructAvailableReferenceSituationArray(Situation situation) {
      List2<Situation> availableSituations = (new SmartList()).add2(null);
      Iterator<Stage> stageIterator = situation.getStage().getProject().getStages().iterator();

      while(stageIterator.hasNext()) {
         Stage aStage = stageIterator.next();
         Iterator<Situation> situationIterator = aStage.getSituations().iterator();

         while(situationIterator.hasNext()) {
            Situation aSituation = situationIterator.next();
            if (aSituation != situation) {
               availableSituations.add(aSituation);
            }
         }
      }

      return availableSituations.stream().toArray(Situation[]::new);
   }
}
