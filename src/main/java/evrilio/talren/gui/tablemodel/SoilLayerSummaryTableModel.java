/*
 * Builds the column set of an editable table that lists a project's soil layers, one row per
 * layer. Each column pairs a header and tooltip from Resource labels with a value type, a
 * formatter, a getter, a setter, an editability test and a cell editor. Getters and editability
 * tests are evaluated against the layer's current state, so many cells show "-" and lock when
 * another setting makes the property irrelevant. Setters route changes through an undoable edit
 * registered on the main frame's undo manager, followed by a full refresh.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;

import javax.swing.DefaultCellEditor;

import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.Project;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.control.NailsPassingThroughResult;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;
import evrilio.talren.gui.undo.SoilLayerColorModificationEdit;
import evrilio.talren.gui.undo.StringEdit;

/**
 * Rows are SoilLayer objects; all behaviour lives in the column definitions added by the
 * constructor, and the order of the addColumn calls fixes the column order seen by the table.
 */
public class SoilLayerSummaryTableModel extends SummaryTableModel<SoilLayer>
{
	/**
	 * Expects a non-null project; its unit system and paint mode are read here to fix header
	 * tooltips, formatters and the colour column's class, while getters re-read the layer and the
	 * paint mode on each call.
	 */
	public SoilLayerSummaryTableModel(Project project)
	{
		// The receiver of the row accessor is evaluated once here, so rows are read from the list
		// object returned at construction, while the row count is asked of the project on every
		// call.
		super(project.getSoilLayers()::get, project::getSoilLayerCount);
		
		// Row number column: the position found by indexOf2 plus one, so the first layer shows 1;
		// it has no setter and its editability test always returns false.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Integer>("", null, Integer.class, null, soilLayer -> project.getSoilLayers().indexOf2(soilLayer) + 1, null, soilLayer -> false, null));
		
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, String>
		(
			Resource.getLabel("nom"), Resource.getLabel("nom"), String.class, null,
			Nameable::getName,
			(soilLayer, value) ->
			{
				// Pattern used by every setter below: the edit gets the layer, the new value and
				// the getter/setter pair, doo() is called on it, what doo() returns is added to
				// the main frame's undo manager, and updateAll is then called.
				MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<SoilLayer>(soilLayer, value, SoilLayer::getName, SoilLayer::setName, Resource.getLabel("modification_nom_couche_sol")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			SMART_CELL_EDITOR
		));
		
		// The column class is chosen once from the paint mode at construction (Pattern in PATTERNS
		// mode, otherwise Color), while the getter checks the mode on each call: the layer colour
		// in COLORS mode, its pattern in PATTERNS mode, and white for any other mode.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Object>
		(
			Resource.getLabel("couleur"), Resource.getLabel("couleur"), project.getPaintMode() == PaintMode.PATTERNS ? Pattern.class : Color.class, null,
			soilLayer -> project.getPaintMode() == PaintMode.COLORS ? soilLayer.getColor() : project.getPaintMode() == PaintMode.PATTERNS ? soilLayer.getPattern() : Color.WHITE,
			(soilLayer, value) ->
			{
				// Writes only in COLORS mode, matching the editability test; in PATTERNS mode the
				// cell shows the pattern but a value passed here is not applied.
				if (project.getPaintMode() == PaintMode.COLORS)
				{
					MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerColorModificationEdit(soilLayer, (Color) value).doo());
					MainFrame.getMainFrame().updateAll();
				}
			},
			soilLayer -> project.getPaintMode() == PaintMode.COLORS,
			COLOR_EDITOR
		));
		
