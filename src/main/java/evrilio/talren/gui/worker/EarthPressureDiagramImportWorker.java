/*
 * Imports rows of numbers into an existing wall earth pressure diagram, one row per diagram point,
 * and writes the values straight into the diagram instead of building new objects. Each
 * createObject call advances a shared point counter. The field workers from getFieldWorkers read
 * that counter to pick the leg (counter / 2) and the end of that leg: an even counter means the
 * top, an odd one the bottom. The situation's active or passive determination type, selected by
 * earthPressureType, decides whether x and y columns exist, whether legs get appended and whether
 * rows past the last leg are ignored. Each value change goes through an undoable edit, and
 * finalizeImport refreshes the main frame.
 */
package evrilio.talren.gui.worker;

import java.util.function.Function;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * An {@link ImportWorker} for earth pressure diagrams.
 */
public class EarthPressureDiagramImportWorker implements ImportWorker<EarthPressureDiagramImportWorker>, Nameable {

  // the earth pressure diagram to be imported
  private final WallEarthPressureDiagram diagram;

  // the earth pressure type (active or passive)
  private final EarthPressureType earthPressureType;

  // the index of the current point, two points (top and bottom) per leg
  private int counter;

  // true once all points of the existing legs have been imported
  private boolean finished;

  /**
   * Creates a new {@link EarthPressureDiagramImportWorker} for the
   * {@link WallEarthPressureDiagram} <code>diagram</code> having the type
   * <code>earthPressureType</code>.
   *
   * @param diagram
   *          the {@link WallEarthPressureDiagram}
   * @param earthPressureType
   *          the {@link EarthPressureType}
   */
  public EarthPressureDiagramImportWorker (WallEarthPressureDiagram diagram, EarthPressureType earthPressureType) {
    this.diagram = diagram;
    this.earthPressureType = earthPressureType;
    // Starts at -1 because createObject increments before using it, so the first row lands on
    // point 0, the top of leg 0.
    counter = -1;
    // Only the guided branch of createObject ever sets this. In fully manual entry it stays false,
    // so no row is skipped.
    finished = false;
  }

  /**
   * Always returns false, existing diagrams are never offered for removal.
   *
   * @return false
   */
  public boolean objectsExist () {
    return false;
  }

  /**
   * Does nothing, diagrams are not removed.
   *
   * @param report
   *          the {@link ImportReport}
   */
  public void removeObjects (ImportReport report) {
  }

