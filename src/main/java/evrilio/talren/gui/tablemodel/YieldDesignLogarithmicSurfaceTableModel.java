/*
 * Lists the failure spirals held by a situation's stability result manager as a read-only table,
 * one row per surface. Cells show surface number, pole coordinates, center angle, driving moment
 * and three safety factors. A ninth accuracy-on-radius column is added only when some spiral's
 * accuracy differs from the situation's, and that choice is made once, in the constructor. Every
 * header, tooltip, column count and value lookup branches on that flag. Each value is read
 * directly from the result manager on each call, and the unit strings in the static labels are
 * read once, when the class is initialized.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Classe YieldDesignLogarithmicSurfaceTableModel.
 *
 */
public class YieldDesignLogarithmicSurfaceTableModel
    extends ReadOnlyDirectTableModel {

  /**
   * La situation.
   */
  private final Situation situation;
  /**
   * Fixed at construction; it selects between the 8-column and 9-column arrays for names and
   * tooltips.
   */
  private final boolean withAccuracyOnRadius;

  /**
   * Les libellés des colonnes.
   */
  private final static String[] COLUMN_NAMES = {
    Resource.getLabel("num_surf"),
    Resource.getLabel("x_pole"),
    Resource.getLabel("y_pole"),
    Resource.getLabel("angle_au_centre"),
    Resource.getLabel("mmot_sans_unite"),
    Resource.getLabel("f_sol"),
    Resource.getLabel("f_surch"),
    Resource.getLabel("f_total"),
  };

  /**
   * Les libellés des colonnes.
   */
  private final static String[] COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS = {
    Resource.getLabel("num_surf"),
    Resource.getLabel("x_pole"),
    Resource.getLabel("y_pole"),
    Resource.getLabel("angle_au_centre"),
    Resource.getLabel("mmot_sans_unite"),
    Resource.getLabel("f_sol"),
    Resource.getLabel("f_surch"),
    Resource.getLabel("f_total"),
    Resource.getLabel("acc_rad", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
  };

  /**
   * Les infobulles.
   */
  private final static String[] TOOLTIPS = {
    Resource.getLabel("num_surf_tip"),
    Resource.getLabel("x_pole_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
    Resource.getLabel("y_pole_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
    Resource.getLabel("angle_au_centre_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
    Resource.getLabel("mmot_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
    Resource.getLabel("f_sol_tip"),
    Resource.getLabel("f_surch_tip"),
    Resource.getLabel("f_total_tip"),
  };

  /**
   * Keeps the same order as TOOLTIPS with one extra entry, so its indices line up with
   * COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS.
   */
  private final static String[] TOOLTIPS_WITH_ACCURACY_ON_RADIUS = {
    Resource.getLabel("num_surf_tip"),
    Resource.getLabel("x_pole_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
    Resource.getLabel("y_pole_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
    Resource.getLabel("angle_au_centre_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString() }),
    Resource.getLabel("mmot_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString() }),
    Resource.getLabel("f_sol_tip"),
    Resource.getLabel("f_surch_tip"),
    Resource.getLabel("f_total_tip"),
    Resource.getLabel("acc_rad_tip", new String[] { "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
  };

  /**
   * Le modèle de tableau.
   *
   * @param situation la situation.
   */
  public YieldDesignLogarithmicSurfaceTableModel(final Situation situation) {
    super();

    this.situation = situation;
    // True when at least one spiral has a finite accuracy that is not equal to the situation's
    // own. For example, with a situation accuracy of 0.1, a spiral at 0.05 adds the column, while
    // spirals at 0.1 or NaN do not. An empty surface list yields false and 8 columns.
    this.withAccuracyOnRadius = this.situation.getStabilityResultManager().getFailureSurfaces().stream()
        .filter(surface -> (surface instanceof FailureSpiral))
        .map(surface -> (FailureSpiral) surface)
        .anyMatch(spiral -> Double.isFinite(spiral.getAccuracyOnRadius()) && (spiral.getAccuracyOnRadius() != this.situation.getAccuracyOnRadius()));
  }

  /** {@inheritDoc} */
  public int getRowCount() {
    // The row count is read live from the result manager, whereas the column layout was fixed in
    // the constructor.
    return this.situation.getStabilityResultManager().getFailureSurfaceCount();
  }

  /** {@inheritDoc} */
  public int getColumnCount() {
    // 9 columns when the flag is set and 8 otherwise.
    if (this.withAccuracyOnRadius)
      return YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS.length;
    else
      return YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES.length;
  }

  /** {@inheritDoc} */
  public String getColumnName(int col) {
    if (this.withAccuracyOnRadius)
      return YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS[col];
    else
      return YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[col];
  }

  /** {@inheritDoc} */
  public Object getValueAt(int rowIndex, int columnIndex) {
    if (columnIndex == 0) {
      // Every column casts the surface to FailureSpiral, so all surfaces in the manager are
      // expected to be spirals; any other type throws ClassCastException.
      return ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
    } else if (columnIndex == 1) {
      return ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getPole().getX();
    } else if (columnIndex == 2) {
      return ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getPole().getY();
    } else if (columnIndex == 3) {
      return ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenterAngle();
    } else if (columnIndex == 4) {
      // Columns 4 to 7 return preformatted strings, which is why getColumnClass reports String for
      // them.
      final double value = ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getDrivingMoment();
      // A NaN value is shown as the "peau" label in place of a number; columns 5 to 7 follow the
      // same rule using the safety coefficient format.
      if (Double.isNaN(value))
        return Resource.getLabel("peau");
      else
        return GUIFactory.INTEGER_FORMATTER.format(value);
    } else if (columnIndex == 5) {
      final double value = ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSoilF();
      if (Double.isNaN(value))
        return Resource.getLabel("peau");
      else
        return PropertyPanelUtils.formatSafetyCoefficient(value);
    } else if (columnIndex == 6) {
      final double value = ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getLoadF();
      if (Double.isNaN(value))
        return Resource.getLabel("peau");
      else
        return PropertyPanelUtils.formatSafetyCoefficient(value);
    } else if (columnIndex == 7) {
      final double value = ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getTotalF();
      if (Double.isNaN(value))
        return Resource.getLabel("peau");
      else
        return PropertyPanelUtils.formatSafetyCoefficient(value);
    } else if (columnIndex == 8) {
      return ((FailureSpiral) this.situation.getStabilityResultManager().getFailureSurface(rowIndex)).getAccuracyOnRadius();
    } else {
      // Only indices beyond both layouts reach this branch.
      return 0.0;
    }
  }

  /** {@inheritDoc} */
  public Formatter getFormatterFor(final String columnName) {
    // Lookup is by header text. Entries 1 to 7 of COLUMN_NAMES are the same labels as in the
    // 9-column array, so the checks hold for either layout. The surface number in column 0 matches
    // nothing and gets null.
    if (columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[1]) || columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[2])) {
      return PropertyPanel.METER_FORMATTER;
    } else if (columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[3])) {
      return PropertyPanel.ANGLE_FORMATTER;
    } else if (columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[4]) || columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[5]) || columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[6]) || columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES[7])) {
      return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
    } else if (columnName.equals(YieldDesignLogarithmicSurfaceTableModel.COLUMN_NAMES_WITH_ACCURACY_ON_RADIUS[8])) {
      // Only the ninth header, which includes the length unit, reaches this branch, and it reuses
      // the meter formatter of the pole coordinates.
      return PropertyPanel.METER_FORMATTER;
    } else {
      return null;
    }
  }

  /** {@inheritDoc} */
  public String getStringForRow(int rowIndex) {
    // Returns an empty string for every row.
    return "";
  }

  /** {@inheritDoc} */
  public String[] getTooltips() {
    if (this.withAccuracyOnRadius)
      return YieldDesignLogarithmicSurfaceTableModel.TOOLTIPS_WITH_ACCURACY_ON_RADIUS;
    else
      return YieldDesignLogarithmicSurfaceTableModel.TOOLTIPS;
  }

   /** {@inheritDoc} */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Columns 4 to 7 hold label-or-formatted strings. Column 0 is the integer surface number,
        // and columns 1 to 3 and 8 are doubles.
        if (columnIndex>=4 && columnIndex<=7) {
            return String.class;
        } else {
            return (columnIndex == 0) ? Integer.class : Double.class;
        }
    }
}
