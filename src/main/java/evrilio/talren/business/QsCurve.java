package evrilio.talren.business;

import java.util.function.DoubleUnaryOperator;

import org.jfree.data.Range;

import evrilio.common.Resource;

/**
 * Enumeration representing the Qs curves giving a Qs value as a function of a PL value, each curve having a PL range
 * and a function computed either with the historical formula or with the optimized formula.
 */
public enum QsCurve {

	/**
	 * Curve for silt with gravity injection.
	 */
	A1 {

		// Range bounds follow each curve, so functions are meant to be read only within them.
		@Override
		public Range getPlRange() {
			return new Range(.4, 2.6);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			// Any method that is not HISTORICAL_FORMULA, null included, falls through to the
			// optimized formula.
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Historical curves are power laws a * PL^b; at PL = 1 this gives .07941.
				return pl -> .07941 * Math.pow(pl, .5217);
			}
			// Optimized formula.
			return pl -> 1 / (1 - Math.pow(1 / pl, Math.pow(13.627326671113135, pl)) -
								(26.850551787229847 + (pl / 0.0024942619756283344 + 212.2771918389015 + 233.7246208144718))) *
								90.69110360918813 + 0.1858356633003282;
		}

		@Override
		public String toString() {
			return Resource.getLabel("limon_injection_gravitaire");
		}

	},

	/**
	 * Curve for gravel with gravity injection.
	 */
	G1 {

		// Gravity-injected gravel spans PL from .5 to 3.2.
		@Override
		public Range getPlRange() {
			return new Range(.5, 3.2);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .09667.
				return pl -> .09667 * Math.pow(pl, .6836);
			}
			// Optimized formula.
			return pl -> (Math.pow(0.4919966474570084, Math.log(Math.E * (1 / Math.log(Math.exp(Math.pow(Math.pow(pl, pl), 0.2284470593146746))))) * Math.pow(pl, 1.3529702959198706)) - (pl - 1)) *
						-0.05190292632811659 + 0.12011129501354949;
		}

		@Override
		public String toString() {
			return Resource.getLabel("grave_injection_gravitaire");
		}

	},

	/**
	 * Curve for gravel with low-pressure injection.
	 */
	G2 {

		@Override
		public Range getPlRange() {
			return new Range(.5, 3.5);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .2219.
				return pl -> .2219 * Math.pow(pl, .8741);
			}
			// Optimized formula.
			return pl -> Math.exp(Math.log(Math.exp(Math.pow(Math.sqrt(1.9649397209155604 * pl) + pl, 1.680732290228271)) - 1) *
						-0.056230780943502104) * -0.8794764049349693 + 0.913578310995137;
		}

		@Override
		public String toString() {
			return Resource.getLabel("grave_injection_basse_pression");
		}

	},

	/**
	 * Curve for driven gravel.
	 */
	G3 {

		@Override
		public Range getPlRange() {
			return new Range(.5, 4);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .02569.
				return pl -> .02569 * Math.pow(pl, .7266);
			}
			// Optimized formula.
			return pl -> 1 / (-(6.624255121488383 *
								Math.exp(Math.exp(
									Math.log(pl) - 0.734079952252213
								)) +
								5.174031383760188 *
								(-0.4448482638293494 - Math.log(Math.exp(pl)))
							   ) *
						(2 * pl + Math.pow(0.9350229541468308, -Math.pow(pl, pl)))) * 0.34683367679839966 + 0.060709835898778396;
		}

		@Override
		public String toString() {
			return Resource.getLabel("grave_battage");
		}

	},

	/**
	 * Curve for marl with gravity injection.
	 */
	M1 {

		@Override
		public Range getPlRange() {
			return new Range(.8, 4);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .103.
				return pl -> .103 * Math.pow(pl, .6067);
			}
			// Optimized formula.
			return pl -> (3.3372985439468548 * Math.pow(Math.pow(pl / 0.0015546414522376228, Math.exp(pl)), -0.03281995131872274) -
						Math.pow(0.3830589182637216 * pl, -(pl + 1.9018875552835914e-05 + 0.5623671043407283))) *
						0.04997357771163399 + 0.23056115259895008;
		}

		@Override
		public String toString() {
			return Resource.getLabel("marno_injection_gravitaire");
		}

	},

	/**
	 * Curve for rock with gravity injection.
	 */
	R1 {

		@Override
		public Range getPlRange() {
			return new Range(1.5, 5);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .1284, below the lower bound 1.5 of this
				// curve.
				return pl -> .1284 * Math.pow(pl, .8297);
			}
			// Optimized formula.
			return pl -> Math.pow(Math.sqrt(1 / (pl - 0.30815467769189964)) +
						(pl - 1 / (Math.E + (pl - 510.44192195242476 / (70.7684775495083 - Math.sqrt(Math.exp(pl)))))),
						-0.05556429426998456) * -6.797753241509489 + 6.606549906939748;
		}

		@Override
		public String toString() {
			return Resource.getLabel("rocher_injection_gravitaire");
		}

	},

	/**
	 * Curve for sand with gravity injection.
	 */
	S1 {

		@Override
		public Range getPlRange() {
			return new Range(.5, 3);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .07682.
				return pl -> .07682 * Math.pow(pl, .5132);
			}
			// Optimized formula.
			return pl -> 1.066996085542791 / Math.log((Math.pow(Math.sqrt(1 / pl), Math.sqrt(Math.pow(3.3614574379390185, Math.sqrt(Math.sqrt(pl))))) + pl) *
						0.9632886040658172) * Math.exp((2.360373326334333 - (Math.exp(pl) + pl) - pl) / 5.286147827935963 *
							(Math.exp(Math.exp(1 - pl)) + 3.4810796281531964 * (1 / pl) / -5.653907531090629)) *
						-0.06807406192659826 + 0.12471454651362568;
		}

		@Override
		public String toString() {
			return Resource.getLabel("sable_injection_gravitaire");
		}

	},

	/**
	 * Curve for driven sand.
	 */
	S3 {

		@Override
		public Range getPlRange() {
			// Same PL range as S1, while the coefficients differ.
			return new Range(.5, 3);
		}

		@Override
		public DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod) {
			if (qsCalculationMethod == QsCalculationMethod.HISTORICAL_FORMULA) {
				// Power law; at PL = 1 this returns .06218.
				return pl -> .06218 * Math.pow(pl, .5511);
			}
			// Optimized formula.
			return pl -> Math.pow(Math.pow(1 / (0.05507582518394939 * (1 / pl * 54.054762606354146 / Math.exp(-0.18221646587756568 * pl)) * 2.090089420313381), Math.log(121.87013172320812 +
						-(119.2394889750033 - pl))), Math.exp(pl / 6630.184668147791)) * 1.0638187800162169 - 0.012436852093362346;
		}

		@Override
		public String toString() {
			return Resource.getLabel("sable_battage");
		}

	};

	/**
	 * Extract the <code>PL</code> range defining the boundaries of a Qs curve.
	 *
	 * @return a range for <code>PL</code> over which it is possible to compute a Qs value with the curve <code>this</code>.
	 */
	public abstract Range getPlRange();

	/**
	 * Return the <code>&#x394;PL</code> value used to read the curve <code>this</code> for PL values in its range.
	 *
	 * @return a <code>PL</code> increment used to read the curve <code>this</code> for PL values in its range.
	 */
	public double getDeltaPl() {
		// With the step of .1, the A1 range of .4 to 2.6 is read at 23 points.
		return .1;
	}

	/**
	 * Return the function giving a Qs value from a given PL value.
	 *
	 * @param qsCalculationMethod
	 * 		Method used for calculating Qs: historical formula or optimized formula.
	 * @return the function <code>PL --&gt; Qs</code> of the present curve.
	 */
	public abstract DoubleUnaryOperator getQsFunction(QsCalculationMethod qsCalculationMethod);

}
