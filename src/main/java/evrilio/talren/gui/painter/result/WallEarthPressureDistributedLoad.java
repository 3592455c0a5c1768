package evrilio.talren.gui.painter.result;

import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;

/**
 * Presents one leg of a wall pressure diagram (earth or water) as a distributed load from its top
 * point (Q1) to its bottom point (Q2), at the leg inclination, so it can be drawn like other loads.
 * It has no group, signature, segment or name, and it cannot be selected.
 */
public class WallEarthPressureDistributedLoad extends AbstractLegDistributedLoad {

	private final ReadOnlyWallEarthPressureDiagram diagram;

	/**
	 * The index picks this leg in every accessor of the diagram. Values are read on each call, so
	 * changes to the diagram show at once.
	 */
	private final int legIndex;

	public WallEarthPressureDistributedLoad(ReadOnlyWallEarthPressureDiagram diagram, int legIndex) {
		this.diagram = diagram;
		this.legIndex = legIndex;
	}

	@Override
	public double getPoint1X() {
		return diagram.getTopPoint(legIndex).getX();
	}

	@Override
	public double getPoint1Y() {
		return diagram.getTopPoint(legIndex).getY();
	}

	@Override
	public double getQ1() {
		return diagram.getTopQ(legIndex);
	}

	@Override
	public double getPoint2X() {
		return diagram.getBottomPoint(legIndex).getX();
	}

	@Override
	public double getPoint2Y() {
		return diagram.getBottomPoint(legIndex).getY();
	}

	@Override
	public double getQ2() {
		return diagram.getBottomQ(legIndex);
	}

	@Override
	public double getAngle() {
		return diagram.getInclination(legIndex);
	}

	@Override
	public String getName() {
		// A wall diagram leg never has a name.
		return "";
	}
}
