/*
 * Declares read access to the outer boundary of a polygon as edges of type E between vertices of
 * type V, with lookups of edges and vertices by point or edge index, and conversion between a
 * point and a double location along the boundary.
 */
package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Vertex;

/**
 * Reprezentuje zewnêtrzn¹ obudowê wielok¹ta.
 * @param <V> obs³ugiwany typ wierzcho³ków 
 * @param <E> obslugiwany typ krawedzi
 */
public interface GenericEnvelope<V extends Vertex,E extends Edge<V>> {
    public int getEnvelopeEdgeCount();
    public int getEnvelopeVertexCount();
    public Sequence<E> getEnvelopeEdges();
    public Sequence<V> getEnvelopeVertices();
    public E getInputtingEdgeAtPoint( final Point2D atPoint );
    public E getOutputtingEdgeAtPoint( final Point2D atPoint );
    public E getEdgeAtPoint( final Point2D atPoint );
    /**
     * The wildcard bound lets callers pass edges built on any subtype of V.
     */
    public <F extends Edge<? extends V>> V getInputtingVertexForEdge( final F edge );
    public V getInputtingVertexForEdgeAt( final int index );
    public <F extends Edge<? extends V>> V getOutputtingVertexForEdge( final F edge );
    public V getOutputtingVertexForEdgeAt( final int index );
    public double getAbsoluteLocationOfPointInEnvelope( final Point2D point );
    public Point2D getPointAtAbsoluteLocationInEnvelope( double location );
}
