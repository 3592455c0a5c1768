package evrilio.talren.business;

import evrilio.talren.business.modification.Modification;

/**
 * Default implementation of a point movement<br>
 * 
 * @param <M>
 *            point movement class
 */
public abstract class AbstractPointMovement<M extends AbstractPointMovement> implements PointMovement<M> {
	/**
	 * Point which has been moved
	 */
	protected final MovablePoint movablePoint;

	/**
	 * Default constructor
	 * 
	 * @param movablePoint
	 */
	public AbstractPointMovement(MovablePoint movablePoint) {
		this.movablePoint = movablePoint;
	}

	@Override
	public MovablePoint getMovablePoint() {
		return movablePoint;
	}

	/**
	 * {@inheritDoc}<br>
	 * The default implementation removes result files of a Situation if the
	 * moved point was located in this Situation.
	 */
	@Override
	public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
		// Compared by reference to the moved point's situation.
		return situation == movablePoint.getSituation();
	}

	/**
	 * {@inheritDoc}<br>
	 * The default implementation doesn't clear the shear values of any
	 * NailShearProfile.
	 */
	@Override
	public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
		return false;
	}

	/**
	 * {@inheritDoc}<br>
	 * The default implementation doesn't clear the calculated interstitial
	 * pressure mesh of any Stage.
	 */
	@Override
	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
		return false;
	}

	/**
	 * {@inheritDoc}<br>
	 * The default implementation doesn't clear the combinations of any
	 * Situation.
	 */
	@Override
	public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}

	/**
	 * {@inheritDoc}<br>
	 * The default implementation doesn't clear the wall-earth pressure diagrams
	 * of any Situation.
	 */
	@Override
	public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
		return false;
	}
}
