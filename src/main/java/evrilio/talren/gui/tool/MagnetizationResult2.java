/*
 * Immutable set of four flags recording magnetization onto the horizontal grid, the vertical grid,
 * XMin and XMax, each fixed by the constructor and read through its getter. Unlike
 * MagnetizationResult1 it carries no point, paintables or uncertainty flag.
 */
package evrilio.talren.gui.tool;

public class MagnetizationResult2 {
	private final boolean	magnetizedOnHorizontalGrid;
	private final boolean	magnetizedOnVerticalGrid;
	private final boolean	magnetizedOnXMin;
	private final boolean	magnetizedOnXMax;

	public MagnetizationResult2(boolean magnetizedOnHorizontalGrid, boolean magnetizedOnVerticalGrid,
			boolean magnetizedOnXMin, boolean magnetizedOnXMax) {
		this.magnetizedOnHorizontalGrid = magnetizedOnHorizontalGrid;
		this.magnetizedOnVerticalGrid = magnetizedOnVerticalGrid;
		this.magnetizedOnXMin = magnetizedOnXMin;
		this.magnetizedOnXMax = magnetizedOnXMax;
	}

	public boolean isMagnetizedOnHorizontalGrid() {
		return magnetizedOnHorizontalGrid;
	}

	public boolean isMagnetizedOnVerticalGrid() {
		return magnetizedOnVerticalGrid;
	}

	public boolean isMagnetizedOnXMin() {
		return magnetizedOnXMin;
	}

	public boolean isMagnetizedOnXMax() {
		return magnetizedOnXMax;
	}
}
