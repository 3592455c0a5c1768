/*
 * Error control on one anisotropy point of a soil layer. When anisotropy is on, the angle must lie
 * strictly between -90 and 90. The first and last points pass whatever their angle. The static
 * helper applies the same rule to a whole layer and returns the indices that fail.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlyAnisotropyValue;
import evrilio.talren.business.ReadOnlySoilLayer;

/**
 * L'angle d'anisotropie doit être strictement compris entre -90° et 90°,
 * sauf pour le premier et le dernier point d'anisotropie qui ne sont pas contrôlés.
 *
 */
public class AnisotropyValueInvalidAngleError extends AbstractCachedControl<ReadOnlyAnisotropyValue> {

	public AnisotropyValueInvalidAngleError(final ReadOnlyAnisotropyValue anisotropyValue) {
		super(anisotropyValue);
	}

	@Override
	protected boolean isPassedImpl() {
		if (!controllable.getSoilLayer().isAnisotropy())
			return true;
		final int idx = controllable.getSoilLayer().getAnisotropyValues().indexOf2(controllable);
		// The index is found by searching the layer's list; with 4 points, only indices 1 and 2
		// are checked.
		if (idx == 0 || idx == controllable.getSoilLayer().getAnisotropyValueCount() - 1)
			return true;
		return (controllable.getAngle() > -90 && controllable.getAngle() < 90);
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		// The message shows a position counted from 1, so the point at index 2 is reported as 3.
		return Resource.getLabel("angle_hors_limite_erreur",
				new String[] { "%u", "" + (controllable.getSoilLayer().getAnisotropyValues().indexOf2(controllable) + 1) });
	}

	public int[] pointsWithAngleOutOfRange() {
		return pointsWithAngleOutOfRange(controllable.getSoilLayer());
	}

	/**
	 * Indices returned are 0-based and run from 1 to count minus 2; a layer with anisotropy off,
	 * or with at most 2 points, gives an empty array.
	 */
	public static int[] pointsWithAngleOutOfRange(final ReadOnlySoilLayer soilLayer) {
		final List2<Integer> pointsWithAngleOutOfRange = new SmartList<Integer>();
		if (soilLayer.isAnisotropy())
			for (int i = 1; i < soilLayer.getAnisotropyValueCount() - 1; i++) {
				// This is the negation of the check in isPassedImpl, so exactly -90 or 90 is out
				// of range.
				if (soilLayer.getAnisotropyValue(i).getAngle() <= -90 || soilLayer.getAnisotropyValue(i).getAngle() >= 90)
					pointsWithAngleOutOfRange.add(i);
			}
		return unboxList(pointsWithAngleOutOfRange);
	}

	private static int[] unboxList(final List2<Integer> pointsWithAngleOutOfRange) {
		final int[] result = new int[pointsWithAngleOutOfRange.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = pointsWithAngleOutOfRange.get(i);
		return result;
	}

}
