/*
 * Builds the same 2n+1 row one-at-a-time table as the global study, but from each parameter's
 * current mean and current standard deviation, read once here. Rows 2k+1 and 2k+2 hold parameter
 * k's minus and plus runs, the positions ResultCarousel compares. The instance stays attached to
 * every parameter until maybeStartNewIteration passes the last row.
 */
package evrilio.talren.business.variability;

import evrilio.common.Sequence;
import evrilio.talren.business.Situation;

public class RSMIteration implements Study {
	
	private final Sequence<VariableParameter> variableParameters;
	private int currentIterationNumber;
	private final double values[][];

	public RSMIteration(Sequence<VariableParameter> variableParameters, Situation situation) {
		this.variableParameters = variableParameters;
		// -1 means no row is active yet, so values asked now come from the parameter's current
		// mean.
		currentIterationNumber = -1;
		int n = variableParameters.size();
		values = new double[2 * n + 1][];
		values[0] = new double[n];
		for (int i = 0; i < values[0].length; i++) {
			values[0][i] = variableParameters.get(i).getCurrentMean();
		}
		for (int j = 0; j < n; j++) {
		   values[2 * j + 1] = new double[n];
           values[2 * j + 2] = new double[n];

           for (int i = 0; i < n; i++) {
           	if (j == i) {
           		values[2 * j + 1][i] = variableParameters.get(i).getCurrentMean() - 
           				variableParameters.get(i).getCurrentStandardDeviation();
           		values[2 * j + 2][i] = variableParameters.get(i).getCurrentMean() +
           				variableParameters.get(i).getCurrentStandardDeviation();
               } else {
           		values[2 * j + 1][i] = variableParameters.get(i).getCurrentMean();
           		values[2 * j + 2][i] = variableParameters.get(i).getCurrentMean();
               }
           }
       }
		for (int i = 0; i < n; i++) {
			variableParameters.get(i).setStudy(this);
		}
	}

	@Override
	public boolean maybeStartNewIteration() {
		// Each call past the end keeps incrementing and detaches the parameters again.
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
		if (currentIterationNumber == -1 || currentIterationNumber >= values.length) {
			return parameter.getCurrentMean();
		}
		int i = variableParameters.indexOf2(parameter);
		// NaN marks a parameter that is not in this study.
		return i > -1 ? values[currentIterationNumber][i] : Double.NaN;
	}

	public int getCurrentIterationNumber() {
		return currentIterationNumber;
	}

	public int getTotalIterationCount() {
		return values.length;
	}

}
