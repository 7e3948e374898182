// Stand-in for the OPlan SDK's ConfigGraph: the graph of the targets of a system configuration that a
// product plug-in builds (constructConfigGraph) and the commands query for their targets.
package oracle.oplan.sdk.graphlib;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import model.SystemInstance;
import model.common.AbstractBaseTarget;
import model.common.Host;

import oracle.opatch.system.automation.jaxb.Stripe;

public abstract class ConfigGraph
{
    protected SystemInstance si;

    protected AdjacencyListGraph<AbstractBaseTarget> adjacencyListGraph = new AdjacencyListGraph<AbstractBaseTarget>();

    private Comparator<? super AbstractBaseTarget> vertexComp = null;

    private Host localHost;

    /**
     * A graph whose vertices are listed in the order of the given comparator.
     */
    public ConfigGraph(Comparator<? super AbstractBaseTarget> vertexComp, SystemInstance si)
    {
        this.vertexComp = vertexComp;
        this.si = si;
        this.localHost = initLocalHost(si, null);
        constructConfigGraph();
    }

    /**
     * A graph seen from the given local host (null: the plug-in finds it in the configuration).
     */
    public ConfigGraph(SystemInstance si, Host localHost)
    {
        this.si = si;
        this.localHost = initLocalHost(si, localHost);
        constructConfigGraph();
    }

    /**
     * The host OPlan runs on, given the one the product driver reported (may be null).
     */
    public abstract Host initLocalHost(SystemInstance si, Host localHost);

    /**
     * Inserts the targets of si and their relations into adjacencyListGraph.
     */
    public abstract void constructConfigGraph();

    public Host getLocalHost()
    {
        return localHost;
    }

    public List<AbstractBaseTarget> getVertices()
    {
        List<AbstractBaseTarget> vertices = new ArrayList<AbstractBaseTarget>(adjacencyListGraph.vertices());
        if (vertexComp != null)
        {
            vertices.sort(vertexComp);
        }
        return vertices;
    }

    /**
     * The targets of the given type that are joined to the target by an edge.
     */
    public <T> List<T> getConnectedTargets(AbstractBaseTarget target, Class<T> type)
    {
        List<T> targets = new ArrayList<T>();
        for (AbstractBaseTarget vertex : adjacencyListGraph.adjacentVertices(target))
        {
            if (type.isInstance(vertex))
            {
                targets.add(type.cast(vertex));
            }
        }
        return targets;
    }

    /**
     * The targets of the given type an action of the given stripe acts on: every vertex of that type
     * (the stripe names the homes by their kind, which the graph of one product does not tell apart).
     */
    public <T> List<T> getTargets(Class<T> type, Stripe stripe)
    {
        List<T> targets = new ArrayList<T>();
        for (AbstractBaseTarget vertex : getVertices())
        {
            if (type.isInstance(vertex))
            {
                targets.add(type.cast(vertex));
            }
        }
        return targets;
    }
}
