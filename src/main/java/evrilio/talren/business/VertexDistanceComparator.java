package evrilio.talren.business;

import java.util.Comparator;

/**
 * Vertex comparator according to the distance to a reference
 * vertex.
 * 
 * @param <V>
 *            the vertex type
 */
public class VertexDistanceComparator<V extends Vertex> implements Comparator<V>
{

	/** The reference vertex */
	private final V referenceVertex;
	
	/**
	 * Simple constructor
	 * 
	 * @param referenceVertex
	 *            the reference vertex
	 */
	public VertexDistanceComparator(final V referenceVertex)
	{
		super();
		
		this.referenceVertex = referenceVertex;
	}

	@Override
	public int compare(final V o1, final V o2)
	{
		// Orders by Euclidean distance from the reference vertex, nearest first; equal distances
		// compare as equal, so ties keep no stable order of their own.
		return Double.compare(//
				referenceVertex.distance(o1.getPoint2D()), //
				referenceVertex.distance(o2.getPoint2D()));
	}

}
