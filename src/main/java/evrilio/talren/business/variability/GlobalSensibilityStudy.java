/*
 * One-at-a-time design over the variable parameters: a baseline row at each initial mean, then for
 * each parameter a row at mean minus and a row at mean plus its initial standard deviation. The
 * constructor attaches the study to every parameter; maybeStartNewIteration steps through the rows
 * and detaches it after the last.
 */
package evrilio.talren.business.variability;

import evrilio.common.Sequence;
import evrilio.talren.business.Situation;

public class GlobalSensibilityStudy implements Study {

	private final Sequence<VariableParameter> variableParameters;
	private int currentIterationNumber;
	private final double values[][];
	
	public GlobalSensibilityStudy(Sequence<VariableParameter> variableParameters, Situation situation) {
		this.variableParameters = variableParameters;
		currentIterationNumber = -1;
		int n = variableParameters.size();
		// For n parameters, 2n+1 rows; e.g. means 10,20 and deviations 1,2 give
		// [10,20],[9,20],[11,20],[10,18],[10,22].
		values = new double[2 * n + 1][];
		values[0] = new double[n];
		for (int i = 0; i < values[0].length; i++) {
			values[0][i] = variableParameters.get(i).getInitialMean();
		}
		for (int j = 0; j < n; j++) {
            values[2 * j + 1] = new double[n];
            values[2 * j + 2] = new double[n];
            for (int i = 0; i < n; i++) {
            	if (j == i) {
            		values[2 * j + 1][i] = variableParameters.get(i).getInitialMean() - 
            				variableParameters.get(i).getInitialStandardDeviation();
            		values[2 * j + 2][i] = variableParameters.get(i).getInitialMean() +
            				variableParameters.get(i).getInitialStandardDeviation();
                } else {
            		values[2 * j + 1][i] = variableParameters.get(i).getInitialMean();
            		values[2 * j + 2][i] = variableParameters.get(i).getInitialMean();
                }
            }
        }
		for (int i = 0; i < n; i++) {
			variableParameters.get(i).setStudy(this);
		}
	}
	
	@Override
	public boolean maybeStartNewIteration() {
		// Increments before testing, so the first call moves from -1 to row 0.
		boolean result = ++currentIterationNumber < values.length;
		if (!result) {
			for (int i = 0; i < variableParameters.size(); i++) {
				variableParameters.get(i).setStudy(null);
			}
		}
		return result;
	}

	@Override
	public double getCurrentValueForParameter(VariableParameter parameter) {
		// Before the first step or after the last, the parameter's current mean is returned.
		if (currentIterationNumber == -1 || currentIterationNumber >= values.length) {
			return parameter.getCurrentMean();
		}
		int i = variableParameters.indexOf2(parameter);
		// A negative index, for a parameter outside this study, gives NaN.
		return i > -1 ? values[currentIterationNumber][i] : Double.NaN;
	}

	public int getCurrentIterationNumber() {
		return currentIterationNumber;
	}

	public int getTotalIterationCount() {
		return values.length;
	}

}
