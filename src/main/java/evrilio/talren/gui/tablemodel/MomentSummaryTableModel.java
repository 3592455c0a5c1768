/*
 * Builds a summary table of the project's compiled moments out of column definitions: a row
 * number, then name, x, y and moment value. Rows are fetched by index, and the row count is asked
 * of the project on each call. Only rows that are RealMoment instances can be edited. Each edit is
 * wrapped in an undoable edit, applied through doo, registered with the main frame's undo manager,
 * and followed by a full frame refresh.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class MomentSummaryTableModel extends SummaryTableModel<CompiledMoment> {

    public MomentSummaryTableModel(Project project) {

        // The row getter is bound to the sequence returned at construction, while the count lambda
        // queries the project again on every call.
        super(project.getCompiledLoads(CompiledMoment.class)::get, ()->project.getCompiledLoadCount(CompiledMoment.class));

        // The row number column is the moment's position in the compiled moment sequence plus one,
        // and its predicate makes it never editable.
        addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, null, m->project.getCompiledLoads(CompiledMoment.class).indexOf2(m)+1, null, m->false, null));
        // The cast to RealMoment holds because the editable predicate only admits RealMoment rows.
        addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("nom"), Resource.getLabel("nom"), String.class, null, Nameable::getName, (m,v) -> {MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealMoment)m, (String)v, RealLoad::getName, RealLoad::setName, Resource.getLabel("modification_nom_moment")).doo());MainFrame.getMainFrame().updateAll();}, m -> m instanceof RealMoment, SMART_CELL_EDITOR));
        addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("x"), Resource.getLabel("x_tip", "%s", project.getUnitSystem().getLengthUnitString()), Double.class, PropertyPanel.METER_FORMATTER, CompiledMoment::getPointX, (m,v) -> {MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)m, (Double)v, RealMoment::getPointX, RealMoment::setPointX, Resource.getLabel("modification_x_moment")).doo());MainFrame.getMainFrame().updateAll();}, m -> m instanceof RealMoment, SMART_CELL_EDITOR));
        addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("y"), Resource.getLabel("y_tip", "%s", project.getUnitSystem().getLengthUnitString()), Double.class, PropertyPanel.METER_FORMATTER, CompiledMoment::getPointY, (m,v) -> {MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)m, (Double)v, RealMoment::getPointY, RealMoment::setPointY, Resource.getLabel("modification_y_moment")).doo());MainFrame.getMainFrame().updateAll();}, m -> m instanceof RealMoment, SMART_CELL_EDITOR));
        // The moment column uses a formatter that depends on the unit system and a
        // moment-per-length unit in its tooltip, whereas x and y use the meter formatter and the
        // length unit.
        addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("m"), Resource.getLabel("m_tip", "%s", project.getUnitSystem().getMomentPerLengthUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project), CompiledMoment::getM, (m,v) -> {MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealMoment)m, (Double)v, RealMoment::getM, RealMoment::setM, Resource.getLabel("modification_m_moment")).doo());MainFrame.getMainFrame().updateAll();}, m -> m instanceof RealMoment, SMART_CELL_EDITOR));
    }

    
}
