/*
 * Builds the nail summary table: one row per compiled nail of a project and one column per nail
 * property. Each column is built from a header label, a tooltip, a value class, an optional number
 * formatter, a getter, a setter, an editability predicate and a cell editor. Editing is limited to
 * rows that are RealNail instances. Every setter wraps the change in an undoable edit, hands it to
 * the main frame's undo manager and then calls updateAll. Many columns depend on another value of
 * the same row: a flag or the nail's calculation rule decides whether a cell shows its value and
 * can be edited, or shows "-" and is locked.
 */
package evrilio.talren.gui.tablemodel;

import static evrilio.common.GUIFactory.DECIMAL_FORMATTER_0;
import static evrilio.common.GUIFactory.DECIMAL_FORMATTER_00;
import static evrilio.common.GUIFactory.DECIMAL_FORMATTER_000;
import static evrilio.common.GUIFactory.SCIENTIFIC_FORMATTER_00E00;
import static evrilio.common.GUIFactory.createComboBox;
import static evrilio.common.Resource.getLabel;
import static evrilio.talren.gui.MainFrame.getMainFrame;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import evrilio.common.GUIFactory.PJComboBox;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailMaterial;
import evrilio.talren.business.Project;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;
import evrilio.talren.gui.undo.StringEdit;

