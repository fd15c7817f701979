/*
 * Finds the first element matching both a namespace URI and a local name, starting at a given node
 * and walking through its later siblings and all their descendants.
 */
package org.apache.xml.security.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static util extensions
 */
public class XMLUtilsExtension {
    public static Element selectElement(Node contextNode, String namespace, String localName) {

        while (contextNode != null) {

            // Nodes built without namespace support have a null local name and never match, and
            // passing a null localName or namespace throws a NullPointerException.
            if (localName.equals(contextNode.getLocalName())
                && namespace.equals(contextNode.getNamespaceURI())) {

                return (Element) contextNode;
            }

            Element element = findElementinChilds(contextNode, namespace, localName);
            if(element != null) {
                return element;
            }

            contextNode = contextNode.getNextSibling();
        }

        return null;
    }

    private static Element findElementinChilds(Node contextNode, String namespace, String localName) {

        Node node = contextNode.getFirstChild();

        while(node != null) {

            if(node.getNodeType() == Node.ELEMENT_NODE) {

                Element element = (Element)node;

                if (localName.equals(element.getLocalName()) &&
                    namespace.equals(element.getNamespaceURI())) {

                    return element;
                }
            }

            // Each child's whole subtree is searched before its next sibling, so a deep match in
            // an earlier child wins over a shallower one in a later child.
            Element element = findElementinChilds(node, namespace, localName);
            if(element != null) {
                return element;
            }

            node = node.getNextSibling();
        }
        return null;
    }
}
