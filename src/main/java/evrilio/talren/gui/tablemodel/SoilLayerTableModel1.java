/*
 * Shows each soil layer of the current project as one table row with 13 columns: row number, name,
 * colour or pattern, seven soil parameters and three yes/no flags. Every call reads the project
 * again through ProjectUtils.getProject(), so the model keeps no row data of its own, only headers
 * and tooltips. getValueAt returns "-" for a parameter that does not apply to a layer, and
 * isCellEditable uses that marker to lock the cell. setValueAt checks the same conditions again,
 * wraps each change in an undoable edit that is applied by doo() and then registered with the main
 * frame's undo manager, and finally refreshes the frame.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.control.AbstractSoilLayerNailParameterWarning;
import evrilio.talren.business.control.NailsPassingThroughResult;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.SoilLayerColorModificationEdit;
import evrilio.talren.gui.undo.StringEdit;

public class SoilLayerTableModel1 extends PassiveDirectTableModel {
	/**
	 * The index order here is the column contract used by getColumnClass, getValueAt and
	 * setValueAt, while getFormatterFor matches columns by this header text instead; column 0, the
	 * row number, has an empty header.
	 */
	private final String columnNames[] = {"", Resource.getLabel("nom"), Resource.getLabel("couleur"), Resource.getLabel("gamma"), Resource.getLabel("phi"), Resource.getLabel("c"), Resource.getLabel("delta_c"), Resource.getLabel("qsclous"), Resource.getLabel("pression_limite_pas_unite"), Resource.getLabel("ksb"), Resource.getLabel("anisotropie"), Resource.getLabel("action_favorable"), Resource.getLabel("ponderation_specifique")};
	/**
	 * Aligned index by index with columnNames (13 entries). The unit strings are read once, when
	 * the model is built, so a later change of the project's unit system is not reflected in these
	 * tooltips.
	 */
	private final String tooltips[]
			= {null, Resource.getLabel("nom"), Resource.getLabel("couleur"),
			Resource.getLabel("gamma_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()}),
			Resource.getLabel("phi_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
			Resource.getLabel("c_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
			Resource.getLabel("delta_c_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressurePerLengthUnitString()}),
			Resource.getLabel("qsclous_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
			Resource.getLabel("pression_limite_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
			Resource.getLabel("ksb_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
			Resource.getLabel("anisotropie"), Resource.getLabel("action_favorable"), Resource.getLabel("ponderation_specifique")};


	@Override
	public String[] getTooltips() {
		return tooltips;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		// The formatter is chosen by header text, not by index. Gamma, cohesion, cohesion
		// variation, qs, limit pressure and horizontal modulus (columns 3 and 5 to 9) get a
		// unit-dependent formatter, built from the current project on each call.
		if(columnName.equals(columnNames[3]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6]) || columnName.equals(columnNames[7]) || columnName.equals(columnNames[8]) || columnName.equals(columnNames[9])){
			//C'est le gamma (3), la cohesion (5), la cohesion variation (6) OU Qs (7) OU limit pressure (8) ou horizontal modulus (9)
			return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
		}
		if(columnName.equals(columnNames[4])){
			//C'est l'angle de frottement
			return PropertyPanel.ANGLE_FORMATTER;

		}
		if(columnName.equals(columnNames[0])){
			//C'est l'index
			return GUIFactory.INTEGER_FORMATTER;
		}
		// Name, colour and the three flag columns get no formatter.
		return null;
	}

	@Override
	public String getStringForRow( int rowIndex ) {
		return "";
	}

	@Override
	public int getRowCount() {
		// Row index equals the layer index in the project, so adding or removing a layer changes
		// the row count directly.
		return ProjectUtils.getProject().getSoilLayerCount();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if(columnIndex==2){
			// Any paint mode other than PATTERNS reports Color, which matches getValueAt returning
			// a Color (the layer colour or Color.WHITE) in every non-pattern mode.
			return ProjectUtils.getProject().getPaintMode()!= PaintMode.PATTERNS ? Color.class : Pattern.class;
		}
		if(columnIndex==1 || columnIndex==10 || columnIndex==11 || columnIndex==12){
			return String.class;
		}

		// Every other column, including the row-number column 0, is declared Double.
		return Double.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex==0){
			// Row numbers are 1-based: row 0 shows 1.
			return rowIndex+1;
		}
		if(columnIndex==1){
			return ProjectUtils.getProject().getSoilLayer(rowIndex).getName();
		}
		if(columnIndex==2){
			if(ProjectUtils.getProject().getPaintMode()==PaintMode.COLORS) {
				return ProjectUtils.getProject().getSoilLayer(rowIndex).getColor();
			}
			else if (ProjectUtils.getProject().getPaintMode()==PaintMode.PATTERNS){
				return ProjectUtils.getProject().getSoilLayer(rowIndex).getPattern();
			}
			else {
				return Color.WHITE;
			}
		}
		if(columnIndex==3){
			return ProjectUtils.getProject().getSoilLayer(rowIndex).getVolumicWeight();
		}
		if(columnIndex==4){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// The friction angle is shown only for a LINEAR intrinsic curve. Any other curve type
			// yields "-", which also locks the cell.
			if(soilLayer.getIntrinsicCurveType().equals(IntrinsicCurveType.LINEAR)){
				return soilLayer.getFrictionAngle();
			}
			else {
				return "-";
			}
		}
		if(columnIndex==5){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// An anisotropic layer shows "-" for cohesion, and column 6 follows the same rule, so
			// toggling column 10 changes which cells are editable.
			if(soilLayer.isAnisotropy()) {
				return "-";
			}
			return soilLayer.getCohesion();
		}
		/////////Variation de cohesion///////
		if(columnIndex==6){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isAnisotropy()) {
				return "-";
			}
			return soilLayer.getCohesionVariation();
		}
		//////////////qs//////////
		if(columnIndex==7){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// qs is shown only when the analysis finds at least one nail passing through this
			// layer. Otherwise the cell shows "-".
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			if(!nailsPassing.hasNailsPassingThrough()) {
				return "-";
			}
			return soilLayer.getQs();
		}
		//////////////Pression limite//////////
		if(columnIndex==8){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			if(!nailsPassing.hasNailsPassingThrough()) {
				return "-";
			}
			// Limit pressure needs a passing nail whose calculation rule computes shear. For
			// example, two passing nails without shear calculation give "-".
			for (CompiledNail compiledNail : nailsPassing.getNailsPassingThrough()) {
				if(compiledNail.getCalculationRule().isShearCalculated()){
					return soilLayer.getLimitPressure();
				}
			}
			return "-";
		}
		//////////////Module horizontal//////////
		if(columnIndex==9){
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			if(!nailsPassing.hasNailsPassingThrough()) {
				return "-";
			}
			// Same rule as column 8: the horizontal modulus appears only if some passing nail has
			// shear calculated.
			for (CompiledNail compiledNail : nailsPassing.getNailsPassingThrough()) {
				if(compiledNail.getCalculationRule().isShearCalculated()){
					return soilLayer.getHorizontalModulus();
				}
			}
			return "-";
		}
		if(columnIndex==10){
			// The flags are shown as localized yes/no labels, which is why columns 10 to 12 are
			// declared String and setValueAt casts their value to String.
			return ProjectUtils.getProject().getSoilLayer(rowIndex).isAnisotropy() ? Resource.getLabel("oui") : Resource.getLabel("non") ;
		}
		if(columnIndex==11){
			return ProjectUtils.getProject().getSoilLayer(rowIndex).isFavorableAction() ? Resource.getLabel("oui") : Resource.getLabel("non") ;
		}
		if(columnIndex==12){
			return ProjectUtils.getProject().getSoilLayer(rowIndex).isSpecificWeights() ? Resource.getLabel("oui") : Resource.getLabel("non") ;
		}
		// Reached only for a column index outside 0 to 12.
		return 0.0;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Editability is derived from the displayed value, so for columns 7 to 9 every query runs
		// the nail analysis again.
		Object value = getValueAt(rowIndex, columnIndex);
		// Column 0 is never editable. Cells showing "-" and cells holding a Pattern (column 2 in
		// PATTERNS mode) are locked too.
		return columnIndex > 0 && !String.valueOf(value).equals("-") && !(value instanceof Pattern);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if(columnIndex==1){
			// Each branch builds an edit from the layer, the new value, a getter and a setter.
			// doo() applies it, and its result is what gets added to the undo manager.
			MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>(ProjectUtils.getProject().getSoilLayer(rowIndex), (String) aValue, Nameable::getName, SoilLayer::setName, Resource.getLabel("modification_nom_couche_sol")).doo());
		}
		if(columnIndex==2){
			if(ProjectUtils.getProject().getPaintMode()== PaintMode.COLORS) {
				// Only COLORS mode records a colour change. In PATTERNS or any other mode this
				// column leaves the layer untouched.
				MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerColorModificationEdit(ProjectUtils.getProject().getSoilLayer(rowIndex), (Color) aValue).doo());
			}
			else if (ProjectUtils.getProject().getPaintMode()==PaintMode.PATTERNS){
				//DO NOTHING
			}
		}
		if(columnIndex==3) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(ProjectUtils.getProject().getSoilLayer(rowIndex), (Double) aValue, ReadOnlySoilLayer::getVolumicWeight, SoilLayer::setVolumicWeight, Resource.getLabel("modification_poids_volumique_couche")).doo());
		}
		if(columnIndex==4) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// The curve type is checked again here so that a direct call to setValueAt cannot
			// write a value the table shows as "-".
			if(soilLayer.getIntrinsicCurveType().equals(IntrinsicCurveType.LINEAR)) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getFrictionAngle, SoilLayer::setFrictionAngle, Resource.getLabel("modification_angle_frottement")).doo());
			}
		}
		if(columnIndex==5) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// Mirrors the anisotropy check in getValueAt for column 5.
			if (!soilLayer.isAnisotropy()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getCohesion, SoilLayer::setCohesion, Resource.getLabel("modification_cohesion_couche")).doo());
			}
		}
		/////////////Cohesion variation/////////
		if(columnIndex==6) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if (!soilLayer.isAnisotropy()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getCohesionVariation, SoilLayer::setCohesionVariation, Resource.getLabel("modification_cohesion_variation")).doo());
			}
		}
		/////////////qs/////////
		if(columnIndex==7) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			// Writing qs follows the same nail-passing condition used to display it.
			if (nailsPassing.hasNailsPassingThrough()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getQs, SoilLayer::setQs, Resource.getLabel("modification_qsclous")).doo());
			}
		}
		/////////////Pression limite/////////
		if(columnIndex==8) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			if (nailsPassing.hasNailsPassingThrough()) {
				// The loop looks for the first passing nail with shear calculated. The break after
				// it means a single edit is recorded, even when several nails qualify.
				for (CompiledNail compiledNail : nailsPassing.getNailsPassingThrough()) {
					if(compiledNail.getCalculationRule().isShearCalculated()){
						MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getLimitPressure, SoilLayer::setLimitPressure, Resource.getLabel("modification_pression_limite")).doo());
						break;
					}
				}
			}
		}
		/////////////Module horizontal/////////
		if(columnIndex==9) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			NailsPassingThroughResult nailsPassing = AbstractSoilLayerNailParameterWarning.analyzeNailsPassingThrough(soilLayer);
			if (nailsPassing.hasNailsPassingThrough()) {
				// Same single-edit search as for limit pressure.
				for (CompiledNail compiledNail : nailsPassing.getNailsPassingThrough()) {
					if(compiledNail.getCalculationRule().isShearCalculated()){
						MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<SoilLayer>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getHorizontalModulus, SoilLayer::setHorizontalModulus, Resource.getLabel("modification_module_horizontal")).doo());
						break;
					}
				}
			}
		}
		if(columnIndex==10) {
			// The yes/no label string is handed to BooleanEdit as is, together with the boolean
			// getter and setter of the layer.
			MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(ProjectUtils.getProject().getSoilLayer(rowIndex), (String) aValue, ReadOnlySoilLayer::isAnisotropy, SoilLayer::setAnisotropy, Resource.getLabel("modification_anisotropie_checkbox")).doo());
		}
		if(columnIndex==11) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(ProjectUtils.getProject().getSoilLayer(rowIndex), (String) aValue, ReadOnlySoilLayer::isFavorableAction, SoilLayer::setFavorableAction, Resource.getLabel("modification_action_favorable_checkbox")).doo());
		}
		if(columnIndex==12) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<SoilLayer>(ProjectUtils.getProject().getSoilLayer(rowIndex), (String) aValue, ReadOnlySoilLayer::isSpecificWeights, SoilLayer::setSpecificWeights, Resource.getLabel("modification_ponderation_specifique_checkbox")).doo());
		}
		// Runs after every call, including calls where no edit was made, such as column 0 or a
		// colour in PATTERNS mode.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		// An empty array: this table offers no sorting.
		return new DirectTableModel.Sorter[0];
	}

}
