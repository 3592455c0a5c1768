/*
 * Lists the pressure diagram of an interstitial pressure profile as a read-only table, with two
 * rows per diagram leg. The even row holds the leg's start and the odd row its end. Each row shows
 * local abscissa, point coordinates, pressure and potential. The legs are copied into a private
 * list at construction and again by update, so the table reflects later profile changes only after
 * update is called.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.InterstitialPressureDiagramLeg;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureProfileUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class InterstitialPressureDiagramTableModel extends ReadOnlyDirectTableModel {
	
  /* Model Data */
  private final List2<InterstitialPressureDiagramLeg> diagram;
  
  private final InterstitialPressureProfile interstitialPressureProfile;
  
  /**
   * The pressure header holds the project's pressure unit as it was when the model was built.
   * getFormatterFor finds the pressure column by comparing against this header.
   */
  private final String[] headers = {
    Resource.getLabel("abscisse_locale"), 
    Resource.getLabel("x_point"), 
    Resource.getLabel("y_point"), 
    Resource.getLabel("pression", new String[]{"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
    Resource.getLabel("potentiel")};
  
  private final String[] tooltips = {
      Resource.getLabel("abscisse_locale_tip"), 
      Resource.getLabel("x_point_tip"), 
      Resource.getLabel("y_point_tip"), 
      Resource.getLabel("pression_tip"),
      Resource.getLabel("potentiel_tip")};
	
  
  /**
   * Builds a model showing the pressure diagram of an interstitial pressure profile
   * @param aInterstitialPressureProfile the interstitial pressure profile
   */
  public InterstitialPressureDiagramTableModel(InterstitialPressureProfile aInterstitialPressureProfile) {
    this.diagram = new SmartList<InterstitialPressureDiagramLeg>();
    interstitialPressureProfile = aInterstitialPressureProfile;
    update();
  }
  
  /**
   * Updates the diagram of this model
   */
  public synchronized void update() {
    // Clearing before refilling replaces the cached legs instead of appending to them. The method
    // is synchronized, so the clear and the refill both run under the model's lock.
    diagram.clear();
    diagram.addAll(InterstitialPressureProfileUtils.getDiagram(interstitialPressureProfile));
  }

	@Override
	public int getRowCount() {
		// Two rows per leg, so 3 legs give 6 rows.
		return diagram.size() * 2;
	}

	@Override
	public int getColumnCount() {
		return headers.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return headers[columnIndex];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
      // Row r maps to leg r / 2, and its parity picks begin or end. For example, row 5 reads the
      // end values of leg 2.
      if (columnIndex == 0) {
        if (rowIndex % 2 == 0) 
          return diagram.get(rowIndex / 2).getBeginLocalAbscissa();
        else
          return diagram.get(rowIndex / 2).getEndLocalAbscissa();
      }
      else if (columnIndex == 1) {
        if (rowIndex % 2 == 0) 
          return diagram.get(rowIndex / 2).getBeginPoint().getX();
        else
          return diagram.get(rowIndex / 2).getEndPoint().getX();
      }
      else if (columnIndex == 2) {
        if (rowIndex % 2 == 0) 
          return diagram.get(rowIndex / 2).getBeginPoint().getY();
        else
          return diagram.get(rowIndex / 2).getEndPoint().getY();
      }
      else if (columnIndex == 3) {
        if (rowIndex % 2 == 0) 
          return diagram.get(rowIndex / 2).getBeginPressure();
        else
          return diagram.get(rowIndex / 2).getEndPressure();
      }
      else if (columnIndex == 4) {
        if (rowIndex % 2 == 0) 
          return diagram.get(rowIndex / 2).getBeginPotential();
        else
          return diagram.get(rowIndex / 2).getEndPotential();
      }
      // Column indexes past the five headers fall through to zero.
      return 0d;
    }

	@Override
	public String[] getTooltips() {
		return tooltips;
	}
	
	@Override
	public Formatter getFormatterFor(String columnName) {
		// Only the pressure column follows the project's unit system. Every other column uses the
		// shared decimal formatter.
		if (headers[3].equals(columnName))
		  return PropertyPanelUtils.getSystemUnitDependantFormatter(interstitialPressureProfile.getStage().getProject());
		return GUIFactory.DECIMAL_FORMATTER_000;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return Double.class;
	}
}
