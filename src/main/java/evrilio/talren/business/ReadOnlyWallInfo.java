/*
 * Read-only wall settings in a situation: the wall, how its base is determined, and the Y of two
 * base points, each paired with a flag telling whether it was entered.
 */
package evrilio.talren.business;

import evrilio.talren.business.control.Controllable;

public interface ReadOnlyWallInfo extends Controllable {

	public ReadOnlySituation getSituation();

	public ReadOnlyWall getWall();

	public WallBaseDeterminationType getBaseDeterminationType();

	public double getBasePoint1Y();

	public boolean isBasePoint1YEntered();

	public double getBasePoint2Y();

	public boolean isBasePoint2YEntered();
}
