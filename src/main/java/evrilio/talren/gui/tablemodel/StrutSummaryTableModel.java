/*
 * Builds the struts summary table by declaring its columns instead of overriding per-index
 * getters. The parent SummaryTableModel receives a row getter and a row-count supplier. Each
 * column bundles its header, tooltip, value type, formatter, value getter, edit callback,
 * editability predicate and editor. Each edit callback wraps the change in an undoable edit
 * registered with the main frame's undo manager and then refreshes the whole GUI. Only RealStrut
 * rows pass the editability predicates, and the row-number column is never editable.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrut;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

/**
 * Table model for struts summary panel.
 */
public class StrutSummaryTableModel extends SummaryTableModel<CompiledStrut>
{
	public StrutSummaryTableModel(Project project)
	{
		// The row getter is a bound method reference, so its receiver list is fetched once, here.
		// The count supplier instead asks the project on every call, and rows are read by index
		// from the list obtained at construction.
		super(project.getCompiledReinforcements(CompiledStrut.class)::get,
				() -> project.getCompiledReinforcementCount(CompiledStrut.class));

		// The row number is the strut's indexOf2 result in the project's current compiled strut
		// list, plus one. It has no edit callback, and its predicate always returns false.
		addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, null, strut -> project.getCompiledReinforcements(CompiledStrut.class).indexOf2(strut) + 1, null, strut -> false, null));
		// The column order on screen is the order of these addColumn calls. Each column's
		// predicate admits only RealStrut rows, which matches the RealStrut cast in its edit
		// callback.
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("nom"), Resource.getLabel("nom"), String.class, null, Nameable::getName, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealStrut) clou, (String) object, RealReinforcement::getName, RealReinforcement::setName, Resource.getLabel("modification_nom_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		// Coordinates, spacing and spread base width use the three-decimal formatter; the angle
		// columns and the last column use two decimals. Tooltip unit strings are read from the
		// project here, at construction.
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("x"),
				Resource.getLabel("x_tip", new String[]{"%s" , project.getUnitSystem().getLengthUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getPointX, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getPointX, RealReinforcement::setPointX, Resource.getLabel("modification_x_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("y"),
				Resource.getLabel("y_tip" , new String[]{"%s" ,project.getUnitSystem().getLengthUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getPointY, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getPointY, RealReinforcement::setPointY, Resource.getLabel("modification_y_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("espacement_horizontal"),
				Resource.getLabel("espace_horizontale_clou_tip" , new String[]{"%s" ,project.getUnitSystem().getLengthUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getHorizontalSpacing, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getHorizontalSpacing, RealReinforcement::setHorizontalSpacing, Resource.getLabel("modification_espace_horizontal_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("inclinaison_horizontal2"),
				Resource.getLabel("inclinaison_horizontal_tip" , new String[]{"%s" ,project.getUnitSystem().getAngleUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getAngle, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getAngle, RealReinforcement::setAngle, Resource.getLabel("modification_angle_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("largeur_base_diffusion"),
				Resource.getLabel("largeur_base_diffusion_tip" , new String[]{"%s" ,project.getUnitSystem().getLengthUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getSpreadBaseWidth, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getSpreadBaseWidth, RealReinforcement::setSpreadBaseWidth, Resource.getLabel("modification_largeur_base_diffusion_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("angle_diffusion"),
				Resource.getLabel("angle_diffusion_tip" , new String[]{"%s" ,project.getUnitSystem().getAngleUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getSpreadAngle, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getSpreadAngle, RealReinforcement::setSpreadAngle, Resource.getLabel("modification_angle_diffusion_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
		// The column headed by the "ra" label reads and writes the reinforcement's tr value
		// through getTr and setTr.
		addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("ra"),
				Resource.getLabel("tr_pas_unite_tip" , new String[]{"%s" ,project.getUnitSystem().getForceUnitString()}) , Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getTr, (clou, object) -> {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrut) clou, (Double) object, RealReinforcement::getTr, RealReinforcement::setTr, Resource.getLabel("modification_tr_buton")).doo());
			MainFrame.getMainFrame().updateAll();
		}, nail -> nail instanceof RealStrut, SMART_CELL_EDITOR));
	}
}
