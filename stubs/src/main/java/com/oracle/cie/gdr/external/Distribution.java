// Stand-in for the NextGen OUI's Distribution: an installed distribution (a <distribution name= version=> of
// inventory/registry.xml, e.g. Oracle_Management_Server) and its feature sets.
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Distribution
{
    private final String name;
    private final String version;
    private final List<FeatureSet> featureSets = new ArrayList<FeatureSet>();

    Distribution(Element distribution)
    {
        name = distribution.getAttribute("name");
        version = distribution.getAttribute("version");
        NodeList list = distribution.getElementsByTagName("featureset");
        for (int i = 0; i < list.getLength(); i++)
            featureSets.add(new FeatureSet((Element) list.item(i)));
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public Collection<FeatureSet> getFeatureSets()
    {
        return featureSets;
    }
}
