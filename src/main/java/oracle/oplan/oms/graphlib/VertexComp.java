package oracle.oplan.oms.graphlib;

import java.util.Comparator;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.DB;
import model.oms.OMS;

/**
 * Orders the vertices of the OMS configuration graph: the repository
 * database, the OMSs, their Oracle homes and then their hosts; vertices
 * of one kind follow the order of their display names.
 */
public class VertexComp implements Comparator<AbstractBaseTarget>
{
    public int compare(AbstractBaseTarget vertex1, AbstractBaseTarget vertex2)
    {
        int rank = rank(vertex1) - rank(vertex2);
        if (rank != 0)
        {
            return rank;
        }
        String name1 = vertex1.getDisplayName() == null ? "" : vertex1.getDisplayName();
        String name2 = vertex2.getDisplayName() == null ? "" : vertex2.getDisplayName();
        return name1.compareTo(name2);
    }

    private static int rank(AbstractBaseTarget vertex)
    {
        if (vertex instanceof DB)
        {
            return 0;
        }
        if (vertex instanceof OMS)
        {
            return 1;
        }
        if (vertex instanceof OracleHome)
        {
            return 2;
        }
        if (vertex instanceof Host)
        {
            return 3;
        }
        return 4;
    }
}
