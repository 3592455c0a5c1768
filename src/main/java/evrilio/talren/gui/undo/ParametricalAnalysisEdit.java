package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XFSearchType;
import evrilio.talren.gui.undo.component.UndoableEnumComponent;

/**
 * Undoable edit for change in parametrical analysis.
 *
 */
public class ParametricalAnalysisEdit extends EnumComboBoxEdit<ParametricalAnalysis> {

	private final Situation situation;
	private CalculationMethod previousCalculationMethod;
	private XFSearchType previousXFSearchType;
	/**
	 * A null value means redo did not change the setting, so undo leaves it alone. Boxed Booleans
	 * are used so that null can mean this.
	 */
	private Boolean previousAutomaticSearchOfDestabilizingAcceleration;
	private Boolean previousAutomaticSearchOfMostCriticalSeismicCombination;

	/**
	 * Constructor with the given parameters.
	 * 
	 * @param situation the situation whose parametrical analysis is changed.
	 * @param oldValue the original value for the property.
	 * @param newValue the new value for the property.
	 * @param enumSource accessor to the parametrical analysis (with a GUI
	 *        interface with combo boxes).
	 * @param presentationName name shown in the undo list.
	 */
	public ParametricalAnalysisEdit(Situation situation, ParametricalAnalysis oldValue,
			ParametricalAnalysis newValue, UndoableEnumComponent.EnumSource<ParametricalAnalysis> enumSource,
			String presentationName) {
		super(oldValue, newValue, enumSource, presentationName);

		this.situation = situation;
		this.previousCalculationMethod = null;
		this.previousXFSearchType = null;
		this.previousAutomaticSearchOfDestabilizingAcceleration = null;
		this.previousAutomaticSearchOfMostCriticalSeismicCombination = null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
	public void undo() throws CannotUndoException {
		if (!canUndo())
			throw new CannotUndoException();

		done = false;

		// Restores the settings changed by the redo
		if (previousXFSearchType != null) {
			situation.setXFSearchType(previousXFSearchType);
			previousXFSearchType = null;
		}
		if (previousCalculationMethod != null) {
			situation.setCalculationMethod(previousCalculationMethod);
			previousCalculationMethod = null;
		}
		if (previousAutomaticSearchOfDestabilizingAcceleration != null) {
			situation.setAutomaticSearchOfDestabilizingAcceleration(
					previousAutomaticSearchOfDestabilizingAcceleration);
			previousAutomaticSearchOfDestabilizingAcceleration = null;
		}
		if (previousAutomaticSearchOfMostCriticalSeismicCombination != null) {
			situation.setAutomaticSearchOfMostCriticalSeismicCombination(
					previousAutomaticSearchOfMostCriticalSeismicCombination);
			previousAutomaticSearchOfMostCriticalSeismicCombination = null;
		}
		// The parametrical analysis is reset after the dependent settings have been restored,
		// reversing the order used in redo.
		enumSource.setValue(oldValue);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
	public void redo() throws CannotRedoException {
		if (!canRedo())
			throw new CannotRedoException();

		// Modify parametrical analysis
		enumSource.setValue(newValue);

		// Apply necessary mutual constraints

		// No slice method in an XQ or earth pressure study: yield design is used instead
		if ((newValue == ParametricalAnalysis.XQ
						|| newValue == ParametricalAnalysis.EARTH_PRESSURE)
				&& situation.getCalculationMethod().isSliceMethod()) {
			// The method is saved only when it is replaced, so undo restores it only in that case.
			previousCalculationMethod = situation.getCalculationMethod();
			situation.setCalculationMethod(CalculationMethod.YIELD_DESIGN);
		}

		// No automatic XF search or destabilizing acceleration search during a
		// parameter study (except for variability)
		if (newValue != ParametricalAnalysis.PLAIN
				&& newValue != ParametricalAnalysis.VARIABILITY) {
			// Plain and variability studies keep automatic searches. Any other study switches them
			// off, saving what was switched off.
			if (situation.getXFSearchType().isAutomatic()) {
				previousXFSearchType = situation.getXFSearchType();
				situation.setXFSearchType(
						XFSearchType.CALCULATION_WITH_IMPOSED_VALUE);
			}
			if (situation.isAutomaticSearchOfDestabilizingAcceleration()) {
				// Only the value true is ever saved here, since the setting is only changed when
				// it was on.
				previousAutomaticSearchOfDestabilizingAcceleration = Boolean.TRUE;
				situation.setAutomaticSearchOfDestabilizingAcceleration(false);
			}
		}

		// No automatic seismic combination search during a study of earth
		// pressure diagrams
		if (newValue == ParametricalAnalysis.EARTH_PRESSURE
				&& situation.isAutomaticSearchOfMostCriticalSeismicCombination()) {
			previousAutomaticSearchOfMostCriticalSeismicCombination = Boolean.TRUE;
			situation.setAutomaticSearchOfMostCriticalSeismicCombination(false);
		}
		done = true;
	}
}
