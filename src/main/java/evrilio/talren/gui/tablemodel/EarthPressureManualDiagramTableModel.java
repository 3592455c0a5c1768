/*
 * Adapts a wall earth-pressure diagram to an editable table with five columns and two rows per
 * leg. The even row holds the leg's top point and pressure, and the odd row holds its bottom point
 * and pressure. The leg number and the inclination are shared by both rows. The situation and
 * action are pulled from suppliers on each access, and the diagram is looked up again only when
 * either reference changes. Each cell edit is wrapped in an undoable DoubleEdit that writes
 * through the diagram's manual setters, after which the main frame's updateAll is called.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * TableModel réinitialisable représentant un diagramme de pressions défini "à la main".
 */
public class EarthPressureManualDiagramTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel
{
    /**
     * Queried on every getDiagram and isCellEditable call, so the table follows whichever
     * situation is current rather than the one present at construction.
     */
    private final Supplier<Situation> situationProvider;

    /**
     * Read only while a situation exists; its result is compared by identity to decide whether the
     * cached diagram must be looked up again.
     */
    private final Supplier<ReadOnlyWallAction> actionProvider;

    /**
     * Chooses between the active and passive diagram getters; any value other than
     * ACTIVE_EARTH_PRESSURE reaches the passive getter in getDiagramImpl.
     */
    private final EarthPressureType earthPressureType;

    /**
     * Cache kept by getDiagram: the situation and action last seen and the diagram resolved from
     * them. All three are null together whenever the situation is null.
     */
    private Situation currentSituation;

    private ReadOnlyWallAction currentAction;

    private WallEarthPressureDiagram currentDiagram;

    /**
     * Libellés des entêtes des différents colonnes.
     */
    private final String[] HEADERS =
        {
            Resource.getLabel("numero_troncon"), Resource.getLabel(
                "x_troncon", new String[] {
                    "%u", ProjectUtils.getProject().getUnitSystem().
                    getLengthUnitString() }),
                    Resource.getLabel(
                    "y_troncon", new String[] {
                        "%u", ProjectUtils.getProject().getUnitSystem().
                        getLengthUnitString() }),
                        Resource.getLabel("q_troncon",
                        new String[] {
                            "%u", ProjectUtils.getProject().getUnitSystem().
                            getPressureUnitString() }),
                            Resource.getLabel("inclinaison",
                            new String[] {
                                "%u", ProjectUtils.getProject().getUnitSystem().
                                getAngleUnitString() }) };

    /**
     * Textes d'aide associés à chacune des colonnes.
     */
    private static final String[] TOOLTIPS =
        { Resource.getLabel("numero_troncon_tip"),
          Resource.getLabel("x_troncon_tip"),
          Resource.getLabel("y_troncon_tip"),
          Resource.getLabel("q_troncon_tip"),
          Resource.getLabel("inclinaison_tip") };

