// Stand-in for the NextGen OUI's FeatureSet: a feature set of a distribution (a <featureset name= version= type=
// subtype=> of inventory/registry.xml; plug-ins have type "EM Plug-in" and subtype oms, agent or discovery).
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeatureSet
{
    private final String name;
    private final String version;
    private final String type;
    private final String subType;
    private final List<Component> components = new ArrayList<Component>();

    FeatureSet(Element featureSet)
    {
        name = featureSet.getAttribute("name");
        version = featureSet.getAttribute("version");
        type = featureSet.hasAttribute("type") ? featureSet.getAttribute("type") : null;
        subType = featureSet.hasAttribute("subtype") ? featureSet.getAttribute("subtype") : null;
        NodeList list = featureSet.getElementsByTagName("component");
        for (int i = 0; i < list.getLength(); i++)
            components.add(new Component((Element) list.item(i)));
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    /** null when the feature set has no type */
    public String getType()
    {
        return type;
    }

    /** null when the feature set has no subtype */
    public String getSubType()
    {
        return subType;
    }

    public List<Component> getComponents()
    {
        return components;
    }
}
