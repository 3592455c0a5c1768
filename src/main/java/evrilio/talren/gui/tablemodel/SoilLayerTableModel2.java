/*
 * Presents the project's soil layers as an eleven-column table in which each row is looked up live
 * in the current project by its index. getValueAt turns a layer into display values, and
 * setValueAt wraps each change in an undoable edit before refreshing the main frame. A cell that
 * shows "-" is also the read-only marker, because isCellEditable compares the displayed text.
 * getColumnClass and getValueAt both read the project's paint mode to decide whether column 2
 * holds a Color or a Pattern.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class SoilLayerTableModel2 extends PassiveDirectTableModel {
	
	/**
	 * Headers by column index; getValueAt, setValueAt and getFormatterFor all rely on these fixed
	 * positions, so inserting a column means renumbering every index branch.
	 */
	private final String columnNames[] = {"", Resource.getLabel("nom"), 
			Resource.getLabel("couleur"), Resource.getLabel("gamma_gamma"), 
			Resource.getLabel("gamma_c"), Resource.getLabel("gamma_tanphi"), 
			Resource.getLabel("cohesion_tip"), Resource.getLabel("courbe_intrinseque"),
			Resource.getLabel("ecoulement_dans_sol"), Resource.getLabel("permeabilite_x_court"),
			Resource.getLabel("permeabilite_y_court")};

	/**
	 * Parallel to columnNames index for index; entry 0 is null, so the row-number column gets no
	 * tooltip.
	 */
	private final String tooltips[] = {null, Resource.getLabel("nom"), 
			Resource.getLabel("couleur"), Resource.getLabel("gamma_gamma"), 
			Resource.getLabel("gamma_c"), Resource.getLabel("gamma_tanphi"), 
			Resource.getLabel("cohesion_tip"), Resource.getLabel("courbe_intrinseque"),
			Resource.getLabel("autoriser_ecoulement"), Resource.getLabel("permeabilite_x_tip"),
			Resource.getLabel("permeabilite_y_tip")};
		
	@Override
	public String[] getTooltips() {
		return this.tooltips;
	}


	/**
	 * Chooses a formatter by matching header text rather than an index: the empty header of column
	 * 0 gets the integer formatter, the permeability headers of columns 9 and 10 get scientific
	 * notation, and all others two decimals. If two headers resolved to the same label, the first
	 * matching test would win.
	 */
	public Formatter getFormatterFor(String columnName) {
		if(columnName.equals(this.columnNames[0])) return GUIFactory.INTEGER_FORMATTER;
		else if(columnName.equals(this.columnNames[9]) || columnName.equals(this.columnNames[10])) {
			return GUIFactory.SCIENTIFIC_FORMATTER_00E00;
		}
		else return GUIFactory.DECIMAL_FORMATTER_00;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	/**
	 * Nothing is cached here, so each call reflects the project's current number of layers.
	 */
	public int getRowCount() {
		return ProjectUtils.getProject().getSoilLayerCount();
	}

	public int getColumnCount() {
		return this.columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return this.columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// color
		if(columnIndex == 2) {
			// Agrees with getValueAt: COLORS and any mode other than PATTERNS (which yields
			// Color.WHITE) report Color, so the declared class matches the object returned for
			// this column in each mode.
			return ProjectUtils.getProject().getPaintMode() != PaintMode.PATTERNS ? 
					Color.class : Pattern.class;
		}
		// text fields
		else if(columnIndex == 1 || columnIndex == 6 || columnIndex == 7 || columnIndex == 8) {
			return String.class;
		}
		// numeric values
		else {
			return Double.class;
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// One-based row number: row index 0 displays 1.
		if(columnIndex == 0) return rowIndex + 1;
		else if(columnIndex == 1) return ProjectUtils.getProject().getSoilLayer(rowIndex).getName();
		else if(columnIndex == 2) {
			// The paint mode is read on each call, so switching modes changes this cell's content
			// without rebuilding the model; a mode that is neither COLORS nor PATTERNS shows plain
			// white.
			if(ProjectUtils.getProject().getPaintMode() == PaintMode.COLORS) {
				return ProjectUtils.getProject().getSoilLayer(rowIndex).getColor();
			}
			else if(ProjectUtils.getProject().getPaintMode() == PaintMode.PATTERNS) {
				return ProjectUtils.getProject().getSoilLayer(rowIndex).getPattern();
			}
			else return Color.WHITE;
		}
		else if(columnIndex == 3) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// The three gamma columns show a number only when the layer uses specific weights;
			// otherwise "-" makes the cell read-only through isCellEditable.
			if(soilLayer.isSpecificWeights()) 
				return soilLayer.getGammaGamma();
			else
				return "-";
		}
		else if(columnIndex == 4) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isSpecificWeights()) 
				return soilLayer.getGammaC();
			else
				return "-";
		}
		else if(columnIndex == 5) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isSpecificWeights()) 
				return soilLayer.getGammaTanPhi();
			else
				return "-";
		}
		else if(columnIndex == 6) return ProjectUtils.getProject().getSoilLayer(rowIndex).getCohesionType();
		else if(columnIndex == 7) return ProjectUtils.getProject().getSoilLayer(rowIndex).getIntrinsicCurveType();
		else if(columnIndex == 8) return ProjectUtils.getProject().getSoilLayer(rowIndex).isPermeabilityDefined() ? 
				Resource.getLabel("oui") : Resource.getLabel("non");
		else if(columnIndex == 9) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			// Both permeability columns follow the column 8 flag: with no defined permeability
			// they show "-" and become read-only.
			if(soilLayer.isPermeabilityDefined()) 
				return soilLayer.getXPermeability();
			else
				return "-";
		}
		else if(columnIndex == 10) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isPermeabilityDefined()) 
				return soilLayer.getYPermeability();
			else
				return "-";
		}
		else return 0.0;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Column 0 is never editable; any other cell is editable unless its text is exactly "-",
		// so a gamma shown as "2.5" can be edited while a layer without specific weights blocks
		// columns 3 to 5.
		return columnIndex > 0 && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-");
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Each branch re-checks the flag that getValueAt used, so no edit is made if the flag
		// changed meanwhile. doo() is evaluated before addEdit, so the change is applied first and
		// the returned edit is then registered with the undo manager.
		if(columnIndex == 3) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isSpecificWeights()) 
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new DoubleEdit<>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getGammaGamma, SoilLayer::setGammaGamma, 
								Resource.getLabel("modification_gamma_gamma")).doo());
		}
		else if(columnIndex == 4) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isSpecificWeights()) 
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new DoubleEdit<>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getGammaC, SoilLayer::setGammaC, 
								Resource.getLabel("modification_gamma_c")).doo());
		}
		else if(columnIndex == 5) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isSpecificWeights()) 
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new DoubleEdit<>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getGammaTanPhi, SoilLayer::setGammaTanPhi, 
								Resource.getLabel("modification_gamma_tanphi")).doo());
		}
		else if(columnIndex == 6) {
			// The value is cast to CohesionType, so the editor for this column must supply that
			// enum constant; any other object throws ClassCastException.
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new EnumEdit<>(ProjectUtils.getProject().getSoilLayer(rowIndex), (CohesionType) aValue, 
							ReadOnlySoilLayer::getCohesionType, SoilLayer::setCohesionType, 
							Resource.getLabel("modification_cohesion_type")).doo());
		}
		else if(columnIndex == 7) {
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new EnumEdit<>(ProjectUtils.getProject().getSoilLayer(rowIndex), (IntrinsicCurveType) aValue, 
							ReadOnlySoilLayer::getIntrinsicCurveType, SoilLayer::setIntrinsicCurveType, 
							Resource.getLabel("modification_courbe_intrinseque")).doo());
		}
		else if(columnIndex == 8) {
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new BooleanEdit<>(ProjectUtils.getProject().getSoilLayer(rowIndex), (String) aValue, 
							ReadOnlySoilLayer::isPermeabilityDefined, SoilLayer::setPermeabilityDefined, 
							Resource.getLabel("modification_autoriser_ecoulement_checkbox")).doo());
		}
		else if(columnIndex == 9) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isPermeabilityDefined()) 
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new DoubleEdit<>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getXPermeability, SoilLayer::setXPermeability, 
								Resource.getLabel("modification_permeabilite_x")).doo());
		}
		else if(columnIndex == 10) {
			SoilLayer soilLayer = ProjectUtils.getProject().getSoilLayer(rowIndex);
			if(soilLayer.isPermeabilityDefined()) 
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new DoubleEdit<>(soilLayer, (Double) aValue, ReadOnlySoilLayer::getYPermeability, SoilLayer::setYPermeability, 
								Resource.getLabel("modification_permeabilite_y")).doo());
		}
		// Runs for every column index, whether or not a branch above made an edit.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		// An empty array, so this model offers no sort order for its rows.
		return new DirectTableModel.Sorter[0];
	}
}
