package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Commentaire affecté à un élément commentable.
 */
public interface Comment extends ReadOnlyComment, XMLExportablePrototype, ModificationSource {

	/**
	 * Renvoie l'élément propriétaire de cet objet.
	 */
	@Override
	Commentable getCommentable();

	/**
	 * Définit la valeur de la position relative.
	 * @param p la valeur à affecter.
	 */
	void setRelativePoint(Point2D p);

	/**
	 * Définit la valeur de la position relative.
	 * @param x la valeur à affecter.
	 * @param y la valeur à affecter.
	 */
	void setRelativePoint(double x, double y);

	/**
	 * Définit la valeur de la position x relative.
	 * @param x la valeur à affecter.
	 */
	void setRelativePointX(double x);

	/**
	 * Définit la valeur de la position y relative.
	 * @param y la valeur à affecter.
	 */
	void setRelativePointY(double y);

	/**
	 * Définit la valeur du texte.
	 * @param text la valeur à affecter.
	 */
	void setText(String text);

	/**
	 * Returns a copy of this comment attached to the new owner.
	 */
	Comment cloneComment(Commentable newOwner);

}
