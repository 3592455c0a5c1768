/*
 * Produces default names for new stages; a name-based overload hands off to SituationUtils.
 */
package evrilio.talren.business;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evrilio.common.Resource;

public final class StageUtils {

	private StageUtils() {
	}

	public static String getNextValidName(String previousName) {
		return SituationUtils.getNextValidName(previousName);
	}
	
	/**
	 * Takes the largest number among stage names that match "<phase label> <digits>" exactly,
	 * raises it to the stage count, then adds one. For example, "phase 2" and "phase 7" among
	 * three stages give "phase 8", and three unnumbered stages give "phase 4".
	 */
	public static String getNextValidName(ReadOnlyProject project) {
		int maxIndex = 0;
		Pattern pattern = Pattern.compile(Resource.getLabel("phase")+" ([0-9]+)");
		for (ReadOnlyStage stage : project.getStages()) {
			Matcher matcher = pattern.matcher(stage.getName());
			if (matcher.matches()) {
				try {
					// A digit run too large for an int throws here, and that name is skipped.
					int index = Integer.parseInt(matcher.group(1));
					if (index > maxIndex) {
						maxIndex = index;
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		// Anzahl der Stages ebenfalls beachten
		maxIndex = Math.max(maxIndex, project.getStageCount());
		return Resource.getLabel("phase")+" "+(maxIndex+1);
	}

}
