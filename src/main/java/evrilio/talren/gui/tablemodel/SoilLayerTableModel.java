/*
 * Joins two soil-layer table models into one 21-column table, mapping each raw column index to a
 * model and a column within it.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.model.DirectTableModel;

public class SoilLayerTableModel extends SummaryWizardMultiTableModel
{
	/**
	 * Both sub-models are created with this instance and returned in this order by getTableModels.
	 */
	private final SoilLayerTableModel1			soilLayerTableModel1 = new SoilLayerTableModel1();
	private final SoilLayerTableModel2			soilLayerTableModel2 = new SoilLayerTableModel2();
	
	@Override
	protected TableModelPointer getTableModelPointer(int rawColumnIndex)
	{
		if (rawColumnIndex < 13)
			return new TableModelPointer(soilLayerTableModel1, rawColumnIndex);
		else
			return new TableModelPointer(soilLayerTableModel2, rawColumnIndex - 10);
	}

	@Override
	protected DirectTableModel[] getTableModels()
	{
		return new DirectTableModel[]{soilLayerTableModel1, soilLayerTableModel2};
	}
	
	@Override
	public int getColumnCount()
	{
		return 21;
	}
}
