package evrilio.talren.gui.tool;

/**
 * A {@code NodeType} is a type of node in the project tree. This type is used
 * to determine which set of actions should be used when right clicking on the
 * tree at a specific node.
 */
public enum NodeType {
	/**
	 * A node that doesn't contain anything.
	 */
	PROJECT_NODE,
	/**
	 * Ze node that modifies the whole geometry. i.e. add, removes, edits, angle,
	 * soil layers, etc.
	 */
	GEOMETRY_NODE,
	/**
	 * Represents a soil class. Allows to edit soil properties parameters.
	 */
	SOIL_LAYER_NODE,
	/**
	 * Represents an edge of a wall.
	 */
	WALL_NODE,
	/**
	 * Represents a load that is applied as a multi segment load. Basically, it
	 * is either surcharge, water load or seism.
	 */
	LOAD_NODE,
	/**
	 * Represents reinforcement elements.
	 */
	REINFORCEMENT_NODE,
	/**
	 * Represents the state of a given stage.
	 */
	STAGE_NODE,
	/**
	 * Represents a situation.
	 */
	SITUATION_NODE,
	/**
	 * The node for adding a new stage.
	 */
	ADD_NEW_STAGE_NODE,
	/**
	 * The node for adding a new situation.
	 */
	ADD_NEW_SITUATION_NODE,
	/**
	 * Always visible, even if no calculation is loaded.
	 */
	ALWAYS_VISIBLE;
}
