/*
 * Builds the summary table for a project's compiled distributed loads, one row per load. The row
 * accessor and row count go to the base class; then nine columns are registered in display order.
 * Each editable column's setter builds an undoable edit, calls doo() on it and records the result
 * on the main frame's undo manager, then calls updateAll so every view refreshes. A cell accepts
 * edits only when its row holds a RealDistributedLoad. The angle column also needs a default
 * calculation method that reports yield design.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class DistributedLoadSummaryTableModel extends SummaryTableModel<CompiledDistributedLoad> {

  public DistributedLoadSummaryTableModel(Project project) {
    // The method reference binds to the sequence returned by getCompiledLoads at construction,
    // while the count lambda calls getCompiledLoadCount again each time it runs.
    super(project.getCompiledLoads(CompiledDistributedLoad.class)::get, () -> project.getCompiledLoadCount(CompiledDistributedLoad.class));

    // Row-number column with no header, tooltip, formatter, setter or editor. The getter adds one
    // to the position from indexOf2, so the load at position 0 shows 1, and the predicate in the
    // next slot always returns false.
    addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, null,
        /* getter */distributedLoad -> project.getCompiledLoads(CompiledDistributedLoad.class).indexOf2(distributedLoad) + 1,
        null,
        mandatory -> false, null));

    // Name column. Its setter casts the row to RealDistributedLoad, which holds because the
    // editability predicate admits only that type.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("nom"), Resource.getLabel("nom"),
        String.class,
        /*formatter*/null,
        /*getter*/ Nameable::getName,
        /*setter*/(n, newName) -> {
      // doo() runs on the new edit and its return value is what the undo manager records, so the
      // change is applied before it is registered.
      MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealDistributedLoad) n, (String) newName,
          RealLoad::getName,
          RealLoad::setName,
          Resource.getLabel("modification_nom_surcharge_repartie")
      ).doo());
      // Refreshes all views after the rename so they show the new name.
      MainFrame.getMainFrame().updateAll();
    },
        /*editable*/compiledLoad -> compiledLoad instanceof RealDistributedLoad,
        SMART_CELL_EDITOR));

    // Left x column. The tooltip label gets "%s" and the length unit string as arguments; the unit
    // is read once here, so this tooltip keeps the unit in force when the model was built.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("x_gauche"),
        Resource.getLabel("x_gauche_tip", new String[]{"%s",
            project.getUnitSystem().getLengthUnitString()}), Double.class,
        PropertyPanel.METER_FORMATTER,
        CompiledDistributedLoad::getPoint1X,
        (distributedLoad, aValue) -> {
      // Point1 holds the left end of the load, so left x maps to getPoint1X and setPoint1X.
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getPoint1X,
          RealDistributedLoad::setPoint1X,
          Resource.getLabel(
              "modification_point_gauche_x_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();

    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Left y column, built on the same pattern as left x but bound to Point1Y.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "y_gauche"),
        Resource.getLabel("y_gauche_tip", new String[]{"%s",
            project.getUnitSystem().getLengthUnitString()}), Double.class,
        PropertyPanel.METER_FORMATTER,
        CompiledDistributedLoad::getPoint1Y,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getPoint1Y,
          RealDistributedLoad::setPoint1Y,
          Resource.getLabel(
              "modification_point_gauche_y_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Left intensity column, shown with the pressure unit. Its formatter comes from
    // getSystemUnitDependantFormatter(project), fetched once when the model is built.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "q_gauche"),
        Resource.getLabel("q_gauche_tip", new String[]{"%s",
            project.getUnitSystem().getPressureUnitString()}), Double.class,
        PropertyPanelUtils.getSystemUnitDependantFormatter(project),
        CompiledDistributedLoad::getQ1,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getQ1,
          RealDistributedLoad::setQ1,
          Resource.getLabel("modification_q_gauche_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Right x column. The right end of the load is Point2, so this column reads and writes
    // Point2X.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "x_droite"),
        Resource.getLabel("x_droite_tip", new String[]{"%s",
            project.getUnitSystem().getLengthUnitString()}), Double.class,
        PropertyPanel.METER_FORMATTER,
        CompiledDistributedLoad::getPoint2X,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getPoint2X,
          RealDistributedLoad::setPoint2X,
          Resource.getLabel(
              "modification_point_droite_x_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Right y column, bound to Point2Y with the length unit in its tooltip.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "y_droite"),
        Resource.getLabel("y_droite_tip", new String[]{"%s",
            project.getUnitSystem().getLengthUnitString()}), Double.class,
        PropertyPanel.METER_FORMATTER,
        CompiledDistributedLoad::getPoint2Y,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getPoint2Y,
          RealDistributedLoad::setPoint2Y,
          Resource.getLabel(
              "modification_point_droite_y_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Right intensity column, bound to Q2 and using the same unit-dependent formatter as Q1.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "q_droite"),
        Resource.getLabel("q_droite_tip", new String[]{"%s",
            project.getUnitSystem().getPressureUnitString()}), Double.class,
        PropertyPanelUtils.getSystemUnitDependantFormatter(project),
        CompiledDistributedLoad::getQ2,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getQ2,
          RealDistributedLoad::setQ2,
          Resource.getLabel("modification_q_droite_surcharge_repartie")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    }, compiledLoad -> compiledLoad instanceof RealDistributedLoad, SMART_CELL_EDITOR));

    // Angle column. Its editability predicate checks the row type first, then that a default
    // calculation method is set, and only then calls isYieldDesign; the && short-circuit keeps a
    // null method from being dereferenced. Example: a RealDistributedLoad with no default method
    // set gives a read-only angle cell.
    addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel(
        "angle_horizontale"),
        Resource.getLabel("angle_horizontale_tip", new String[]{"%s",
            project.getUnitSystem().getAngleUnitString()}), Double.class,
        PropertyPanel.ANGLE_FORMATTER,
        CompiledDistributedLoad::getAngle,
        (distributedLoad, aValue) -> {
      MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealDistributedLoad) distributedLoad, (Double) aValue,
          RealDistributedLoad::getAngle,
          RealDistributedLoad::setAngle,
          Resource.getLabel(
              "modification_angle_horizontale_surcharge")
      ).doo());
      MainFrame.getMainFrame().updateAll();
    },
        compiledLoad -> compiledLoad instanceof RealDistributedLoad && project.getDefaultCalculationMethod() != null &&
            project.getDefaultCalculationMethod().isYieldDesign(),
        SMART_CELL_EDITOR));
  }
}
