package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Nameable;
import evrilio.common.Sequence;

/**
 * Unmodifiable object that can own comments.
 */
public interface ReadOnlyCommentable extends Paintable, Nameable {
	
	/**
	 * Extract a comment among the comments of the current object.
	 * 
	 * @param index index of the comment to extract.
	 * @return the comment at index <code>index</code>.
	 */
	ReadOnlyComment getComment(int index);
	
	/**
	 * Return the comments of the current object.
	 * 
	 * @return the sequence of comments of the current object.
	 */
	Sequence<? extends ReadOnlyComment> getComments();
	
	/**
	 * Return the comments of the current object as the original list.
	 * 
	 * @return the original sequence of comments of the current object.
	 */
	Sequence<? extends ReadOnlyComment> getCommentsAsOriginalList();
	
	/**
	 * Return the number of comments linked to the current object.
	 * 
	 * @return the number of comments of the current object.
	 */
	int getCommentCount();
	
	/**
	 * Return the anchor point for the comments of the current object.
	 *
	 * @return the anchor point for comments.
	 */
	Point2D getAnchorForComments();
	
}
