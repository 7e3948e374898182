// Stand-in for the NextGen OUI's Component: a component of a feature set, with the product directory of each of its
// symbols (a <component name= version=><symbol name= dir=/></component> of inventory/registry.xml).
package com.oracle.cie.gdr.external;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Component
{
    private final String name;
    private final String version;
    private final Map<String, String> symbolDirs = new LinkedHashMap<String, String>();

    Component(Element component)
    {
        name = component.getAttribute("name");
        version = component.getAttribute("version");
        NodeList symbols = component.getElementsByTagName("symbol");
        for (int i = 0; i < symbols.getLength(); i++)
        {
            Element symbol = (Element) symbols.item(i);
            symbolDirs.put(symbol.getAttribute("name"), symbol.getAttribute("dir"));
        }
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    /** the product directory (relative to the Oracle home) a symbol of this component stands for, null if none */
    String getSymbolDirectory(String symbolName)
    {
        return symbolDirs.get(symbolName);
    }
}
