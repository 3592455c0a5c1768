/*
 * Builds the anchor summary table by declaring each column as a DefaultSummaryWizardTableColumn.
 * Each column bundles a header label, a tooltip, a value class, a formatter, a value extractor, an
 * editor callback, an editable predicate and a cell editor. Rows are compiled anchors of the
 * project, fetched by index through the accessor and count supplier handed to the superclass.
 * Every editor wraps the change in an undoable edit, applies it, registers it with the main
 * frame's undo manager and then asks the main frame to refresh all views. Only rows that are
 * RealAnchor instances are accepted by the editable predicates.
 */
package evrilio.talren.gui.tablemodel;

import javax.swing.DefaultCellEditor;

import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.AnchorCalculationRule;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Project;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;
import evrilio.talren.gui.undo.StringEdit;

/**
 * Columns are added in display order: row number, name, position, grouted and free lengths,
 * spacing, inclination, spread width and angle, calculation rule, Qs origin, Rqs and Tr.
 */
public class AnchorSummaryTableModel extends SummaryTableModel<CompiledAnchor> {

	public AnchorSummaryTableModel(final Project project) {
		// The receiver of the get method reference is evaluated once, so rows are always read from
		// the sequence returned here; the count supplier, by contrast, asks the project again on
		// each call.
		super(project.getCompiledReinforcements(CompiledAnchor.class)::get,
				() -> project.getCompiledReinforcementCount(CompiledAnchor.class));

		// Row-number column: the anchor's position from indexOf2 on a fresh lookup of the
		// sequence, plus one, so the first anchor reads 1; it has no editor and its predicate
		// always returns false.
		this.addColumn(new DefaultSummaryWizardTableColumn<>("", null,
				// Class
				Integer.class,
				// Formatter
				null,
				// Extracteur
				i -> project.getCompiledReinforcements(CompiledAnchor.class).indexOf2(i) + 1,
				// Éditeur
				null,
				// Éditable?
				i -> false,
				// Éditeur de cellule
				null));

		// Name is read through Nameable::getName, so every compiled anchor shows its name even
		// when its row cannot be edited.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("nom"),
				// Tooltip
				Resource.getLabel("nom"),
				// Class
				String.class,
				// Formatter
				null,
				// Extracteur
				Nameable::getName,
				// Éditeur
				(a, v) -> {
					// The StringEdit is built and applied by doo() before addEdit runs, so the
					// undo manager receives an edit already carried out; the cast relies on the
					// predicate below, which admits only RealAnchor rows.
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new StringEdit<>((RealAnchor) a, (String) v, RealReinforcement::getName,
									RealReinforcement::setName, Resource.getLabel("modification_nom_tirant")).doo());
					// The refresh comes after the edit is recorded, so every view reads the
					// changed anchor.
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// The tooltip is resolved once here with the length unit of the project's unit system at
		// construction; changing units later leaves these tooltip strings as they were.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("x"),
				// Tooltip
				Resource.getLabel("x_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledAnchor::getPointX,
				// Éditeur
				(a, v) -> {
					// Same pattern as the name editor, using DoubleEdit with the point's getter
					// and setter; a value that is not a Double would throw ClassCastException at
					// the cast.
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getPointX,
									RealReinforcement::setPointX, Resource.getLabel("modification_x_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("y"),
				// Tooltip
				Resource.getLabel("y_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledAnchor::getPointY,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getPointY,
									RealReinforcement::setPointY, Resource.getLabel("modification_y_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// Grouted and free lengths go through RealAnchor's own accessors, while position, spacing,
		// angles and Tr use RealReinforcement accessors.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("longueur_scellee"),
				// Tooltip
				Resource.getLabel("longueur_scellee_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledAnchor::getGroutedLength,
				// Éditeur
				(a, v) -> {
					// The getter and setter pair lets the edit both read and write the grouted
					// length of this anchor.
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealAnchor::getGroutedLength,
									RealAnchor::setGroutedLength, Resource.getLabel("modification_longueur_scellee")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("longueur_libre"),
				// Tooltip
				Resource.getLabel("longueur_libre_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledAnchor::getUngroutedLength,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealAnchor::getUngroutedLength,
									RealAnchor::setUngroutedLength, Resource.getLabel("modification_longueur_libre")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// Spacing is extracted through CompiledReinforcement, the type the compiled anchor is read
		// as for the shared reinforcement fields.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("espacement_horizontal"),
				// Tooltip
				Resource.getLabel("espace_horizontale_clou_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledReinforcement::getHorizontalSpacing,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v,
									RealReinforcement::getHorizontalSpacing, RealReinforcement::setHorizontalSpacing,
									Resource.getLabel("modification_espace_horizontale_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// Angle columns use the two-decimal formatter and the angle unit in their tooltip, whereas
		// the length columns show three decimals.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("inclinaison_horizontal2"),
				// Tooltip
				Resource.getLabel("inclinaison_horizontal_tip", new String[] {"%s", project.getUnitSystem().getAngleUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_00,
				// Extracteur
				CompiledReinforcement::getAngle,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getAngle,
									RealReinforcement::setAngle, Resource.getLabel("modification_angle_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("largeur_base_diffusion"),
				// Tooltip
				Resource.getLabel("largeur_base_diffusion_tip", new String[] {"%s", project.getUnitSystem().getLengthUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledReinforcement::getSpreadBaseWidth,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getSpreadBaseWidth,
									RealReinforcement::setSpreadBaseWidth, Resource.getLabel("modification_largeur_base_diffusion_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("angle_diffusion"),
				// Tooltip
				Resource.getLabel("angle_diffusion_tip", new String[] {"%s", project.getUnitSystem().getAngleUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_00,
				// Extracteur
				CompiledReinforcement::getSpreadAngle,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getSpreadAngle,
									RealReinforcement::setSpreadAngle, Resource.getLabel("modification_angle_diffusion_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// Enum columns replace SMART_CELL_EDITOR with a combo box built by GUIFactory for the enum
		// class, so the value passed to the editor is an AnchorCalculationRule that EnumEdit
		// stores.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("regle_calcul2"),
				// Tooltip
				Resource.getLabel("regle_calcul_tirant_tip"),
				// Class
				AnchorCalculationRule.class,
				// Formatter
				null,
				// Extracteur
				CompiledAnchor::getCalculationRule,
				// Éditeur
				(a, v) -> {
					// EnumEdit follows the same apply-then-register order as the numeric edits.
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealAnchor) a, (AnchorCalculationRule) v, RealAnchor::getCalculationRule,
									RealAnchor::setCalculationRule, Resource.getLabel("modification_regle_calcul")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, new DefaultCellEditor(GUIFactory
						.createComboBox(AnchorCalculationRule.class))));

		// The Qs origin column works like the calculation rule column, with a combo box for
		// QsOrigin.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("qs_tirants_issus_de"),
				// Tooltip
				Resource.getLabel("qs_tirants_issus_de_tip"),
				// Class
				QsOrigin.class,
				// Formatter
				null,
				// Extracteur
				CompiledAnchor::getQsOrigin,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new EnumEdit<>((RealAnchor) a, (QsOrigin) v, RealAnchor::getQsOrigin, RealAnchor::setQsOrigin, Resource.getLabel("modification_qstirant_issue_de")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor,
				new DefaultCellEditor(GUIFactory.createComboBox(QsOrigin.class))
						));

		// Rqs is shown with three decimals and the force unit in its tooltip.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("rqs"),
				// Tooltip
				Resource.getLabel("rqs_tip", new String[] {"%s", project.getUnitSystem().getForceUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_000,
				// Extracteur
				CompiledAnchor::getRqs,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealAnchor::getRqs,
									RealAnchor::setRqs, Resource.getLabel("modification_rqs_tirant")).doo());
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));

		// Labeled ra but bound to Tr through getTr and setTr, with the force unit in its tooltip
		// and two decimals.
		addColumn(new DefaultSummaryWizardTableColumn<>(
				// Label
				Resource.getLabel("ra"),
				// Tooltip
				Resource.getLabel("tr_pas_unite_tip", new String[] {"%s", project.getUnitSystem().getForceUnitString()}),
				// Class
				Double.class,
				// Formatter
				GUIFactory.DECIMAL_FORMATTER_00,
				// Extracteur
				CompiledReinforcement::getTr,
				// Éditeur
				(a, v) -> {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealAnchor) a, (Double) v, RealReinforcement::getTr,
									RealReinforcement::setTr, Resource.getLabel("modification_tr_tirant")).doo());
					// As in every other editor, the refresh follows the recorded edit.
					MainFrame.getMainFrame().updateAll();
				},
				// Éditable?
				a -> a instanceof RealAnchor, SMART_CELL_EDITOR));
	}
}
