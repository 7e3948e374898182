// Stand-in for the NextGen OUI's OracleHomeInventory: the distributions installed in an Oracle home, read from
// <OH>/inventory/registry.xml (<registry><distribution ...><featureset ...><component ...>).
package com.oracle.cie.gdr.external;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OracleHomeInventory
{
    private final List<Distribution> distributions = new ArrayList<Distribution>();

    OracleHomeInventory(File oracleHome) throws InventoryException
    {
        File registry = new File(new File(oracleHome, "inventory"), "registry.xml");
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(registry).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new InventoryException("Can't read the home inventory " + registry + ": " + e.getMessage(), e);
        }
        NodeList list = root.getElementsByTagName("distribution");
        for (int i = 0; i < list.getLength(); i++)
            distributions.add(new Distribution((Element) list.item(i)));
    }

    public Collection<Distribution> getInstalledDistributions()
    {
        return distributions;
    }
}
