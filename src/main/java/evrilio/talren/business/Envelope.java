package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.generic.GenericEnvelope;

/**
 * Enveloppe de l'état pseudo-plastique à la rupture
 */
public interface Envelope<
V extends Vertex,
E extends Edge<V>
> extends GenericEnvelope<V, E> {
	/**
	 * Vérifie si un segment est inclu dans l'enveloppe
	 * @param segment segment à tester
	 * @return true si le segment est inclus dans l'enveloppe
	 */
	<F extends Edge<? extends V>> boolean isEdgeInEnvelope(F segment);

	/**
	 * Vérifie si un point est inclus dans l'enveloppe
	 * @param point point à tester
	 * @return true si le point est inclus dans l'enveloppe
	 */
	boolean isPointInEnvelope(Point2D point);

	/** Imprime les arêtes de l'enveloppe */
	void printEdges();

	/** Imprime les points de l'enveloppe */
	void printVertices();

	/**
	 * Intersection suivant une abscisse x
	 * @param x abscisse considérée
	 * @return liste des points commun
	 */
	Sequence<Point2D> getAbscissaPoints(double x);
}
