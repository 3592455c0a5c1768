/*
 * Shows the project's compiled struts as an editable table, with one row per strut and nine fixed
 * columns: a 1-based row number, the name, then seven numeric properties. The constructor builds
 * the headers and tooltips and fetches the strut sequence once. getValueAt and setValueAt map each
 * column index to the matching getter and setter. Each edit is wrapped in an undoable edit object,
 * registered with the main frame's undo manager, and followed by a refresh of the whole frame.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrut;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class StrutTableModel extends PassiveDirectTableModel {
  
  /**
   * Rows are read straight from this sequence, which is fetched once in the constructor, so the
   * row count and contents follow whatever it holds at call time.
   */
  private final Sequence<CompiledStrut> compiledStruts;
  private final String[] columnNames;
  private final String[] tooltips;
  
  public StrutTableModel() {
    // This order fixes the indexes used by getValueAt, setValueAt, getFormatterFor and
    // getColumnClass, so moving or inserting a header means updating all of them. The empty first
    // header belongs to the row-number column.
    columnNames = new String[] { "", 
        Resource.getLabel("nom"),
        Resource.getLabel("x"),
        Resource.getLabel("y"),
        Resource.getLabel("espace_horizontale_clou"),
        Resource.getLabel("inclinaison_horizontal"),
        Resource.getLabel("largeur_base_diffusion"),
        Resource.getLabel("angle_diffusion"),
        Resource.getLabel("tr_pas_unite")};
    // Tooltips line up with columnNames by index, and the row-number column has none. Each unit
    // string is read from the project's unit system when the model is built, so an instance keeps
    // the units that were current at that moment.
    tooltips = new String[] { null,
      Resource.getLabel("nom"),
      Resource.getLabel("x_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("y_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("espace_horizontale_clou_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("inclinaison_horizontal_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
      Resource.getLabel("largeur_base_diffusion_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
      Resource.getLabel("angle_diffusion_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
      Resource.getLabel("tr_pas_unite_tip", new String[] { "%s",
          ProjectUtils.getProject().getUnitSystem().getForceUnitString() })};

    compiledStruts = ProjectUtils.getProject().getCompiledReinforcements(
        CompiledStrut.class);
  }
  
  @Override
  public String[] getTooltips() {
    return tooltips;
  }
  
  @Override
  public Formatter getFormatterFor(final String columnName) {
    // The formatter is picked by comparing header text, so the header labels must stay distinct.
    // Column 8 uses the project's unit-dependent formatter, column 0 the integer one and column 7
    // the angle one, and every other column, the name included, falls through to the meter
    // formatter.
    if (columnName.equals(columnNames[8])) {
      return PropertyPanelUtils.getSystemUnitDependantFormatter(
          ProjectUtils.getProject());
    }
    if (columnName.equals(columnNames[0])) {
      return GUIFactory.INTEGER_FORMATTER;
    }
    if (columnName.equals(columnNames[7])) {
      return PropertyPanel.ANGLE_FORMATTER;
    }
    return PropertyPanel.METER_FORMATTER;
  }

  @Override
  public String getStringForRow(final int rowIndex) {
    // Rows have no text summary: the empty string is returned for every row.
    return "";
  }

  @Override
  public int getRowCount() {
    return compiledStruts.size();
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
    // Only the name column is declared as String; every other index, the row-number column
    // included, reports Double.
    return columnIndex == 1 ? String.class : Double.class;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    // Column 0 comes from the row index alone, e.g. row index 0 shows 1, so it follows the row's
    // position rather than the strut.
    if (columnIndex == 0) {
      return (rowIndex + 1);
    }
    if (columnIndex == 1) {
      return compiledStruts.get(rowIndex).getName();
    }
    if (columnIndex == 2) {
      return compiledStruts.get(rowIndex).getPointX();
    }
    if (columnIndex == 3) {
      return compiledStruts.get(rowIndex).getPointY();
    }
    if (columnIndex == 4) {
      return compiledStruts.get(rowIndex).getHorizontalSpacing();
    }
    if (columnIndex == 5) {
      return compiledStruts.get(rowIndex).getAngle();
    }
    if (columnIndex == 6) {
      return compiledStruts.get(rowIndex).getSpreadBaseWidth();
    }
    if (columnIndex == 7) {
      return compiledStruts.get(rowIndex).getSpreadAngle();
    }
    if (columnIndex == 8) {
      return compiledStruts.get(rowIndex).getTr();
    }
    // Any index outside 0 to 8 yields 0.0 instead of throwing.
    return 0.00;
  }

  @Override
  public boolean isCellEditable(final int rowIndex, final int columnIndex) {
    // A cell is editable only when it is not the row number, its displayed value is not "-", and
    // the row is a RealStrut; the last check guards the RealStrut casts in setValueAt.
    return columnIndex > 0 && !String.valueOf(getValueAt(
            rowIndex, columnIndex)).equals("-")
            && compiledStruts.get(rowIndex) instanceof RealStrut;
  }

  @Override
  public void setValueAt(final Object aValue, final int rowIndex, 
      final int columnIndex) {
    // Each branch builds an edit from the row's strut, the new value, the property's getter and
    // setter, and a label. It applies the edit with doo() and registers what that returns, so undo
    // can restore the old value.
    if (columnIndex == 1) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new StringEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (String)aValue, RealReinforcement::getName, 
              RealReinforcement::setName, 
              Resource.getLabel("modification_nom_buton")).doo());
    } else if (columnIndex == 2) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getPointX, 
              RealReinforcement::setPointX, 
              Resource.getLabel("modification_x_buton")).doo());
    } else if (columnIndex == 3) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getPointY, 
              RealReinforcement::setPointY, 
              Resource.getLabel("modification_y_buton")).doo());
    } else if (columnIndex == 4) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getHorizontalSpacing, 
              RealReinforcement::setHorizontalSpacing, 
              Resource.getLabel("modification_espace_horizontal_buton")).doo());
    } else if (columnIndex == 5) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getAngle, 
              RealReinforcement::setAngle, 
              Resource.getLabel("modification_angle_buton")).doo());
    } else if (columnIndex == 6) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getSpreadBaseWidth, 
              RealReinforcement::setSpreadBaseWidth, 
              Resource.getLabel("modification_largeur_base_diffusion_buton")).doo());
    } else if (columnIndex == 7) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getSpreadAngle, 
              RealReinforcement::setSpreadAngle, 
              Resource.getLabel("modification_angle_diffusion_buton")).doo());
    } else if (columnIndex == 8) {
      MainFrame.getMainFrame().getUndoManager().addEdit(
          new DoubleEdit<>((RealStrut)compiledStruts.get(rowIndex),
              (Double)aValue, RealReinforcement::getTr, 
              RealReinforcement::setTr, 
              Resource.getLabel("modification_tr_buton")).doo());
    }
    // The frame refresh runs on every call, including one for column 0 or an unknown index where
    // no edit was made.
    MainFrame.getMainFrame().updateAll();
  }

  @Override
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    // No sorting is offered, so rows keep the sequence order.
    return new DirectTableModel.Sorter<?>[] { };
  }
}
