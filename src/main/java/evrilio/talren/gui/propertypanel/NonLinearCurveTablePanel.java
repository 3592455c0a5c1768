/*
 * Shows the curve-point table with Add and Delete buttons and drives them through the four
 * NonLinearCurveTableState values. Construction, selection changes and both button handlers all
 * pass through setCurrentCurveTableState, which enables or disables the buttons from the state,
 * the row count and the selected row. Adding stops at five rows, and the first row is never
 * deletable. A custom renderer marks sigma errors: every cell when all sigmas are negative,
 * otherwise the first row's cells when its sigma is zero or positive. Each button click ends with
 * the main frame's updateAll.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.SoilLayerNegativeSigmaError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;

public class NonLinearCurveTablePanel extends JPanel
{
   private final XTable table;
   private final NonLinearCurveTableModel nonLinearCurveTableModel;
   private final JScrollPane scrollPane;
   private final JPanel buttonsGridlayout_panel;
   private final JButton add_bt;
   private final JButton delete_bt;
   private NonLinearCurveTableState currentState;

   public NonLinearCurveTablePanel(final SoilLayer soilLayer,
         final NonLinearCurvePropertyPanel nonLinearCurvePropertyPanel)
   {
      super(new BorderLayout());
      this.nonLinearCurveTableModel = new NonLinearCurveTableModel(soilLayer,
            nonLinearCurvePropertyPanel);
      this.table = new XTable(this.nonLinearCurveTableModel)
      {
         @Override
         public Component prepareRenderer(final TableCellRenderer renderer, final int row,
               final int column)
         {
            final Component c = super.prepareRenderer(renderer, row, column);
            if (c instanceof JComponent)
            {
               final JComponent jc = (JComponent) c;
               // Checked before the row test, so the all-negative message overrides the first-row
               // message and colours every cell of every row.
               if (SoilLayerNegativeSigmaError.allSigmaNegative(soilLayer))
               {
                  jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                  jc.setToolTipText(Resource.getLabel("sigma_tous_negatives_erreur"));
               }
               else if (row == 0)
               {
                  // Parses the first row's sigma from its displayed value; a sigma of 0 counts as
                  // an error because the test is >= 0.
                  final double value = Double.parseDouble(getValueAt(0, 1).toString());
                  if (value >= 0)
                  {
                     jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                     jc.setToolTipText(Resource.getLabel("sigma_superieur_zero_erreur"));
                  }
                  else
                  {
                     // Only the tooltip is reset here; the background is left as the renderer
                     // preparation returned it.
                     jc.setToolTipText(null);
                  }
               }
               else
               {
                  jc.setToolTipText(null);
               }
            }
            return c;
         }
      };
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("TAB"));
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift TAB"));
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("ENTER"));
      new EditableCellFocusAction(this.table, KeyStroke.getKeyStroke("shift ENTER"));
      this.table.setDefaultRenderer(Double.class,
            new XTable.ColumnedFormattedRenderer(this.nonLinearCurveTableModel,
                  new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE }, true, true));
      // The sigma and tau columns are edited with SmartCellEditor; the model's setValueAt casts
      // the value it receives to Double.
      this.table.setDefaultEditor(Double.class, new SmartCellEditor());

      this.table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {

         @Override
         public void valueChanged(final ListSelectionEvent e)
         {
            // A selection made while the table has two rows or fewer counts as no selection. For
            // example, with 2 rows, selecting row 1 gives LIST_NOT_SELECTED, so Delete stays
            // disabled.
            if (NonLinearCurveTablePanel.this.table.getSelectedRow() > -1
                  && NonLinearCurveTablePanel.this.table.getRowCount() > 2)
            {
               setCurrentCurveTableState(NonLinearCurveTableState.LIST_SELECTED);
            }
            else
            {
               setCurrentCurveTableState(NonLinearCurveTableState.LIST_NOT_SELECTED);
            }
         }


      });

      DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
      defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
      // Centres the row numbers in column 0.
      this.table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

      this.add_bt = GUIFactory.createButton(Resource.getLabel("bouton_ajouter"), null,
            Resource.getLabel("bouton_ajouter_tip"));
      this.delete_bt = GUIFactory.createButton(Resource.getLabel("bouton_supprimer"), null,
            Resource.getLabel("bouton_supprimer_tip"));
      this.buttonsGridlayout_panel = new JPanel(new GridLayout(1, 1));
      final JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttons_panel.add(this.add_bt);
      buttons_panel.add(this.delete_bt);
      this.buttonsGridlayout_panel.add(buttons_panel);

      final JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

      this.scrollPane = new JScrollPane(this.table);
      this.scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
      this.scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

      // Sets the preferred viewport to 200x100, and with fillsViewportHeight the table fills any
      // extra height.
      this.table.setPreferredScrollableViewportSize(new Dimension(200, 100));
      this.table.setFillsViewportHeight(true);
      this.table.getTableHeader().setResizingAllowed(false);
      this.table.setRowHeight(20);

      this.add_bt.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            // Adds a row in every state except LIST_MAXIMUM, which falls to default and adds
            // nothing.
            switch (NonLinearCurveTablePanel.this.currentState)
            {
            case LIST_MINIMUM:
            case LIST_NOT_SELECTED:
            case LIST_SELECTED:

               NonLinearCurveTablePanel.this.nonLinearCurveTableModel.addDefaultRow();
               // This enforces the five-row cap: with 4 rows an add gives 5, so the state becomes
               // LIST_MAXIMUM and Add is disabled.
               if (NonLinearCurveTablePanel.this.table.getRowCount() >= 5)
                  setCurrentCurveTableState(NonLinearCurveTableState.LIST_MAXIMUM);
               else
               {
                  setCurrentCurveTableState(NonLinearCurveTableState.LIST_SELECTED);
               }
               // Puts the cursor on the new last row's sigma column and starts editing it; control
               // then falls through to default, which only breaks.
               PropertyPanelUtils.moveToAndEditCell(NonLinearCurveTablePanel.this.table,
                     NonLinearCurveTablePanel.this.table.getRowCount() - 1, 1, true);
            default:
               break;
            }
            // Runs even when the state blocked the add.
            MainFrame.getMainFrame().updateAll();
         }
      });

      this.delete_bt.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(final ActionEvent e)
         {
            // Delete acts only in LIST_SELECTED or LIST_MAXIMUM; in the other states no row is
            // removed.
            switch (NonLinearCurveTablePanel.this.currentState)
            {
            case LIST_SELECTED:
            case LIST_MAXIMUM:
               final int rowToDelete = NonLinearCurveTablePanel.this.table.getSelectedRow();
               if (rowToDelete > -1)
               {
                  // For row 0 the model returns null without removing anything, yet the state
                  // below is still recomputed.
                  NonLinearCurveTablePanel.this.nonLinearCurveTableModel.removeRow(rowToDelete);
                  // With 3 rows, deleting one leaves 2, so the state becomes LIST_MINIMUM and
                  // Delete is disabled.
                  if (NonLinearCurveTablePanel.this.table.getRowCount() > 2)
                     setCurrentCurveTableState(NonLinearCurveTableState.LIST_NOT_SELECTED);
                  else
                     setCurrentCurveTableState(NonLinearCurveTableState.LIST_MINIMUM);
               }
               // Called even when no row was selected (-1).
               PropertyPanelUtils.moveToNextRowAfterDelete(NonLinearCurveTablePanel.this.table,
                     rowToDelete);
            default:
               break;
            }
            MainFrame.getMainFrame().updateAll();
         }
      });

      this.add(topPanel, BorderLayout.NORTH);
      this.add(this.scrollPane, BorderLayout.CENTER);
      this.add(this.buttonsGridlayout_panel, BorderLayout.SOUTH);

      initColumnWidth(this.table);

      // The starting state comes from the layer's point count: more than two points gives
      // LIST_NOT_SELECTED, otherwise LIST_MINIMUM.
      if (soilLayer.getIntrinsicCurveValueCount() > 2)
      {
         setCurrentCurveTableState(NonLinearCurveTableState.LIST_NOT_SELECTED);
      }
      else
      {
         setCurrentCurveTableState(NonLinearCurveTableState.LIST_MINIMUM);
      }
   }

   /**
    * Stores the state and sets the buttons from it. Add is disabled at exactly 5 rows or in
    * LIST_MAXIMUM. Delete is enabled only in LIST_SELECTED or LIST_MAXIMUM, and only when the
    * selected row is not row 0.
    */
   public void setCurrentCurveTableState(final NonLinearCurveTableState state)
   {
      this.currentState = state;
      switch (this.currentState)
      {
      case LIST_MINIMUM:
         this.add_bt.setEnabled(true);
         this.delete_bt.setEnabled(false);
         break;
      case LIST_NOT_SELECTED:
         if (this.table.getRowCount() == 5)
         {
            this.add_bt.setEnabled(false);
         }
         else
         {
            this.add_bt.setEnabled(true);
         }
         this.delete_bt.setEnabled(false);
         break;
      case LIST_SELECTED:
         if (this.table.getRowCount() == 5)
         {
            this.add_bt.setEnabled(false);
         }
         else
         {
            this.add_bt.setEnabled(true);
         }
         if (this.table.getSelectedRow() == 0)
         {
            this.delete_bt.setEnabled(false);
         }
         else
         {
            this.delete_bt.setEnabled(true);
         }
         break;
      case LIST_MAXIMUM:
         this.add_bt.setEnabled(false);
         if (this.table.getSelectedRow() == 0)
         {
            this.delete_bt.setEnabled(false);
         }
         else
         {
            this.delete_bt.setEnabled(true);
         }
         break;
      }
   }
   
   /**
    * Column 0 is set to a preferred width of 1 so the value columns get the space, and each value
    * column is fitted to its header.
    */
   private void initColumnWidth(final XTable table) 
   {
      TableColumn column = null;
      for (int i = 0; i < table.getColumnCount(); i++) 
      {
          column = table.getColumnModel().getColumn(i);
          if (i == 0) 
          {
              column.setPreferredWidth(1);
          } 
          else 
          {
              column.sizeWidthToFit();
          }
      }
   }
}