		// The tooltip embeds the volumic-weight unit string of the project's unit system through
		// the %s placeholder, and the formatter also depends on the project; the other
		// unit-bearing columns below follow the same form.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("gamma"), Resource.getLabel("gamma_tip", "%s", project.getUnitSystem().getVolumicWeightUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			ReadOnlySoilLayer::getVolumicWeight,
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getVolumicWeight, SoilLayer::setVolumicWeight, Resource.getLabel("modification_poids_volumique_couche")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			SMART_CELL_EDITOR
		));
		
		// Shown as the localised yes or no label rather than a Boolean; the value from
		// BOOLEAN_EDITOR is handed to BooleanEdit. The anisotropy, specific weighting and flow
		// columns have the same form.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, String>
		(
			Resource.getLabel("action_favorable"), Resource.getLabel("action_favorable"), String.class, null,
			soilLayer -> soilLayer.isFavorableAction() ? Resource.getLabel("oui") : Resource.getLabel("non"),
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::isFavorableAction, SoilLayer::setFavorableAction, Resource.getLabel("modification_action_favorable_checkbox")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			BOOLEAN_EDITOR
		));
		
		// When the layer is anisotropic the getter returns the string "-" instead of the cohesion
		// and the same test locks the cell; the cohesion variation column uses the identical rule.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("c"), Resource.getLabel("c_tip", "%s", project.getUnitSystem().getPressureUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			soilLayer -> !soilLayer.isAnisotropy() ? soilLayer.getCohesion() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getCohesion, SoilLayer::setCohesion, Resource.getLabel("modification_cohesion_couche")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> !soilLayer.isAnisotropy(),
			SMART_CELL_EDITOR
		));
		
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("delta_c"), Resource.getLabel("delta_c_tip", "%s", project.getUnitSystem().getPressurePerLengthUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			soilLayer -> !soilLayer.isAnisotropy() ? soilLayer.getCohesionVariation() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getCohesionVariation, SoilLayer::setCohesionVariation, Resource.getLabel("modification_cohesion_variation")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> !soilLayer.isAnisotropy(),
			SMART_CELL_EDITOR
		));
		
		// Enum columns are edited with a combo box that GUIFactory creates for the enum class and
		// are recorded with EnumEdit.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, CohesionType>
		(
			Resource.getLabel("cohesion"), Resource.getLabel("cohesion_tip"), CohesionType.class, null,
			ReadOnlySoilLayer::getCohesionType,
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<SoilLayer, CohesionType>(soilLayer, value, ReadOnlySoilLayer::getCohesionType, SoilLayer::setCohesionType, Resource.getLabel("modification_cohesion_type")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			new DefaultCellEditor(GUIFactory.createComboBox(CohesionType.class))
		));
		
		// Toggling this flag changes what the two cohesion columns above show and whether they can
		// be edited, since their getters and tests read isAnisotropy.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, String>
		(
			Resource.getLabel("anisotropie"), Resource.getLabel("anisotropie"), String.class, null,
			soilLayer -> soilLayer.isAnisotropy() ? Resource.getLabel("oui") : Resource.getLabel("non"),
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::isAnisotropy, SoilLayer::setAnisotropy, Resource.getLabel("modification_anisotropie_checkbox")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			BOOLEAN_EDITOR
		));
		
		// The friction angle applies only to a LINEAR intrinsic curve; any other curve type shows
		// "-" and locks the cell. It uses the angle formatter instead of the unit-dependent one.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("phi"), Resource.getLabel("phi_tip", "%s", project.getUnitSystem().getAngleUnitString()), Double.class, PropertyPanel.ANGLE_FORMATTER,
			soilLayer -> soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.LINEAR ? soilLayer.getFrictionAngle() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getFrictionAngle, SoilLayer::setFrictionAngle, Resource.getLabel("modification_angle_frottement")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.getIntrinsicCurveType() == IntrinsicCurveType.LINEAR,
			SMART_CELL_EDITOR
		));
		
		// Changing the curve type here switches the friction angle column between its value and
		// "-".
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, IntrinsicCurveType>
		(
			Resource.getLabel("courbe_intrinseque"), Resource.getLabel("courbe_intrinseque"), IntrinsicCurveType.class, null,
			ReadOnlySoilLayer::getIntrinsicCurveType,
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<SoilLayer, IntrinsicCurveType>(soilLayer, value, ReadOnlySoilLayer::getIntrinsicCurveType, SoilLayer::setIntrinsicCurveType, Resource.getLabel("modification_courbe_intrinseque")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			new DefaultCellEditor(GUIFactory.createComboBox(IntrinsicCurveType.class))
		));
		
		// The nail analysis runs afresh in both the getter and the editability test on every call;
		// a layer crossed by no nail shows "-" and cannot be edited.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("qsclous"), Resource.getLabel("qsclous_tip", "%s", project.getUnitSystem().getPressureUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			soilLayer -> AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer).hasNailsPassingThrough() ? soilLayer.getQs() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getQs, SoilLayer::setQs, Resource.getLabel("modification_qsclous")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer).hasNailsPassingThrough(),
			SMART_CELL_EDITOR
		));
		
		// Stricter than the qs column: at least one nail passing through must have a calculation
		// rule whose isShearCalculated is true. Example: a layer crossed by two nails, only one
		// with shear calculated, shows and edits its limit pressure; with no such nail it shows
		// "-".
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("pression_limite_pas_unite"), Resource.getLabel("pression_limite_pas_unite_tip", "%s", project.getUnitSystem().getPressureUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			soilLayer -> {NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer); return result.hasNailsPassingThrough() && result.getNailsPassingThrough().stream().map(CompiledNail::getCalculationRule).anyMatch(NailCalculationRule::isShearCalculated) ? soilLayer.getLimitPressure() : "-";},
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getLimitPressure, SoilLayer::setLimitPressure, Resource.getLabel("modification_pression_limite")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> {NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer); return result.hasNailsPassingThrough() && result.getNailsPassingThrough().stream().map(CompiledNail::getCalculationRule).anyMatch(NailCalculationRule::isShearCalculated);},
			SMART_CELL_EDITOR
		));
		
		// Same shear condition as the limit pressure column, computed again in both the getter and
		// the test.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("ksb"), Resource.getLabel("ksb_tip", "%s", project.getUnitSystem().getPressureUnitString()), Double.class, PropertyPanelUtils.getSystemUnitDependantFormatter(project),
			soilLayer -> {NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer); return result.hasNailsPassingThrough() && result.getNailsPassingThrough().stream().map(CompiledNail::getCalculationRule).anyMatch(NailCalculationRule::isShearCalculated) ? soilLayer.getHorizontalModulus() : "-";},
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getHorizontalModulus, SoilLayer::setHorizontalModulus, Resource.getLabel("modification_module_horizontal")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> {NailsPassingThroughResult result = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer); return result.hasNailsPassingThrough() && result.getNailsPassingThrough().stream().map(CompiledNail::getCalculationRule).anyMatch(NailCalculationRule::isShearCalculated);},
			SMART_CELL_EDITOR
		));
		
		// This flag decides whether the three partial factor columns that follow show values or
		// "-".
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, String>
		(
			Resource.getLabel("ponderation_specifique"), Resource.getLabel("ponderation_specifique"), String.class, null,
			soilLayer -> soilLayer.isSpecificWeights() ? Resource.getLabel("oui") : Resource.getLabel("non"),
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::isSpecificWeights, SoilLayer::setSpecificWeights, Resource.getLabel("modification_ponderation_specifique_checkbox")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			BOOLEAN_EDITOR
		));
		
		// Partial factors use a fixed two-decimal formatter, not a unit-dependent one, and are
		// shown and editable only when specific weighting is on.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("gamma_gamma"), Resource.getLabel("gamma_gamma"), Double.class, GUIFactory.DECIMAL_FORMATTER_00,
			soilLayer -> soilLayer.isSpecificWeights() ? soilLayer.getGammaGamma() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getGammaGamma, SoilLayer::setGammaGamma, Resource.getLabel("modification_gamma_gamma")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.isSpecificWeights(),
			SMART_CELL_EDITOR
		));
		
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("gamma_c"), Resource.getLabel("gamma_c"), Double.class, GUIFactory.DECIMAL_FORMATTER_00,
			soilLayer -> soilLayer.isSpecificWeights() ? soilLayer.getGammaC() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getGammaC, SoilLayer::setGammaC, Resource.getLabel("modification_gamma_c")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.isSpecificWeights(),
			SMART_CELL_EDITOR
		));
		
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("gamma_tanphi"), Resource.getLabel("gamma_tanphi"), Double.class, GUIFactory.DECIMAL_FORMATTER_00,
			soilLayer -> soilLayer.isSpecificWeights() ? soilLayer.getGammaTanPhi() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getGammaTanPhi, SoilLayer::setGammaTanPhi, Resource.getLabel("modification_gamma_tanphi")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.isSpecificWeights(),
			SMART_CELL_EDITOR
		));
		
		// When this flag is off, both permeability columns show "-" and are locked.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, String>
		(
			Resource.getLabel("ecoulement_dans_sol"), Resource.getLabel("autoriser_ecoulement"), String.class, null,
			soilLayer -> soilLayer.isPermeabilityDefined() ? Resource.getLabel("oui") : Resource.getLabel("non"),
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::isPermeabilityDefined, SoilLayer::setPermeabilityDefined, Resource.getLabel("modification_permeabilite_x")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> true,
			BOOLEAN_EDITOR
		));
		
		// Permeabilities use a scientific-notation formatter and are editable only while
		// permeability is defined.
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("permeabilite_x_court"), Resource.getLabel("permeabilite_x_tip"), Double.class, GUIFactory.SCIENTIFIC_FORMATTER_00E00,
			soilLayer -> soilLayer.isPermeabilityDefined() ? soilLayer.getXPermeability() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getXPermeability, SoilLayer::setXPermeability, Resource.getLabel("modification_permeabilite_x")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.isPermeabilityDefined(),
			SMART_CELL_EDITOR
		));
		
		addColumn(new DefaultSummaryWizardTableColumn<SoilLayer, Double>
		(
			Resource.getLabel("permeabilite_y_court"), Resource.getLabel("permeabilite_y_tip"), Double.class, GUIFactory.SCIENTIFIC_FORMATTER_00E00,
			soilLayer -> soilLayer.isPermeabilityDefined() ? soilLayer.getYPermeability() : "-",
			(soilLayer, value) ->
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, value, ReadOnlySoilLayer::getYPermeability, SoilLayer::setYPermeability, Resource.getLabel("modification_permeabilite_y")).doo());
				MainFrame.getMainFrame().updateAll();
			},
			soilLayer -> soilLayer.isPermeabilityDefined(),
			SMART_CELL_EDITOR
		));
	}
}
