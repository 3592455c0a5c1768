package evrilio.talren.gui.undo;

/**
 * Describes the types of model-adding undoable edits.
 */
public enum PointsAndSegmentsAdditionEditType {
	/** The addition consists in the importation of points */
	POINTS_IMPORTATION,

	/** The addition consists in the importation of segments */
	SEGMENTS_IMPORTATION,

	/** The addition consists in the creation of models */
	POINTS_AND_SEGMENTS_CREATION
}
