/*
 * Classifies one parameter's tendency from column 0 of a results matrix and derives a next
 * unfavorable value from that parameter's current mean.
 */
package evrilio.talren.business.variability;

import Jama.Matrix;

import evrilio.common.Sequence;

public class ResultCarousel {

	private final Matrix g;
	private final Sequence<VariableParameter> variableParameters;
	private final int variableParameterIndex;
	private final boolean demandingMostUnfavorableValue;
	private final Tendency tendency;

	/**
	 * Defaults the most-unfavorable demand flag to false.
	 */
	public ResultCarousel(Matrix g, Sequence<VariableParameter> variableParameters, 
			int variableParameterIndex) {
		this(g, variableParameters, variableParameterIndex, false);
	}

	public ResultCarousel(Matrix g, Sequence<VariableParameter> variableParameters, 
			int variableParameterIndex, boolean demandingMostUnfavorableValue) {
		this.g = g;
		this.variableParameters = variableParameters;
		this.variableParameterIndex = variableParameterIndex;
		this.demandingMostUnfavorableValue = demandingMostUnfavorableValue;
		// FAVORABLE when the row 2k+2 result strictly exceeds the row 2k+1 result; a tie counts as
		// UNFAVORABLE.
		this.tendency = g.get(2 * variableParameterIndex + 2, 0) -
			g.get(2 * variableParameterIndex + 1, 0) > 0.0 ?
			Tendency.FAVORABLE : Tendency.UNFAVORABLE;
	}

	public double getNextUnfavorableValue() {
		// E.g. mean 20: a favorable tendency gives 5, otherwise 80; the mean is read at call time.
		if (tendency == Tendency.FAVORABLE) {
			return variableParameters.get(variableParameterIndex).getCurrentMean() / 4.0;
		}
		return variableParameters.get(variableParameterIndex).getCurrentMean() * 4.0;
	}

	public boolean isDemandingMostUnfavorableValue() {
		return demandingMostUnfavorableValue;
	}

	public Tendency getTendency() {
		return tendency;
	}

}
