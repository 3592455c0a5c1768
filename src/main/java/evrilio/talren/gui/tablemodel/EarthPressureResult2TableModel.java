/*
 * Presents stability results as a read-only table with one row per leg of the situation's
 * stability result manager. Each row shows a 1-based leg number, then the pole coordinates, centre
 * angle, driving moment and the soil, load and total factors of the first failure spiral of that
 * leg. Formatters are picked by matching a column name against the static headers, while tooltips
 * carry unit strings of the current project.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class EarthPressureResult2TableModel extends ReadOnlyDirectTableModel {
  /** the owning situation */
  private final Situation situation;

  public EarthPressureResult2TableModel(final Situation situation) {
    this.situation = situation;
  }

  @Override
  public int getRowCount() {
    // The row count follows the leg count each time it is asked, so a recomputed result changes
    // the table size without rebuilding the model.
    return this.situation.getStabilityResultManager().getLegCount();
  }

  @Override
  public int getColumnCount() {
    return HEADERS.length;
  }

  @Override
  public String getColumnName(final int col) {
    return HEADERS[col];
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if (columnIndex == 0) {
      // Leg numbers are shown 1-based: row 0 displays 1.
      return rowIndex + 1;
    } else if (columnIndex == 1) {
      // Columns 1 to 7 each read one value of the first failure spiral of the leg at that row; the
      // other spirals of a leg are not shown.
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getPole().getX();
    } else if (columnIndex == 2) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getPole().getY();
    } else if (columnIndex == 3) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getCenterAngle();
    } else if (columnIndex == 4) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getDrivingMoment();
    } else if (columnIndex == 5) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getSoilF();
    } else if (columnIndex == 6) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getLoadF();
    } else if (columnIndex == 7) {
      return this.situation.getStabilityResultManager().getLeg(rowIndex)
          .getFailureSpirals()
          .getFirst().getTotalF();
    } else {
      // Indexes past the last header fall back to zero rather than failing.
      return 0d;
    }
  }

  @Override
  public Formatter getFormatterFor(final String columnName) {
    // Matching is by header text, so it relies on each label in HEADERS being distinct; column 0
    // and unknown names get null.
    if (columnName.equals(HEADERS[1]) || columnName.equals(HEADERS[2])) {
      return PropertyPanel.METER_FORMATTER;
    } else if (columnName.equals(HEADERS[3])) {
      return PropertyPanel.ANGLE_FORMATTER;
    } else if (columnName.equals(HEADERS[4])) {
      return GUIFactory.INTEGER_FORMATTER;
    } else if (columnName.equals(HEADERS[5]) || columnName.equals(HEADERS[6])
        || columnName.equals(HEADERS[7])) {
      return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
    }
    return null;
  }

  @Override
  public String getStringForRow(final int rowIndex) {
    // Rows have no text summary; an empty string is returned for every row.
    return "";
  }

  @Override
  public String[] getTooltips() {
    return TOOLTIPS;
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    // Column 0 holds the Integer leg number from getValueAt; every other column is reported as
    // Double.
    return columnIndex == 0 ? Integer.class : Double.class;
  }

  /**
   * Built once when the class loads; the order fixes the column indexes used in getValueAt and
   * getFormatterFor.
   */
  private static final String[] HEADERS;
  static {
    HEADERS = new String[] {
        Resource.getLabel("numero_troncon"),
        Resource.getLabel("x_pole"),
        Resource.getLabel("y_pole"),
        Resource.getLabel("angle_au_centre"),
        Resource.getLabel("mmot_sans_unite"),
        Resource.getLabel("f_sol"),
        Resource.getLabel("f_surch"),
        Resource.getLabel("f_total")
    };
  }

  /**
   * Built with each model from the current project, so the unit strings follow a change of unit
   * system.
   */
  private final String[] TOOLTIPS;
  {
    // Runs before the constructor body for every new model; each length, angle or force tooltip is
    // given the matching unit string of ProjectUtils.getProject() beside the %s token.
    TOOLTIPS = new String[] {
        Resource.getLabel("numero_troncon_tip"),
        Resource.getLabel("x_pole_tip",
            new String[] { "%s",
                ProjectUtils.getProject().getUnitSystem()
                    .getLengthUnitString() }),
        Resource.getLabel("y_pole_tip",
            new String[] { "%s",
                ProjectUtils.getProject().getUnitSystem()
                    .getLengthUnitString() }),
        Resource.getLabel("angle_au_centre_tip",
            new String[] { "%s",
                ProjectUtils.getProject().getUnitSystem()
                    .getAngleUnitString() }),
        Resource.getLabel("mmot_tip",
            new String[] { "%s",
                ProjectUtils.getProject().getUnitSystem()
                    .getForceUnitString() }),
        Resource.getLabel("f_sol_tip"),
        Resource.getLabel("f_surch_tip"),
        Resource.getLabel("f_total_tip")
    };
  }
}
