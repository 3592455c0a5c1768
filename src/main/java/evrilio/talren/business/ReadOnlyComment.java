package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.control.Controllable;

/**
 * Unmodifiable comment linked to a commentable object of the current project.
 */
public interface ReadOnlyComment extends Paintable, Controllable {
	
	/**
	 * Return the object owning the comment.
	 * 
	 * @return the {@link ReadOnlyCommentable} object owning the comment.
	 */
	ReadOnlyCommentable getCommentable();
	
	/**
	 * Return the relative point of the comment.
	 * 
	 * @return the relative point of the current comment.
	 */
	Point2D getRelativePoint();
	
	/**
	 * Return the abscissa of the relative point of the comment.
	 * 
	 * @return the abscissa of the relative point.
	 */
	double getRelativePointX();
	
	/**
	 * Return the ordinate of the relative point of the comment.
	 * 
	 * @return the ordinate of the relative point.
	 */
	double getRelativePointY();
	
	/**
	 * Return the text of the current comment.
	 * 
	 * @return the text of the {@link ReadOnlyComment} object.
	 */
	String getText();
	
}
