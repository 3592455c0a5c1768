package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.modification.Modifiable;

/**
 * Entité qui peut recevoir des commentaires.
 */
public interface Commentable extends ReadOnlyCommentable, Modifiable {

	/**
	 * Renvoie le commentaire dont on a le numéro.
	 * @param n le numéro demandé.
	 */
	@Override
	Comment getComment(int n);

	/**
	 * Renvoie la liste des commentaires.
	 */
	@Override
	Sequence<Comment> getComments();

	/**
	 * Appends the comment at the end of the list.
	 */
	void addComment(Comment newComment);

	/**
	 * Inserts the comment at the given position in the list.
	 */
	void addComment(Comment newComment, int newIndex);

	/**
	 * Removes the comment at the given position.
	 */
	void removeComment(int index);

	/**
	 * Removes the given comment object.
	 */
	void removeComment(Comment comment);

	/**
	 * Supprime tous les commentaires.
	 */
	void removeComments();

	/**
	 * Renvoie le projet situé au sommet de la hiérarchie.
	 * @return le sommet de la hiérarchie (un projet, donc).
	 */
	ReadOnlyProject getProject();

}
