/*
 * Builds the summary table of a project's compiled linear loads by declaring one column per
 * property. Each column is given a header, tooltip, value class, formatter and value getter, and
 * editable columns also get a setter. Cells are editable only for RealLinearLoad instances. Each
 * setter stores a name or number edit in the main frame's undo manager, applies it with doo and
 * then refreshes the whole main frame. Tooltips use the project's unit strings as they are when
 * the model is built.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealLoad;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

/**
 * Special Summary Table Model for handling linear loads
 */
public class LinearLoadSummaryTableModel extends SummaryTableModel<CompiledLinearLoad> {

	/**
	 * Builds a new LinearLoadSummaryTableModel
	 */
	public LinearLoadSummaryTableModel(Project project) {
		// The method reference binds the list that getCompiledLoads returns at construction. The
		// row count supplier, in contrast, asks the project again on every call, so rows are
		// always read from that first list.
		super(project.getCompiledLoads(CompiledLinearLoad.class)::get,
				() -> project.getCompiledLoadCount(CompiledLinearLoad.class));
		// The unnamed first column shows a one-based position, found for each cell by searching
		// the current compiled list with indexOf2. It has no setter, and its editability test
		// always answers false.
		addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, null,
				linearLoad -> project.getCompiledLoads(CompiledLinearLoad.class).indexOf2(linearLoad) + 1, null,
				linearLoad -> false, null));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("nom"), Resource.getLabel("nom"), String.class, null,
				Nameable::getName,
				(linearLoad, value) -> {
					// The cast to RealLinearLoad is covered by the editability test in the last
					// argument. StringEdit receives the name getter and setter so it can read and
					// write the name.
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new StringEdit<>((RealLinearLoad) linearLoad, (String) value, RealLoad::getName, RealLoad::setName, Resource.getLabel("modification_nom_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				},
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR));

		// This column and the ones after it follow one pattern: each reads from the compiled load
		// and writes through a DoubleEdit on the real load, with its own undo label.
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("x"), 
				Resource.getLabel("x_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class, 
				PropertyPanel.METER_FORMATTER, 
				CompiledLinearLoad::getPointX,
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getPointX, RealLinearLoad::setPointX, Resource.getLabel("modification_x_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR)
		);		
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("y"), Resource.getLabel("y_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class, PropertyPanel.METER_FORMATTER, 
				CompiledLinearLoad::getPointY, 
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getPointY, RealLinearLoad::setPointY, Resource.getLabel("modification_y_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR));
		// The q column's formatter depends on the project's unit system. The length and angle
		// columns use fixed property panel formatters instead.
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("q"), Resource.getLabel("q_tip", new String[]{"%s", project.getUnitSystem().getForcePerLengthUnitString()}), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project), 
				CompiledLinearLoad::getQ, 
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getQ, RealLinearLoad::setQ, Resource.getLabel("modification_q_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("angle_horizontale"), Resource.getLabel("angle_horizontale_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}), Double.class, PropertyPanel.ANGLE_FORMATTER, 
				CompiledLinearLoad::getAngle, 
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getAngle, RealLinearLoad::setAngle, Resource.getLabel("modification_angle_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR
				));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class, PropertyPanel.METER_FORMATTER, 
				CompiledLinearLoad::getSpreadBaseWidth, 
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getSpreadBaseWidth, RealLinearLoad::setSpreadBaseWidth, Resource.getLabel("modification_largeur_base_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("angle_diffusion"), Resource.getLabel("angle_diffusion_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}), Double.class, PropertyPanel.ANGLE_FORMATTER, 
				CompiledLinearLoad::getSpreadAngle, 
				(linearLoad, value) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealLinearLoad) linearLoad, (Double) value, RealLinearLoad::getSpreadAngle, RealLinearLoad::setSpreadAngle, Resource.getLabel("modification_angle_diffusion_surcharge_lineaire")).doo()
							);
					MainFrame.getMainFrame().updateAll();
				}, 
				linearLoad -> linearLoad instanceof RealLinearLoad, SMART_CELL_EDITOR));
	}
}