    /**
     * Constructeur.
     *
     * @param situationProvider source des situations
     * @param actionProvider source des actions
     * @param earthPressureType type de diagramme de pression
     */
    public EarthPressureManualDiagramTableModel(Supplier<Situation> situationProvider,
                                                Supplier<ReadOnlyWallAction> actionProvider,
                                                EarthPressureType earthPressureType) {
        // Primes the cache the way getDiagram does, so a first getDiagram call with unchanged
        // suppliers returns this diagram without a new lookup.
        this.situationProvider = situationProvider;
        this.actionProvider = actionProvider;
        this.earthPressureType = earthPressureType;
        currentSituation = situationProvider.get();
        if (currentSituation == null) {
            currentAction = null;
            currentDiagram = null;
        } else {
            currentAction = actionProvider.get();
            // The upstream sentinel action for active pressure, or the downstream one for passive
            // pressure, is passed to the situation as null; any other action, null included, is
            // passed unchanged.
            if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
                currentDiagram = currentSituation.
                    getWallActiveEarthPressureDiagramForAction(
                        currentAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION
                        ? null
                        : currentAction);
            } else {
                currentDiagram = currentSituation.
                    getWallPassiveEarthPressureDiagramForAction(
                        currentAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION
                        ? null
                        : currentAction);
            }
        }

    }

    /**
     * Returns the diagram for the current situation and action, refreshing the cache only when a
     * supplier returns a different object than last time. Example: same situation with a new
     * action reruns only the action branch; same situation and same action return the stored
     * diagram with no lookup. Synchronized so the three cache fields change together.
     */
    private synchronized WallEarthPressureDiagram getDiagram() {
        Situation newSituation = situationProvider.get();
        // Identity comparison, so an equal but distinct Situation instance still counts as a
        // change.
        if (newSituation != currentSituation) {
            currentSituation = newSituation;
            if (currentSituation == null) {
                currentAction = null;
                currentDiagram = null;
            } else {
                // A new situation always re-reads the action, even if the action supplier returns
                // the same object as before.
                currentAction = actionProvider.get();
                // A null action yields no diagram, so getRowCount reports zero rows.
                if (currentAction == null) {
                    currentDiagram = null;
                } else {
                    currentDiagram = getDiagramImpl(currentSituation,
                                                    currentAction);
                }
            }
        } else {
            if (currentSituation == null) {
                currentAction = null;
                currentDiagram = null;
            } else {
                ReadOnlyWallAction newAction = actionProvider.get();
                // Only an action change triggers a lookup here; otherwise the cached diagram is
                // kept.
                if (newAction != currentAction) {
                    currentAction = newAction;
                    if (currentAction == null) {
                        currentDiagram = null;
                    } else {
                        currentDiagram = getDiagramImpl(currentSituation,
                                                        currentAction);
                    }
                }
            }
        }
        return currentDiagram;
    }

    /**
     * Maps the action to the getter for the configured pressure type. The upstream sentinel
     * becomes null for active pressure, the downstream sentinel becomes null for passive pressure,
     * and every other action is passed as is.
     */
    private WallEarthPressureDiagram getDiagramImpl(Situation situation,
                                                    ReadOnlyWallAction action) {
        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            return situation.
                getWallActiveEarthPressureDiagramForAction(
                    action == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION
                    ? null
                    : action);
        } else {
            return situation.
                getWallPassiveEarthPressureDiagramForAction(
                    action == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION
                    ? null
                    : action);
        }
    }

    @Override
    public String[] getTooltips() {
        // Same five entries as HEADERS, in column order.
        return TOOLTIPS;
    }

    /**
     * Chooses a formatter by matching the column's header text. The pressure column gets the
     * project's unit-dependent formatter, the inclination column gets the angle formatter, and
     * every other name, the leg number included, gets the meter formatter. Headers are fixed at
     * construction, so the match uses the unit strings current at that time.
     */
    @Override
    public Formatter getFormatterFor(String columnName) {
        if (columnName.equals(HEADERS[3])) // si c'est la colonne des pressions
        {
            return PropertyPanelUtils.
                getSystemUnitDependantFormatter(ProjectUtils.getProject());
        } else if (columnName.equals(HEADERS[4])) // si c'est la colonne des inclinaisons
        {
            return PropertyPanel.ANGLE_FORMATTER;
        } else // c'est la colonne des coordonnées
        {
            return PropertyPanel.METER_FORMATTER;
        }
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }

    // FORMELS D'AbstractTableModel
    @Override
    public int getRowCount() {
        // Two rows per leg: a diagram with 3 legs gives 6 rows, with rows 0 and 1 being the top
        // and bottom of the first leg. A missing diagram gives an empty table.
        WallEarthPressureDiagram diagram = getDiagram();
        if (diagram == null) {
            return 0;
        } else {
            return 2 * diagram.getLegCount();
        }
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Column 0 holds leg numbers; every other column holds doubles for coordinates, pressures
        // or the inclination.
        if (columnIndex == 0) {
            return Integer.class;
        } else {
            return Double.class;
        }
    }

    /**
     * Editability depends on the situation's determination type for this pressure type and never
     * on the row. Guided manual entry opens only the pressure and inclination columns (3 and 4),
     * and fully manual entry opens columns 1 to 4. Any other type, or a null situation, opens
     * none, and the leg number column is never editable.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Read directly from the supplier rather than the cache, so it reflects the current
        // situation even before getDiagram runs.
        Situation situation = situationProvider.get();
        if (situation == null) {
            return false;
        }
        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
            if (situation.getWallActiveEarthPressureDeterminationType()
                == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
                return columnIndex >= 3;
            } else if (situation.getWallActiveEarthPressureDeterminationType()
                       == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
                return columnIndex >= 1;
            } else {
                return false;
            }
        } else if (earthPressureType == EarthPressureType.PASSIVE_EARTH_PRESSURE) {
            if (situation.getWallPassiveEarthPressureDeterminationType()
                == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
                return columnIndex >= 3;
            } else if (situation.getWallPassiveEarthPressureDeterminationType()
                       == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
                return columnIndex >= 1;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row is decoded as leg index rowIndex / 2 and end rowIndex % 2, where 0 is top and 1
        // is bottom. Example: row 5 is the bottom of leg index 2, shown as leg number 3.
        if (columnIndex == 0) {
            return (rowIndex / 2) + 1;
        } else {
            // Fetched only for data columns; column 0 is computed from the row alone and needs no
            // diagram.
            WallEarthPressureDiagram diagram = getDiagram();
            if (columnIndex == 1) {
                if (rowIndex % 2 == 0) {
                    return diagram.getTopPoint(rowIndex / 2).getX();
                } else {
                    return diagram.getBottomPoint(rowIndex / 2).getX();
                }
            }
            else if (columnIndex == 2) {
                if (rowIndex % 2 == 0) {
                    return diagram.getTopPoint(rowIndex / 2).getY();
                } else {
                    return diagram.getBottomPoint(rowIndex / 2).getY();
                }
            }
            else if (columnIndex == 3) {
                if (rowIndex % 2 == 0) {
                    return diagram.getTopQ(rowIndex / 2);
                } else {
                    return diagram.getBottomQ(rowIndex / 2);
                }
            }
            else if (columnIndex == 4) {
                // The inclination belongs to the leg, so both of its rows show the same value.
                return diagram.getInclination(rowIndex / 2);
            }

        }
        // Returned for column indexes above 4.
        return "";
    }

    // FIN FORMELS D'AbstractTableModel
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Each branch below builds a DoubleEdit from the diagram, the new value cast to Double, a
        // getter reading the current value and a setter calling the matching manual setter. The
        // edit is run through doo(), its result is registered with the main frame's undo manager,
        // and then updateAll is called. A column index outside 1 to 4 does nothing.
        WallEarthPressureDiagram diagram = getDiagram();
        if (columnIndex == 1) // abscisse
        {
            // Even row: top end of leg rowIndex / 2. The leg index is captured in the lambdas when
            // the edit is created.
            if (rowIndex % 2 == 0) // enclenchement de l'edit au niveau du diagramme
            {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram
                                     -> aDiagram.getTopPoint(rowIndex / 2).getX(),
                                     (aDiagram,
                                      value) -> {
                                         // The setter swallows IndexOutOfBoundsException, so
                                         // applying the edit to a leg index the diagram no longer
                                         // has leaves the diagram unchanged instead of failing.
                                         try {
                                             aDiagram.
                                                 setManualTopX(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     }, Resource.getLabel("modification_abscisse_debut_troncon")).
                    doo());
                MainFrame.getMainFrame().updateAll();
            } else {
                // Odd row: bottom end of the same leg.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram
                                     -> aDiagram.getBottomPoint(rowIndex / 2).getX(),
                                     (aDiagram,
                                      value) -> {
                                         try {
                                             aDiagram.
                                                 setManualBottomX(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     },
                                     Resource.getLabel(
                        "modification_abscisse_fin_troncon")).doo());
                MainFrame.getMainFrame().updateAll();
            }
        } else if (columnIndex == 2) // ordonnee
        {
            // Same pattern as the abscissa, applied to the y coordinate.
            if (rowIndex % 2 == 0) {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram
                                     -> aDiagram.getTopPoint(rowIndex / 2).getY(),
                                     (aDiagram,
                                      value) -> {
                                         try {
                                             aDiagram.
                                                 setManualTopY(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     },
                                     Resource.getLabel(
                        "modification_ordonnee_debut_troncon")).doo());
                MainFrame.getMainFrame().updateAll();
            } else {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram
                                     -> aDiagram.getBottomPoint(rowIndex / 2).getY(),
                                     (aDiagram,
                                      value) -> {
                                         try {
                                             aDiagram.
                                                 setManualBottomY(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     }, Resource.getLabel("modification_ordonnee_fin_troncon")).
                    doo());
                MainFrame.getMainFrame().updateAll();
            }
        } else if (columnIndex == 3) // q
        {
            // Pressure column, the only data column besides the inclination that stays editable
            // under guided manual entry.
            if (rowIndex % 2 == 0) {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram -> aDiagram.getTopQ(rowIndex / 2),
                                     (aDiagram,
                                      value) -> {
                                         try {
                                             aDiagram.
                                                 setManualTopQ(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     },
                                     Resource.getLabel("modification_pression_debut_troncon")).
                    doo());
                MainFrame.getMainFrame().updateAll();
            } else {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                    new DoubleEdit<>(diagram,
                                     (Double) aValue,
                                     aDiagram -> aDiagram.getBottomQ(rowIndex / 2),
                                     (aDiagram,
                                      value) -> {
                                         try {
                                             aDiagram.
                                                 setManualBottomQ(rowIndex / 2, value);
                                         } catch (IndexOutOfBoundsException e) {
                                             /* do nothing */ }
                                     }, Resource.getLabel("modification_pression_fin_troncon")).
                    doo());
                MainFrame.getMainFrame().updateAll();
            }
        } else if (columnIndex == 4) // inclinaison
        {
            // No parity split here: the top and bottom rows of a leg both edit the single
            // inclination of leg rowIndex / 2.
            MainFrame.getMainFrame().getUndoManager().addEdit(
                new DoubleEdit<>(diagram,
                                 (Double) aValue,
                                 aDiagram -> aDiagram.getInclination(rowIndex / 2),
                                 (aDiagram,
                                  value) -> {
                                     try {
                                         aDiagram.
                                             setManualInclination(rowIndex / 2,
                                                                  value);
                                     } catch (IndexOutOfBoundsException e) {
                                         /* do nothing */ }
                                 }, Resource.getLabel("modification_inclinaison_troncon")).
                doo());
            MainFrame.getMainFrame().updateAll();
        }
    }

}
