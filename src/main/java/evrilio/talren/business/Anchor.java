package evrilio.talren.business;

/**
 * {@link Reinforcement} for a retaining wall
 */
public interface Anchor extends ReadOnlyAnchor, Reinforcement {
	/**
	 * @param qsOrigin
	 *            the origin of Qs
	 */
	void setQsOrigin(QsOrigin qsOrigin);

	/**
	 * @param rqsCalculatedFromQsAndAlpha
	 *            whether Rqs is calculated from Qs and alpha
	 */
	void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha);
}
