/*
 * Wraps a wall with a situation for display, flagging walls disabled in the situation's stage.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.Wall;

public class WallItem {
	
	private final Wall wall;
	private final ReadOnlySituation situation;
	
	public WallItem(Wall wall, ReadOnlySituation situation) {
		this.wall = wall;
		this.situation = situation;

	}

	@Override
	public String toString() {
		// A null wall gets its own label; otherwise the stage decides whether to add the warning
		// suffix.
		if (this.wall == null)
			return Resource.getLabel("mur_item_null");
		else if (this.situation.getStage().isWallEnabled(this.wall)) {
			return this.wall.toString();
		}
		else {
			return this.wall.toString() + " (" + Resource.getLabel("attention_mur_desactive_phase") + ")";
		}
	}
	
	public Wall getWall() {
		return wall;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof WallItem))
			return false;
		
		WallItem anotherWallItem = (WallItem) o;
		// Compares walls by identity; the situations are ignored.
		return this.wall == anotherWallItem.wall;
	}

}
