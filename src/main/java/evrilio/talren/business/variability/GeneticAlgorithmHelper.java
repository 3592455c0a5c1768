/*
 * Hooks to generate and validate candidate values; default generation may consult a
 * ResultCarousel.
 */
package evrilio.talren.business.variability;

import java.util.Random;

public interface GeneticAlgorithmHelper {

	double generateNewValue(Random random);

	boolean isValueCorrect(double newValue);

	double generateDefaultValue(Random random, ResultCarousel resultCarousel);

}
