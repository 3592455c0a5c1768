/*
 * Table model listing each soil layer of the current project by name beside the ru value the given
 * stage holds for it. Rows and cells are read from the project and stage on every call, so nothing
 * is cached. Edits to the ru column are written back into the stage only when they lie within 0 to
 * 1; otherwise a warning dialog cancels them. After any edit the main frame is refreshed and a
 * table change is fired.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.JOptionPane;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * TableModel donnant en fonction du numero de la couche le nom de la couche puis la valeur de ru
 * associee.
 */
public class RuValueForLayersTableModel2 extends PassiveDirectTableModel {

  /**
   * Le stage.
   */
  private final Stage stage;

  /**
   * Le tableau des noms de colonnes.
   */
  private final String[] columnNames =
    {Resource.getLabel("colonne_nom_couche"), Resource.getLabel("colonne_ru")};

  /**
   * Tableau des tooltips des noms de colonnes.
   */
  protected final String[] toolTips =
    {Resource.getLabel("colonne_nom_couche_tip"), Resource.getLabel("colonne_ru_tip")};

  /**
   * Constructeur de la classe.
   * 
   * @param stage
   *          le stage.
   */
  public RuValueForLayersTableModel2(Stage stage) {
    this.stage = stage;
  }

  /**
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    // Because the count is read live, rows follow layers that are added or removed without
    // rebuilding the model.
    return ProjectUtils.getProject().getSoilLayerCount();
  }

  /**
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return columnNames.length;
  }

  /**
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int col) {
    return columnNames[col];
  }

  /**
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      // The row index is used directly as the project's soil layer index.
      return ProjectUtils.getProject().getSoilLayer(rowIndex).getName();
    }
    else if (columnIndex == 1) {
      return stage.getRuValueForLayer(ProjectUtils.getProject().getSoilLayer(rowIndex));
    }

    // Any column other than 0 or 1 yields 0.
    return 0.;

  }

  /**
   * @see evrilio.common.model.DirectTableModel#isCellEditable(int, int)
   */
  public boolean isCellEditable(int row, int col) {
    // Only the ru column is editable; the layer name in column 0 stays read-only.
    return col > 0;
  }

  /**
   * @see evrilio.common.model.PassiveDirectTableModel#setValueAt(java.lang.Object, int, int)
   */
  public void setValueAt(Object value, int row, int col) {
    if (col > 0) {
      // getColumnClass declares Double for this column, so the edited value is cast to Double.
      double val = ((Double) value).doubleValue();

      // Both bounds are inclusive: 0.0 and 1.0 are stored, while 1.2 shows the warning and leaves
      // the stage unchanged.
      if (val >= 0. && val <= 1.) {
        stage.setRuValueForLayer(ProjectUtils.getProject().getSoilLayer(row), val);
      }
      else {
        JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource
          .getLabel("modification_ru")
          + "\n" + Resource.getLabel("modification_annulee"), Resource
          .getLabel("modification_ru_titre"), JOptionPane.WARNING_MESSAGE);
      }

    }
    // The refresh also runs after a rejected edit, so the table redraws the stage's unchanged
    // value.
    MainFrame.getMainFrame().updateAll();

    fireTableModelChanged(new int[] {row, row, col});
  }

  /**
   * @see evrilio.common.model.DirectTableModel#getTooltips()
   */
  public String[] getTooltips() {
    return toolTips;
  }

  /**
   * @see evrilio.common.model.DirectTableModel#getFormatterFor(java.lang.String)
   */
  public Formatter getFormatterFor(String columnName) {
    // The formatter is matched by header text, so only the ru column gets the decimal formatter.
    if (columnName.equals(columnNames[1])) {
      return GUIFactory.DECIMAL_FORMATTER_00;
    }
    return null;
  }

  /**
   * @see evrilio.common.model.DirectTableModel#getStringForRow(int)
   */
  public String getStringForRow(int rowIndex) {
    return "";
  }

  /**
   * @see evrilio.common.model.DirectTableModel#getAvailableSorters()
   */
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    // No sort orders are offered for this table.
    return new DirectTableModel.Sorter[0];
  }

  /**
   * @see javax.swing.table.TableModel#getColumnClass(int)
   */
  public Class<?> getColumnClass(int columnIndex) {
    return columnIndex == 0 ? String.class : Double.class;
  }

}
