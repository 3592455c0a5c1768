/*
 * Presents the wall-base soil layers of the current situation as an editable table. Rows come from
 * a layer snapshot built when the model is constructed. Columns, headers and tooltips are chosen
 * on every call from the situation's dimensioning method and behaviour type. Cell edits become
 * undoable edits on the per-layer definition held by the situation, followed by a full frame
 * refresh. Column index 3 and above must mean the same property in the header arrays, getValueAt
 * and setValueAt.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWallBaseSoilLayerDefinition;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SubsoilBehaviorType;
import evrilio.talren.business.SubsoilDimensioningMethod;
import evrilio.talren.business.WallBaseSoilLayerData;
import evrilio.talren.business.WallBaseSoilLayerDataCalculator;
import evrilio.talren.business.WallBaseSoilLayerDefinition;
import evrilio.talren.business.WallBaseSoilLayerLocation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * Column layout: 0 is the layer name, 1 and 2 its top and bottom depths, and 3 onward hold the
 * properties of the active dimensioning method.
 */
public class WallBaseSoilLayerTableModel extends PassiveDirectTableModel
		implements DynamicDirectTableModel
{
	/**
	 * Queried again on every call instead of cached, so column choice and cell values follow the
	 * situation as it is at that moment.
	 */
	private final Supplier<Situation> situationProvider;
	/**
	 * Layer snapshot produced by update(). It is null when the situation was null at construction;
	 * getRowCount then reports zero rows.
	 */
	private WallBaseSoilLayerData data;

	/**
	 * Header arrays are final instance fields. Their unit strings are read from the project's unit
	 * system once, when the model is created, and each array is paired with a tooltip array of the
	 * same length and order.
	 */
	private final String[] pressiometrical1Headers =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("pl_etoile", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})
	};
	private final String[] pressiometrical1Tooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("pl_etoile_tip")
	};

	/**
	 * Intermediate pressiometrical layout: the four plain columns plus a cohesion column at index
	 * 4 and a friction angle column at index 5, matching the extra branches in getValueAt and
	 * setValueAt.
	 */
	private final String[] pressiometrical2Headers =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("pl_etoile", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
		Resource.getLabel("c3", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
		Resource.getLabel("phi_prime", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})
	};
	private final String[] pressiometrical2Tooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("pl_etoile_tip"),
		Resource.getLabel("c3_tip"),
		Resource.getLabel("phi_prime_tip")
	};

	/**
	 * Penetrometrical layout: same shape as the plain pressiometrical one, with tip resistance
	 * instead of limit pressure at index 3.
	 */
	private final String[] penetrometrical1Headers =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("qcc", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})
	};
	private final String[] penetrometrical1Tooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("qcc_tip")
	};

	/**
	 * Intermediate penetrometrical layout: cohesion at index 4 and friction angle at index 5, as
	 * in the intermediate pressiometrical case.
	 */
	private final String[] penetrometrical2Headers =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("qcc", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
		Resource.getLabel("c3", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
		Resource.getLabel("phi_prime", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})
	};
	private final String[] penetrometrical2Tooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("qcc_tip"),
		Resource.getLabel("c3_tip"),
		Resource.getLabel("phi_prime_tip")
	};

	/**
	 * Drained shear layout: cohesion, friction angle and net volumic weight at indices 3, 4 and 5.
	 * No behaviour-type split applies here.
	 */
	private final String[] drainedShearHeaders =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("c3", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
		Resource.getLabel("phi_prime", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
		Resource.getLabel("gamma_prime", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()})
	};
	private final String[] drainedShearTooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("c3_tip"),
		Resource.getLabel("phi_prime_tip"),
		Resource.getLabel("gamma_prime_tip")
	};

	/**
	 * Undrained shear layout: only undrained cohesion at index 3, so this table has four columns.
	 */
	private final String[] undrainedShearHeaders =
	{
		Resource.getLabel("couche"),
		Resource.getLabel("z_sup"),
		Resource.getLabel("z_inf"),
		Resource.getLabel("cu", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})
	};
	private final String[] undrainedShearTooltips =
	{
		Resource.getLabel("nom_couche"),
		Resource.getLabel("z_sup_tip"),
		Resource.getLabel("z_inf_tip"),
		Resource.getLabel("cu_tip")
	};

	/**
	 * Static and independent of the project, so it exists before any situation does. It is used
	 * when the supplier yields null.
	 */
	private static final String[] EMPTY_HEADERS =
	{
		Resource.getLabel("couche")
	};
	private static final String[] EMPTY_TOOLTIPS =
	{
		Resource.getLabel("nom_couche")
	};

	/**
	 * The supplier must be non-null, because update() calls it straight away to build the row
	 * snapshot.
	 */
	public WallBaseSoilLayerTableModel(Supplier<Situation> situationProvider)
	{
		this.situationProvider = situationProvider;
		this.data = null;
		update();
	}

	@Override
	public String[] getTooltips()
	{
		// Uses the same branching as getColumnCount and getColumnName, so the tooltip array has
		// the same length as the header array for a given situation.
		Situation situation = situationProvider.get();
		if (situation == null)
			return EMPTY_TOOLTIPS;
		if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return pressiometrical2Tooltips;
			else
				return pressiometrical1Tooltips;
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return penetrometrical2Tooltips;
			else
				return penetrometrical1Tooltips;
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			return drainedShearTooltips;
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
			return undrainedShearTooltips;
		// Reached when the dimensioning method matches none of the four handled values; callers
		// then receive null rather than an array.
		return null;
	}

	@Override
	public Formatter getFormatterFor(String columnName)
	{
		// One three-decimal formatter is used for every column, whatever the column name.
		return GUIFactory.DECIMAL_FORMATTER_000;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		// Every row maps to an empty string.
		return "";
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters()
	{
		// An empty array means the table offers no sort choices.
		return new DirectTableModel.Sorter<?>[0];
	}

	@Override
	public int getRowCount()
	{
		// getValueAt and setValueAt read data without a null check. They rely on this zero count
		// so that no row exists when there is no snapshot.
		if (data == null)
			return 0;
		// A row index is a position in the distinct layer list, and getValueAt and setValueAt
		// resolve the layer the same way.
		return data.getDistinctSoilLayers().size();
	}

	@Override
	public int getColumnCount()
	{
		// Example: for pressiometrical with a non-intermediate behaviour this returns 4 (name,
		// top, bottom, limit pressure). For intermediate it returns 6.
		Situation situation = situationProvider.get();
		if (situation == null)
			return EMPTY_HEADERS.length;
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return pressiometrical2Headers.length;
			else
				return pressiometrical1Headers.length;
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return penetrometrical2Headers.length;
			else
				return penetrometrical1Headers.length;
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			return drainedShearHeaders.length;
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
			return undrainedShearHeaders.length;
		// When the method is unrecognised the table has no columns at all, not even the name
		// column.
		return 0;
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		// columnIndex must be below getColumnCount for the same situation; otherwise the array
		// lookup throws. With a null situation only index 0 is valid.
		Situation situation = situationProvider.get();
		if (situation == null)
			return EMPTY_HEADERS[columnIndex];
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return pressiometrical2Headers[columnIndex];
			else
				return pressiometrical1Headers[columnIndex];
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
		{
			if (situation.getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				return penetrometrical2Headers[columnIndex];
			else
				return penetrometrical1Headers[columnIndex];
		}
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			return drainedShearHeaders[columnIndex];
		else if (situation.getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
			return undrainedShearHeaders[columnIndex];
		// Fallback name for a dimensioning method that none of the branches handle.
		return "";
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Non-name columns are declared Double so the table's editor produces Double values, which
		// setValueAt casts directly.
		if (columnIndex == 0)
			return String.class;
		else
			return Double.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Name and depth columns (0 to 2) are read-only. Every property column from index 3 onward
		// can be edited, whatever the row.
		return columnIndex >= 3;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		// The layer comes from the snapshot, but property values come from the situation's
		// definition for that layer, so property edits show up without rebuilding data.
		ReadOnlySoilLayer soilLayer = data.getDistinctSoilLayers().get(rowIndex);
		// Depths are taken from the snapshot for the layer object itself, not from the row
		// position.
		if (columnIndex == 0)
			return soilLayer.getName();
		else if (columnIndex == 1)
			return data.getDistinctSoilLayerZTop(soilLayer);
		else if (columnIndex == 2)
			return data.getDistinctSoilLayerZBottom(soilLayer);
		else if (columnIndex == 3)
		{
			// Column 3 is the method's main property. For example, the penetrometrical method
			// returns the definition's tip resistance.
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getEquivalentNetLimitPressure();
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getTipResistance();
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getCohesion();
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getUndrainedCohesion();
			else
				return "";
		}
		else if (columnIndex == 4)
		{
			// Column 4 is cohesion only for intermediate pressiometrical or penetrometrical, and
			// friction angle for drained shear. Every other case yields an empty string.
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
					return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getCohesion();
				else
					return "";
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
					return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getCohesion();
				else
					return "";
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getFrictionAngle();
			else
				return "";
		}
		else if (columnIndex == 5)
		{
			// Column 5 is friction angle for the intermediate pressiometrical and penetrometrical
			// cases, and net volumic weight for drained shear.
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
					return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getFrictionAngle();
				else
					return "";
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
					return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getFrictionAngle();
				else
					return "";
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
				return situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer).getNetVolumicWeight();
			else
				return "";
		}
		else
			return "";
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// Each branch builds a DoubleEdit from the layer's definition, the new value, a getter, a
		// setter and a label. It then runs doo() and passes the result to the undo manager.
		ReadOnlySoilLayer soilLayer = data.getDistinctSoilLayers().get(rowIndex);
		// The mapping from column to property mirrors getValueAt. A combination that shows an
		// empty string there has no branch here, so writing to it changes nothing.
		if (columnIndex == 3)
		{
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
			{
				// The getter lets the edit capture the current value, so undo can put it back, and
				// the setter writes the new value into the definition.
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getEquivalentNetLimitPressure,
					WallBaseSoilLayerDefinition::setEquivalentNetLimitPressure,
					Resource.getLabel("modification_pression_limite")
				).doo());
				// Runs after the edit is registered so every view, this table included, redraws
				// from the updated definition.
				MainFrame.getMainFrame().updateAll();
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getTipResistance,
					WallBaseSoilLayerDefinition::setTipResistance,
					Resource.getLabel("modification_resistance_pointe")
				).doo());
				MainFrame.getMainFrame().updateAll();
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getCohesion,
					WallBaseSoilLayerDefinition::setCohesion,
					Resource.getLabel("modification_cohesion")
				).doo());
				MainFrame.getMainFrame().updateAll();
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_UNDRAINED_SHEAR_PROPERTIES)
			{
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getUndrainedCohesion,
					WallBaseSoilLayerDefinition::setUndrainedCohesion,
					Resource.getLabel("modification_cohesion_non_drainee")
				).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
		else if (columnIndex == 4)
		{
			// Column 4 is written only for intermediate behaviour; for other behaviour types the
			// value is dropped without an edit.
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				{
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
						ReadOnlyWallBaseSoilLayerDefinition::getCohesion,
						WallBaseSoilLayerDefinition::setCohesion,
						Resource.getLabel("modification_cohesion")
					).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
			{
				// The penetrometrical case writes cohesion exactly as the pressiometrical one
				// does, under the same intermediate-only condition.
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				{
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
						ReadOnlyWallBaseSoilLayerDefinition::getCohesion,
						WallBaseSoilLayerDefinition::setCohesion,
						Resource.getLabel("modification_cohesion")
					).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			{
				// Drained shear stores column 4 as friction angle, matching getValueAt, with no
				// behaviour-type check.
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getFrictionAngle,
					WallBaseSoilLayerDefinition::setFrictionAngle,
					Resource.getLabel("modification_angle_frottement")
				).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
		else if (columnIndex == 5)
		{
			// Column 5 follows the same pattern: friction angle for the intermediate cases, and
			// net volumic weight for drained shear.
			if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PRESSIOMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				{
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
						ReadOnlyWallBaseSoilLayerDefinition::getFrictionAngle,
						WallBaseSoilLayerDefinition::setFrictionAngle,
						Resource.getLabel("modification_angle_frottement")
					).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.PENETROMETRICAL)
			{
				if (situationProvider.get().getWallSubsoilBehaviorType() == SubsoilBehaviorType.INTERMEDIATE)
				{
					MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
						ReadOnlyWallBaseSoilLayerDefinition::getFrictionAngle,
						WallBaseSoilLayerDefinition::setFrictionAngle,
						Resource.getLabel("modification_angle_frottement")
					).doo());
					MainFrame.getMainFrame().updateAll();
				}
			}
			else if (situationProvider.get().getWallSubsoilDimensioningMethod() == SubsoilDimensioningMethod.FROM_DRAINED_SHEAR_PROPERTIES)
			{
				// Net volumic weight is editable only under drained shear, the one layout with a
				// column of that name at index 5.
				MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(situationProvider.get().getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer), (Double) aValue,
					ReadOnlyWallBaseSoilLayerDefinition::getNetVolumicWeight,
					WallBaseSoilLayerDefinition::setNetVolumicWeight,
					Resource.getLabel("modification_poids_volumique_net")
				).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
	}

	/**
	 * Rebuilds the row snapshot from the current situation. It is synchronized, so two rebuilds
	 * cannot interleave their writes to data.
	 */
	private synchronized void update()
	{
		Situation situation = situationProvider.get();
		// Two separate calculators are run, one per location, and append joins their results in
		// that order, so row order follows the joined list. A null situation clears the snapshot,
		// which leaves the table with no rows.
		if (situation != null)
		{
			// Layers downstream of the wall followed by the layers under it
			data = WallBaseSoilLayerData.append(
				new WallBaseSoilLayerDataCalculator(situation).compute(WallBaseSoilLayerLocation.DOWNSTREAM),
				new WallBaseSoilLayerDataCalculator(situation).compute(WallBaseSoilLayerLocation.UNDER_THE_WALL)
			);
		}
		else
			data = null;
	}


}