public class NailSummaryTableModel extends SummaryTableModel<CompiledNail> {
	public NailSummaryTableModel(Project project) {
		// The method reference binds the sequence object that the project returns while this
		// constructor runs, whereas the count lambda asks the project again on every call.
		super(project.getCompiledReinforcements(CompiledNail.class)::get,
				() -> project.getCompiledReinforcementCount(CompiledNail.class));

		// Row-number column: the nail's position from indexOf2 plus one, so the first nail shows
		// 1. It has no setter, and its predicate is false for every row, so it is never edited.
		addColumn(new DefaultSummaryWizardTableColumn<>("", null, Integer.class, null,
				nail -> project.getCompiledReinforcements(CompiledNail.class).indexOf2(nail) + 1, null, nail -> false,
				null));

		// Name column, the pattern every editable column below follows. The setter casts the row
		// to RealNail, which matches the predicate that admits only RealNail rows.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("nom"), getLabel("nom"), String.class, null,
				CompiledNail::getName, (nail, value) -> {
					// doo() runs on the new edit before addEdit receives its result, and updateAll
					// is called only after the edit has been registered.
					getMainFrame().getUndoManager()
							.addEdit(new StringEdit<>((RealNail) nail, (String) value, RealNail::getName,
									RealNail::setName, getLabel("modification_nom_clous")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		// Tooltips pass a literal "%s" followed by the unit string of the project's unit system.
		// The unit is read once, when this model is built, not each time a tooltip is shown.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("x"),
				getLabel("x_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class,
				DECIMAL_FORMATTER_000, CompiledNail::getPointX, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getPointX,
									RealNail::setPointX, getLabel("modification_x_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("y"),
				getLabel("y_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class,
				DECIMAL_FORMATTER_000, CompiledNail::getPointY, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getPointY,
									RealNail::setPointY, getLabel("modification_y_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("longueur"),
				getLabel("longueur_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class,
				DECIMAL_FORMATTER_000, CompiledNail::getLength, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getLength,
									RealNail::setLength, getLabel("modification_longueur_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("espacement_horizontal"),
				getLabel("espace_horizontale_clou_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, DECIMAL_FORMATTER_000, CompiledNail::getHorizontalSpacing, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value,
									RealNail::getHorizontalSpacing, RealNail::setHorizontalSpacing,
									getLabel("modification_espace_horizontal_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		// Angle columns take the project's angle unit and a two-decimal formatter, where the
		// length columns use three decimals.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("inclinaison_horizontal2"),
				getLabel("inclinaison_horizontal_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}),
				Double.class, DECIMAL_FORMATTER_00, CompiledNail::getAngle, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getAngle,
									RealNail::setAngle, getLabel("modification_angle_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("largeur_base_diffusion"),
				getLabel("largeur_base_diffusion_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, DECIMAL_FORMATTER_000, CompiledNail::getSpreadBaseWidth, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getSpreadBaseWidth,
									RealNail::setSpreadBaseWidth, getLabel("modification_largeur_base_diffusion_clou"))
											.doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("angle_diffusion"),
				getLabel("angle_diffusion_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}), Double.class,
				DECIMAL_FORMATTER_00, CompiledNail::getSpreadAngle, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getSpreadAngle,
									RealNail::setSpreadAngle, getLabel("modification_angle_diffusion_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		// Flag column whose cells hold the localized "oui" or "non" label as a String. The
		// BOOLEAN_EDITOR passes a String to the setter, and BooleanEdit receives it together with
		// the nail's boolean getter and setter. This flag decides which of the next three columns
		// are live.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("valeur_tr_donnee_pas_unite"),
				getLabel("valeur_tr_donnee_pas_unite_tip"), String.class, null,
				nail -> nail.isTrPrecalculated() ? getLabel("oui") : getLabel("non"), (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new BooleanEdit<>((RealNail) nail, (String) value,
									RealNail::isTrPrecalculated, RealNail::setTrPrecalculated,
									getLabel("modification_valeur_tr_donnee_checkbox")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, BOOLEAN_EDITOR));

		// Shown and editable only when Tr is precalculated; otherwise the getter returns "-" and
		// the predicate locks the cell. In any one row, either this column or the bar diameter and
		// elastic limit columns are live, never both.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("ra"),
				getLabel("tr_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getForceUnitString()}), Double.class,
				DECIMAL_FORMATTER_00, nail -> nail.isTrPrecalculated() ? nail.getTr() : "-", (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getTr,
									RealNail::setTr, getLabel("modification_tr_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.isTrPrecalculated(), SMART_CELL_EDITOR));

		// Reverse of the Tr condition: the bar diameter is live only when Tr is not precalculated.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("theta_barre"),
				getLabel("theta_barre_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}), Double.class,
				DECIMAL_FORMATTER_000,
				nail -> !nail.isTrPrecalculated() ? nail.getBarDiameter() : "-", (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getBarDiameter,
									RealNail::setBarDiameter, getLabel("modification_diametre_barre")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && !nail.isTrPrecalculated(), SMART_CELL_EDITOR));

		// The elastic limit is shown in scientific notation, unlike the fixed-decimal columns, and
		// follows the same condition as the bar diameter.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("sigma_a"),
				getLabel("sigma_e_tip", new String[]{"%s", project.getUnitSystem().getPressureUnitString()}), Double.class,
				SCIENTIFIC_FORMATTER_00E00,
				nail -> !nail.isTrPrecalculated() ? nail.getElasticalLimit() : "-", (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getElasticalLimit,
									RealNail::setElasticalLimit, getLabel("modification_limite_elastique")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && !nail.isTrPrecalculated(), SMART_CELL_EDITOR));

		// The Qs origin is edited through a combo box built over QsOrigin and is open on every
		// RealNail row.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("qs_clous_issus_de"),
				getLabel("qs_clous_issus_de_tip"), QsOrigin.class, null, CompiledNail::getQsOrigin,
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealNail) nail, (QsOrigin) value, RealNail::getQsOrigin,
									RealNail::setQsOrigin, getLabel("modification_qsclous_issue_de")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, new DefaultCellEditor(createComboBox(QsOrigin.class))));

		// When this flag reads "non", the Rsc column below is shown and editable. When it reads
		// "oui", Rsc shows "-" and is locked.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("rsc_calculee_a_partir_qs_pas_unite"),
				getLabel("rsc_calculee_a_partir_qs_pas_unite_tip"), String.class, null, nail -> nail.isRscCalculatedWithQs() ? getLabel("oui") : getLabel("non"), (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new BooleanEdit<>((RealNail) nail, (String) value,
									RealNail::isRscCalculatedWithQs, RealNail::setRscCalculatedWithQs,
									getLabel("modification_rsc_calculee_a_partir_qs")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, BOOLEAN_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("rsc"),
				getLabel("rsc_tip", new String[]{"%s", project.getUnitSystem().getForcePerLinearLengthUnitString()}), Double.class,
				DECIMAL_FORMATTER_0,
				nail -> !nail.isRscCalculatedWithQs() ? nail.getRsc() : "-", (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getRsc,
									RealNail::setRsc, getLabel("modification_rsc")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && !nail.isRscCalculatedWithQs(), SMART_CELL_EDITOR));

		// The equivalent radius is editable on every RealNail row, whatever the two flags above
		// say.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("rayon_equivalent_pas_unite"),
				getLabel("rayon_equivalent_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getLengthUnitString()}),
				Double.class, DECIMAL_FORMATTER_000, CompiledNail::getEquivalentRadius, (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value,
									RealNail::getEquivalentRadius, RealNail::setEquivalentRadius,
									getLabel("modification_rayon_equivalent")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, SMART_CELL_EDITOR));

		// The rule combo box gets a renderer that prints toShortString(), the same text the rule
		// column's getter returns, so the open list and the closed cell show the same short form.
		PJComboBox<NailCalculationRule> comboBox = createComboBox(NailCalculationRule.class);
		comboBox.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

				label.setText(((NailCalculationRule) value).toShortString());

				return label;
			}
		});

		// The rule chosen here decides which later columns are live. isShearImposed gates the
		// variable-shear flag and Rcis. isTensileCalculated gates the tensile mode.
		// isShearCalculated gates the plasticization moment, EI and the shear mode. Equality with
		// TCAL_CCAL gates the critical angle. isShearCalculatedWithWizard gates the material.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("regle_calcul2"),
				getLabel("regle_calcul_tip"), NailCalculationRule.class, null,
				nail -> nail.getCalculationRule().toShortString(), (nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealNail) nail, (NailCalculationRule) value,
									RealNail::getCalculationRule, RealNail::setCalculationRule,
									getLabel("modification_regle_calcul_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail, new DefaultCellEditor(comboBox)));

		// This cell has three states: "-" when the rule does not impose shear, otherwise "oui" or
		// "non". Only the last two can be edited.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("cisaillement_variable3"),
				getLabel("cisaillement_variable_pas_unite_tip"), String.class, null,
				nail -> nail.getCalculationRule().isShearImposed()
						? (nail.isVariableShear() ? getLabel("oui") : getLabel("non"))
						: "-", (nail, value) -> {
							getMainFrame().getUndoManager()
									.addEdit(new BooleanEdit<>((RealNail) nail, (String) value,
											RealNail::isVariableShear, RealNail::setVariableShear,
											getLabel("modification_cisaillement_variable_checkbox")).doo());
							getMainFrame().updateAll();
						}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearImposed(),
				BOOLEAN_EDITOR));

		// Both conditions are needed. For example, with shear imposed and variable shear at "non",
		// the imposed shear is shown and editable. Switching variable shear to "oui" turns this
		// cell into "-" and locks it.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("rcis"),
				getLabel("rcis_tip", new String[]{"%s", project.getUnitSystem().getForceUnitString()}), Double.class,
				DECIMAL_FORMATTER_0,
				nail -> nail.getCalculationRule().isShearImposed() && !nail.isVariableShear() ? nail.getImposedShear()
						: "-", (nail, value) -> {
							getMainFrame().getUndoManager()
									.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value, RealNail::getImposedShear,
											RealNail::setImposedShear, getLabel("modification_rcis")).doo());
							getMainFrame().updateAll();
						}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearImposed()
								&& !nail.isVariableShear(),
				SMART_CELL_EDITOR));

		// The tensile and shear mode columns each call createComboBox for CalculationMode on their
		// own, rather than sharing one editor.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("calcul_traction2"),
				getLabel("calcul_traction_tip"), CalculationMode.class, null,
				nail -> nail.getCalculationRule().isTensileCalculated() ? nail.getTensileCalculationMode() : "-",
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealNail) nail, (CalculationMode) value,
									RealNail::getTensileCalculationMode, RealNail::setTensileCalculationMode,
									getLabel("modification_calcul_traction")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule().isTensileCalculated(),
				new DefaultCellEditor(createComboBox(CalculationMode.class))));

		// The plasticization moment, EI and shear mode share the isShearCalculated condition, so
		// they show and lock together.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("moment_plastification_pas_unite"),
				getLabel("moment_plastification_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getMomentUnitString()}),
				Double.class, DECIMAL_FORMATTER_00,
				nail -> nail.getCalculationRule().isShearCalculated() ? nail.getPlasticizationMoment() : "-",
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value,
									RealNail::getPlasticizationMoment, RealNail::setPlasticizationMoment,
									getLabel("modification_moment_plastification")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearCalculated(),
				SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("ei_pas_unite"),
				getLabel("ei_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getStiffnessUnitString()}), Double.class,
				DECIMAL_FORMATTER_00,
				nail -> nail.getCalculationRule().isShearCalculated() ? nail.getEi() : "-", (nail, value) -> {
					getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail) nail, (Double) value,
							RealNail::getEi, RealNail::setEi, getLabel("modification_ei")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearCalculated(), SMART_CELL_EDITOR));

		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("cisaillement2"),
				getLabel("cisaillement_tip"), CalculationMode.class, null,
				nail -> nail.getCalculationRule().isShearCalculated() ? nail.getShearCalculationMode() : "-",
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealNail) nail, (CalculationMode) value,
									RealNail::getShearCalculationMode, RealNail::setShearCalculationMode,
									getLabel("modification_calcul_cisaillement")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearCalculated(),
				new DefaultCellEditor(createComboBox(CalculationMode.class))));

		// The rule is compared with a single constant rather than through a rule property. Any
		// other rule shows "-" here, even one for which isShearCalculated is true.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("angle_critique_pas_unite"),
				getLabel("angle_critique_pas_unite_tip", new String[]{"%s", project.getUnitSystem().getAngleUnitString()}),
				Double.class, DECIMAL_FORMATTER_00,
				nail -> nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL ? nail.getCriticalAngle() : "-",
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new DoubleEdit<>((RealNail) nail, (Double) value,
									RealNail::getCriticalAngle, RealNail::setCriticalAngle,
									getLabel("modification_angle_critique")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule() == NailCalculationRule.TCAL_CCAL,
				SMART_CELL_EDITOR));

		// The material depends on isShearCalculatedWithWizard, a separate check from the
		// isShearCalculated used by the columns above.
		addColumn(new DefaultSummaryWizardTableColumn<>(getLabel("materiau_clou2"),
				getLabel("materiau_clou_tip"), NailMaterial.class, null,
				nail -> nail.getCalculationRule().isShearCalculatedWithWizard() ? nail.getMaterial() : "-",
				(nail, value) -> {
					getMainFrame().getUndoManager()
							.addEdit(new EnumEdit<>((RealNail) nail, (NailMaterial) value,
									RealNail::getMaterial, RealNail::setMaterial,
									getLabel("modification_materiau_clou")).doo());
					getMainFrame().updateAll();
				}, nail -> nail instanceof RealNail && nail.getCalculationRule().isShearCalculatedWithWizard(),
				new DefaultCellEditor(createComboBox(NailMaterial.class))));
	}
}
