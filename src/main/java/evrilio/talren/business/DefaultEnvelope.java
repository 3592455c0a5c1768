package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Edges are held in order, each sharing one vertex with its neighbours; input and output vertices
 * are found from that shared vertex.
 */
public class DefaultEnvelope<V extends Vertex, E extends Edge<V>> extends AbstractEnvelope<V, E>
{
    // l'enveloppe a besoin d'une ref vers le projet pour connaitre son xmin
    private final ReadOnlyProject realProject;
    // au cas ou on utilise l'enveloppe pour polygoniser un Project en cours de creation
    // il ne doit y avoir qu'un seul des 2 attributs non null
    private final PolygonizableProject specifiedProject;

    /**
     * Exactly one of the two project references is set; the other stays null.
     */
    public DefaultEnvelope(ReadOnlyProject realProject, Sequence<E> envelopeEdges)
    {
        super(envelopeEdges);
        this.realProject = realProject;
        this.specifiedProject = null;
    }

    public DefaultEnvelope(PolygonizableProject specifiedProject, Sequence<E> envelopeEdges)
    {
        super(envelopeEdges);
        this.realProject = null;
        this.specifiedProject = specifiedProject;
    }

    /**
     * The cast picks the ReadOnlyProject constructor, so a Project takes the same path as a
     * read-only one.
     */
    public DefaultEnvelope(Project project, Sequence<E> envelopeEdges)
    {
        this((ReadOnlyProject) project, envelopeEdges);
    }

    @Override
    public <F extends Edge<? extends V>> V getInputtingVertexForEdge(F edge)
    {
        return getInputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
    }

    @Override
    public V getInputtingVertexForEdgeAt(int index)
    {
        // An index from indexOf2 that is not found, or is out of range, gives null, not an
        // exception.
        if (index < 0 || index >= envelopeEdges.size())
            return null;

        // The first edge has no previous edge, so its input is the end not shared with the next
        // edge.
        if (index == 0)
        {
            if (envelopeEdges.size() == 1)
            {
                // cas particulier : l'enveloppe n'est constituee que d'une arete confondue avec la paroi
                // il faut trouver le vertex qui se superpose a la paroi
                return Tools.areApproximatelyEqual(envelopeEdges.getFirst().getVertex1().getX(), realProject != null ? realProject.getXMin() : specifiedProject.getXMin(), 1E-3) ? envelopeEdges.getFirst().getVertex1() : envelopeEdges.getFirst().getVertex2();
            }

            // on cherche le sommet 1 ou le sommet 2 de l'arete commun avec l'arete suivante
            return envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex1() || envelopeEdges.getFirst().getVertex1() == envelopeEdges.get(1).getVertex2() ? envelopeEdges.getFirst().getVertex2() : envelopeEdges.getFirst().getVertex1();
        }
        else
        {
            // The end shared with the previous edge is the input.
            if (envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex1() || envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index - 1).getVertex2())
                return envelopeEdges.get(index).getVertex1();
            return envelopeEdges.get(index).getVertex2();
        }

    }

    @Override
    public <F extends Edge<? extends V>> V getOutputtingVertexForEdge(F edge)
    {
        return getOutputtingVertexForEdgeAt(envelopeEdges.indexOf2(edge));
    }

    @Override
    public V getOutputtingVertexForEdgeAt(int index)
    {
        if (index < 0 || index >= envelopeEdges.size())
            return null;

        if (index == envelopeEdges.size() - 1)
        {
            if (envelopeEdges.size() == 1)
            {
                // cas particulier : l'enveloppe n'est constituee que d'une arete confondue avec la paroi
                // il faut trouver le vertex qui se superpose a la paroi
                return Tools.areApproximatelyEqual(envelopeEdges.getLast().getVertex1().getX(), realProject != null ? realProject.getXMin() : specifiedProject.getXMin(), 1E-3) ? envelopeEdges.getLast().getVertex2() : envelopeEdges.getLast().getVertex1();
            }

            // on cherche le sommet 1 ou le sommet 2 de l'arete commun avec l'arete precedente
            return envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex1() || envelopeEdges.getLast().getVertex1() == envelopeEdges.get(envelopeEdges.size() - 2).getVertex2() ? envelopeEdges.getLast().getVertex2() : envelopeEdges.getLast().getVertex1();
        }
        else
        {
            // The end shared with the next edge is the output.
            if (envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex1() || envelopeEdges.get(index).getVertex1() == envelopeEdges.get(index + 1).getVertex2())
                return envelopeEdges.get(index).getVertex1();
            return envelopeEdges.get(index).getVertex2();
        }

    }

    @Override
    public E getInputtingEdgeAtPoint(Point2D point)
    {
        // Scans from the last edge, so a point shared by two edges gives the later one; the output
        // search scans forward and gives the earlier one.
        for (int i = envelopeEdges.size() - 1; i >= 0; i--)
        {
            if (envelopeEdges.get(i).isPointOnEdge(point))
                return envelopeEdges.get(i);
        }
        return null;
    }

    @Override
    public E getOutputtingEdgeAtPoint(Point2D point)
    {
        for (int i = 0; i < envelopeEdges.size(); i++)
        {
            if (envelopeEdges.get(i).isPointOnEdge(point))
                return envelopeEdges.get(i);
        }
        return null;
    }

    @Override
    public int getEnvelopeVertexCount()
    {
        // A chain of n edges has n+1 vertices; e.g. 3 edges give 4 vertices.
        return envelopeEdges.size() + 1;
    }

    @Override
    public Sequence<V> getEnvelopeVertices()
    {
        try
        {
            // reflexion : determine le type generique de <V>
            Class<?> vertexType = null;
            // Throws on an empty envelope; the catch then turns that into null.
            for (Type interfaze : envelopeEdges.getFirst().getClass().getGenericInterfaces())
            {
                if ((interfaze instanceof ParameterizedType) && ((ParameterizedType) interfaze).getRawType().equals(Edge.class))
                {
                    // Only edge classes that name Edge with a concrete type argument pass here;
                    // otherwise null is returned.
                    vertexType = (Class<?>) ((ParameterizedType) interfaze).getActualTypeArguments()[0];
                    break;
                }
            }
            if (vertexType == null)
                return null;

            List2<V> envelopeVertices = new SmartList<V>();
            for (int i = 0; i < envelopeEdges.size(); i++)
            {
                envelopeVertices.add(getInputtingVertexForEdgeAt(i));
            }

            // second extremite de la derniere arete de l'enveloppe
            envelopeVertices.add(getOutputtingVertexForEdgeAt(envelopeEdges.size() - 1));

            return envelopeVertices;
        } catch (Exception e)
        {
            return null;
        }
    }
}