  /**
   * Moves on to the next point of the diagram and returns this worker.
   */
  public EarthPressureDiagramImportWorker createObject (ImportReport report) {
    // guided manual entry ?
    if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
        && diagram.getSituation().getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY
        || earthPressureType == EarthPressureType.PASSIVE_EARTH_PRESSURE
            && diagram.getSituation().getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.GUIDED_MANUAL_ENTRY) {
      // The counter is pre-incremented, then compared with the point count of two per leg. With 3
      // legs, rows one to six get counters 0 to 5. The seventh row makes counter 6, finished
      // becomes true, and from then on the pressure and inclination columns ignore their values.
      finished = ++counter >= diagram.getLegCount() * 2;
    }
    // Point-by-point ?
    else if ((earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
        && diagram.getSituation().getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY
        || earthPressureType == EarthPressureType.PASSIVE_EARTH_PRESSURE
            && diagram.getSituation().getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY)
        && ++counter >= diagram.getLegCount() * 2) {
      // the counter has gone past the existing legs, so a new leg is needed
      diagram.addLeg();
    }
    // Because of the short-circuit &&, the fully manual branch only advances the counter in that
    // mode, and neither branch advances it in any other mode. Example with 2 legs: the fifth row
    // makes counter 4, 4 >= 4 calls addLeg, and the sixth row compares 5 with the leg count read
    // again. The worker itself is returned as the imported object, because the values go into the
    // diagram.
    return this;
  }

  /**
   * Does nothing, the values are set directly on the diagram.
   *
   * @param object
   *          the {@link EarthPressureDiagramImportWorker}
   * @param report
   *          the {@link ImportReport}
   */
  public void addObject (EarthPressureDiagramImportWorker object, ImportReport report) {
  }

  /**
   * Does final cleanup and updates GUI (if applicable)
   *
   * @param report
   *          the {@link ImportReport}
   */
  public void finalizeImport (ImportReport report) {
    // Refreshes the main frame so that its views show the values written into the diagram.
    MainFrame.getMainFrame().updateAll();
  }

  /*
   * @see evrilio.talren.gui.worker.ImportWorker#getFieldWorkers()
   */
  public Sequence<FieldWorker<? super EarthPressureDiagramImportWorker>> getFieldWorkers () {
    // Capacity 4 fits the fully manual case, where the columns come in the order x, y, pressure,
    // inclination. In every other mode only pressure and inclination are returned.
    List2<FieldWorker<? super EarthPressureDiagramImportWorker>> fieldWorkers = new SmartList<>(4);
    // fully manual entry
    if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
        && diagram.getSituation()
            .getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY
        || earthPressureType == EarthPressureType.PASSIVE_EARTH_PRESSURE
            && diagram.getSituation()
                .getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
      // the x coordinate of the current point
      fieldWorkers.add(new NumberFieldWorker<EarthPressureDiagramImportWorker>() {

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getName()
         */
        public String getName () {
          // Abscissa column for the current point, offered only in fully manual entry.
          return Resource.getLabel("abscisse");
        }

        /*
         * @see
         * evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.talren
         * .business.Unit)
         */
        protected Formatter getFormatter (Unit systemUnit) {
          return PropertyPanel.METER_FORMATTER;
        }

        /*
         * @see
         * evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
         * evrilio.talren.business.Unit, evrilio.common.Nameable,
         * evrilio.talren.gui.wizard.ImportReport)
         */
        protected EarthPressureDiagramImportWorker setValueOnObject (double value, Unit sourceUnit,
            EarthPressureDiagramImportWorker object, ImportReport report) {
          // The counter is copied into a final local because the field keeps changing with each
          // createObject call. The lambdas must keep addressing this row's point when the edit is
          // later undone or redone, not the point the counter has reached by then.
          final int counterCopy = counter;
          // An even counter addresses the top of leg counterCopy / 2, an odd one its bottom. For
          // example, counter 4 is the top of leg 2 and counter 5 is the bottom of leg 2.
          if (counterCopy % 2 == 0) {
            // The edit is applied with doo() and then registered with the undo manager. Its getter
            // reads the top X of that leg and its setter writes the imported value.
            MainFrame.getMainFrame().getUndoManager()
                .addEdit(new DoubleEdit<>(diagram, value, d -> d.getTopPoint(counterCopy / 2).getX(), (d, a) -> {
                  // A leg index beyond the diagram's legs turns the setter into a silent no-op
                  // instead of aborting the import.
                  try {
                    d.setManualTopX(counterCopy / 2, a);
                  } catch (final IndexOutOfBoundsException e) {
                  }
                }, Resource.getLabel("modification_abscisse_debut_troncon")).doo());
          } else {
            // Same pattern for the bottom point, with its own undo label.
            MainFrame.getMainFrame().getUndoManager()
                .addEdit(new DoubleEdit<>(diagram, value, d -> d.getBottomPoint(counterCopy / 2).getX(), (d, a) -> {
                  try {
                    d.setManualBottomX(counterCopy / 2, a);
                  } catch (final IndexOutOfBoundsException e) {
                  }
                }, Resource.getLabel("modification_abscisse_fin_troncon")).doo());
          }
          // Unlike the pressure and inclination columns, this column does not check finished. The
          // flag can only become true in guided mode, where this column is not offered.
          return object;
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
         */
        public Sequence<Unit> getAvailableSourceUnits () {
          // Coordinates are taken in metres only, so setValueOnObject ignores sourceUnit.
          return new SmartList<Unit>(1).add2(Units.METER);
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
         */
        public Unit getDefaultSourceUnit () {
          return Units.METER;
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
         */
        public Function<Unit, String> getSourceUnitPresenter () {
          return Unit::getRawUnit;
        }
      });
      // the y coordinate of the current point
      fieldWorkers.add(new NumberFieldWorker<EarthPressureDiagramImportWorker>() {

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getName()
         */
        public String getName () {
          // Ordinate column for the current point, also limited to fully manual entry.
          return Resource.getLabel("ordonnee");
        }

        /*
         * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.
         * talren.business.Unit)
         */
        protected Formatter getFormatter (Unit systemUnit) {
          return PropertyPanel.METER_FORMATTER;
        }

        /*
         * @see
         * evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
         * evrilio.talren.business.Unit, evrilio.common.Nameable,
         * evrilio.talren.gui.wizard.ImportReport)
         */
        protected EarthPressureDiagramImportWorker setValueOnObject (double value, Unit sourceUnit,
            EarthPressureDiagramImportWorker object, ImportReport report) {
          // A frozen copy of the counter, for the same reason as in the abscissa column.
          final int counterCopy = counter;
          // Same even/odd rule: counter 2 sets the top Y of leg 1, and counter 3 sets its bottom
          // Y.
          if (counterCopy % 2 == 0) {
            MainFrame.getMainFrame().getUndoManager()
                .addEdit(new DoubleEdit<>(diagram, value, d -> d.getTopPoint(counterCopy / 2).getY(), (d, a) -> {
                  // Out-of-range leg indexes are swallowed here as well.
                  try {
                    d.setManualTopY(counterCopy / 2, a);
                  } catch (final IndexOutOfBoundsException e) {
                  }
                }, Resource.getLabel("modification_ordonnee_debut_troncon")).doo());
          } else {
            MainFrame.getMainFrame().getUndoManager()
                .addEdit(new DoubleEdit<>(diagram, value, d -> d.getBottomPoint(counterCopy / 2).getY(), (d, a) -> {
                  try {
                    d.setManualBottomY(counterCopy / 2, a);
                  } catch (final IndexOutOfBoundsException e) {
                  }
                }, Resource.getLabel("modification_ordonnee_fin_troncon")).doo());
          }
          return object;
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
         */
        public Sequence<Unit> getAvailableSourceUnits () {
          // Metre only, so the value is stored without conversion.
          return new SmartList<Unit>(1).add2(Units.METER);
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
         */
        public Unit getDefaultSourceUnit () {
          return Units.METER;
        }

        /*
         * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
         */
        public Function<Unit, String> getSourceUnitPresenter () {
          return Unit::getRawUnit;
        }
      });
    }
    // Pressure column, added in every mode and placed after the coordinate columns when those
    // exist.
    fieldWorkers.add(new NumberFieldWorker<EarthPressureDiagramImportWorker>() {

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getName()
       */
      public String getName () {
        return Resource.getLabel("pression2");
      }

      /*
       * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.
       * talren.business.Unit)
       */
      protected Formatter getFormatter (Unit systemUnit) {
        // The display formatter follows the current project's unit system rather than a fixed
        // unit.
        return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
      }

      /*
       * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
       * evrilio.talren.business.Unit, evrilio.common.Nameable,
       * evrilio.talren.gui.wizard.ImportReport)
       */
      protected EarthPressureDiagramImportWorker setValueOnObject (double value, Unit sourceUnit,
          EarthPressureDiagramImportWorker object, ImportReport report) {
        // if finished, do nothing
        if (finished)
          return object;
        // convert megapascal to kilopascal
        if (sourceUnit == Units.MEGAPASCAL)
          value *= 1000;
        // This copy is taken after the megapascal scaling, and it fixes which leg end the edit
        // touches.
        final int counterCopy = counter;
        // With counter 1 and a value of 0.25 MPa, the value becomes 250 and is written as the
        // bottom pressure of leg 0. An even counter writes the top pressure instead.
        if (counterCopy % 2 == 0) {
          // Each imported pressure becomes its own entry in the undo manager, applied immediately
          // through doo().
          MainFrame.getMainFrame().getUndoManager()
              .addEdit(new DoubleEdit<>(diagram, value, d -> d.getTopQ(counterCopy / 2), (d, a) -> {
                // An index past the last leg makes the setter do nothing.
                try {
                  d.setManualTopQ(counterCopy / 2, a);
                } catch (final IndexOutOfBoundsException e) {
                }
              }, Resource.getLabel("modification_pression_debut_troncon")).doo());
        } else {
          // The bottom-end counterpart, with its own undo label.
          MainFrame.getMainFrame().getUndoManager()
              .addEdit(new DoubleEdit<>(diagram, value, d -> d.getBottomQ(counterCopy / 2), (d, a) -> {
                try {
                  d.setManualBottomQ(counterCopy / 2, a);
                } catch (final IndexOutOfBoundsException e) {
                }
              }, Resource.getLabel("modification_pression_fin_troncon")).doo());
        }
        return object;
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
       */
      public Sequence<Unit> getAvailableSourceUnits () {
        // Kilopascal is listed first and is the default. Megapascal values are multiplied by 1000
        // in setValueOnObject.
        return new SmartList<Unit>().add2(Units.KILOPASCAL).add2(Units.MEGAPASCAL);
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
       */
      public Unit getDefaultSourceUnit () {
        return Units.KILOPASCAL;
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
       */
      public Function<Unit, String> getSourceUnitPresenter () {
        return Unit::getRawUnit;
      }

    });
    // Inclination column, added in every mode and always the last column.
    fieldWorkers.add(new NumberFieldWorker<EarthPressureDiagramImportWorker>() {

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getName()
       */
      public String getName () {
        return Resource.getLabel("inclinaison2");
      }

      /*
       * @see evrilio.talren.gui.worker.NumberFieldWorker#getFormatter(evrilio.
       * talren.business.Unit)
       */
      protected Formatter getFormatter (Unit systemUnit) {
        // A fixed GUIFactory formatter, independent of the system unit.
        return GUIFactory.DECIMAL_FORMATTER_00;
      }

      /*
       * @see evrilio.talren.gui.worker.NumberFieldWorker#setValueOnObject(double,
       * evrilio.talren.business.Unit, evrilio.common.Nameable,
       * evrilio.talren.gui.wizard.ImportReport)
       */
      protected EarthPressureDiagramImportWorker setValueOnObject (double value, Unit sourceUnit,
          EarthPressureDiagramImportWorker object, ImportReport report) {
        // if finished, do nothing
        if (finished)
          return object;

        // Inclination belongs to a leg rather than a point, so both the top row (counter 2k) and
        // the bottom row (counter 2k+1) write leg k. The bottom row is imported second, so its
        // value is the one left on the leg.
        final int counterCopy = counter;

        // Applied with doo() and registered with the undo manager like the other columns.
        MainFrame.getMainFrame().getUndoManager()
            .addEdit(new DoubleEdit<>(diagram, value, d -> d.getInclination(counterCopy / 2), (d, a) -> {
              // Out-of-range leg indexes are ignored, as in the other columns.
              try {
                d.setManualInclination(counterCopy / 2, a);
              } catch (final IndexOutOfBoundsException e) {
              }
            }, Resource.getLabel("modification_inclinaison_troncon")).doo());

        return object;
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getAvailableSourceUnits()
       */
      public Sequence<Unit> getAvailableSourceUnits () {
        // Degrees only, so the value is passed on unchanged.
        return new SmartList<Unit>(1).add2(Units.DEGREE);
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getDefaultSourceUnit()
       */
      public Unit getDefaultSourceUnit () {
        return Units.DEGREE;
      }

      /*
       * @see evrilio.talren.gui.worker.FieldWorker#getSourceUnitPresenter()
       */
      public Function<Unit, String> getSourceUnitPresenter () {
        return Unit::getRawUnit;
      }

    });
    return fieldWorkers;
  }

  /*
   * @see evrilio.common.Nameable#getName()
   */
  public String getName () {
    // Name and class name come from the diagram, so import report messages that print the object's
    // name show the diagram.
    return diagram.getName();
  }

  /*
   * @see evrilio.common.Nameable#getClassName()
   */
  public String getClassName () {
    return diagram.getClassName();
  }

}
