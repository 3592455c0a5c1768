/*
 * Builds a sixteen-column summary table over the project's compiled strips. The superclass
 * receives a row lookup and a row-count supplier. Each column combines a header, tooltip, value
 * class, formatter, getter on the compiled strip, setter, editability test and cell editor. Only
 * rows that are RealStrip instances pass the editability test. Every setter builds an undoable
 * edit, applies it with doo(), registers it with the main frame's undo manager and then calls
 * updateAll.
 */
package evrilio.talren.gui.tablemodel;

import javax.swing.DefaultCellEditor;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.WeightingType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;
import evrilio.talren.gui.undo.StringEdit;

@SuppressWarnings({"serial"})
public class StripSummaryTableModel extends SummaryTableModel<CompiledStrip> {

	public StripSummaryTableModel(Project project) {
		// The method reference binds to the sequence returned at construction, so row lookups
		// always use that sequence object, while the count lambda asks the project again on every
		// call.
		super(project.getCompiledReinforcements(CompiledStrip.class)::get, 
				() -> project.getCompiledReinforcementCount(CompiledStrip.class));
		
		// Row-number column: one more than what indexOf2 reports for the strip in a freshly
		// fetched sequence. It has no setter and its editability test always returns false.
		this.addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, 
				null, (reinf) -> project.getCompiledReinforcements(CompiledStrip.class).indexOf2(reinf) + 1,
				null, reinf -> false, null));
			
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("nom"),
				Resource.getLabel("nom"), String.class, null, 
				nameable -> nameable.getName(), (reinf, name) -> {
					// The cast to RealStrip relies on the instanceof check given as this column's
					// editability test; a strip of any other kind reaching this setter would throw
					// ClassCastException.
					MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealStrip) reinf, (String) name, 
							RealReinforcement::getName, RealReinforcement::setName, 
							Resource.getLabel("modification_nom_bande")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));
		
		// The tooltip label receives the literal "%s" as its first argument and the length unit
		// string as its second. Both are fixed when the model is built, so a later change of unit
		// system does not reach these tooltips until a new model is created.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("x"),
				Resource.getLabel("x_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), 
				Double.class,  GUIFactory.DECIMAL_FORMATTER_000, 
				compiledReinf -> compiledReinf.getPointX(), (reinf, point) -> {
					// x and y, like spacing, angle, spread width, spread angle and Tr, use the
					// getter and setter declared on RealReinforcement. Length, width, backfill
					// weight, weighting type, calculation mode and the mu values go through
					// RealStrip.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) point, 
							RealReinforcement::getPointX, RealReinforcement::setPointX, 
							Resource.getLabel("modification_x_bande")).doo());
					// updateAll runs only after the edit has been applied and registered, so the
					// refresh sees the new value.
					MainFrame.getMainFrame().updateAll();
				},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("y"),
				Resource.getLabel("y_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_000, 
				compiledReinf -> compiledReinf.getPointY(), (reinf, point) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) point, 
							RealReinforcement::getPointY, RealReinforcement::setPointY, 
							Resource.getLabel("modification_y_bande")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		// Lengths use three decimals. Angles, Tr and the mu values use two, and the backfill
		// weight uses one.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("longueur_bande"),
				Resource.getLabel("longueur_bande_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledStrip::getLength, (reinf, length) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) length, 
							RealStrip::getLength, RealStrip::setLength, 
							Resource.getLabel("modification_longueur_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("largeur_bande"),
				Resource.getLabel("largeur_bande_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledStrip::getWidth, (reinf, width) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) width, 
							RealStrip::getWidth, RealStrip::setWidth, 
							Resource.getLabel("modification_largeur_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("espacement_horizontal"), 
				Resource.getLabel("espace_horizontale_clou_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getHorizontalSpacing, (reinf, width) -> {
					// The parameter is named width but carries the new horizontal spacing.
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) width, 
							RealReinforcement::getHorizontalSpacing, RealReinforcement::setHorizontalSpacing, 
							Resource.getLabel("modification_espace_horizontal_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		// Angle tooltips take the project's angle unit string instead of the length unit string.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("inclinaison_horizontal2"),
				Resource.getLabel("inclinaison_horizontal_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getAngle, (reinf, angle) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) angle, 
							RealReinforcement::getAngle, RealReinforcement::setAngle, 
							Resource.getLabel("modification_angle_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("largeur_base_diffusion"),
				Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_000, CompiledReinforcement::getSpreadBaseWidth, (reinf, width) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) width, 
							RealReinforcement::getSpreadBaseWidth, RealReinforcement::setSpreadBaseWidth, 
							Resource.getLabel("modification_largeur_base_diffusion_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("angle_diffusion"),
				Resource.getLabel("angle_diffusion_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getSpreadAngle, (reinf, angle) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) angle, 
							RealReinforcement::getSpreadAngle, RealReinforcement::setSpreadAngle, 
							Resource.getLabel("modification_angle_diffusion_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));
		
		// The tooltip for this column carries the project's force unit string.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("ra"),
				Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getForceUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledReinforcement::getTr, (reinf, tr) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) tr, 
							RealReinforcement::getTr, RealReinforcement::setTr, 
							Resource.getLabel("modification_tr_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		// The tooltip for this column carries the project's volumic-weight unit string.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("poids_volumique_remblai"),
				Resource.getLabel("poids_volumique_remblai_unite_tip", new String[]{"%s", project.getUnitSystem().getVolumicWeightUnitString()}),
				Double.class, GUIFactory.DECIMAL_FORMATTER_0, CompiledStrip::getBackfillVolumicWeight, (reinf, weight) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) weight, 
							RealStrip::getBackfillVolumicWeight, RealStrip::setBackfillVolumicWeight, 
							Resource.getLabel("modification_poids_volumique_remblai")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));

		// No formatter is given; edits come through a DefaultCellEditor wrapping a combo box
		// created for WeightingType, and the setter casts the chosen value to WeightingType.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("type_ponderation"),
				Resource.getLabel("type_ponderation_tip"), WeightingType.class, null, CompiledStrip::getWeightingType, (reinf, type) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>((RealStrip) reinf, (WeightingType) type, 
							RealStrip::getWeightingType, RealStrip::setWeightingType, 
							Resource.getLabel("modification_type_poids_volumique")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				new DefaultCellEditor(GUIFactory.createComboBox(WeightingType.class))));

		// Same pattern as the weighting column, with a combo box created for CalculationMode and a
		// matching cast in the setter.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("calcul_traction2"), 
				Resource.getLabel("calcul_traction_tip"), CalculationMode.class, null, CompiledStrip::getCalculationMode, (reinf, mode) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>((RealStrip) reinf, (CalculationMode) mode, 
							RealStrip::getCalculationMode, RealStrip::setCalculationMode, 
							Resource.getLabel("modification_calcul_traction_bande")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				new DefaultCellEditor(GUIFactory.createComboBox(CalculationMode.class))));
		
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("mu0"), 
				Resource.getLabel("mu0_tip"), Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledStrip::getMu0, (reinf, mu) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) mu, 
							RealStrip::getMu0, RealStrip::setMu0, 
							Resource.getLabel("modification_mu0")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));
		
		// Last of the sixteen columns; like the others after the row number, it is editable only
		// for RealStrip rows.
		this.addColumn(new DefaultSummaryWizardTableColumn<>(Resource.getLabel("mu1"), 
				Resource.getLabel("mu1_tip"), Double.class, GUIFactory.DECIMAL_FORMATTER_00, CompiledStrip::getMu1, (reinf, mu) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealStrip) reinf, (Double) mu, 
							RealStrip::getMu1, RealStrip::setMu1, 
							Resource.getLabel("modification_mu0")).doo());
					MainFrame.getMainFrame().updateAll();},
				reinf -> reinf instanceof RealStrip, 
				SMART_CELL_EDITOR));
	}
}
