package com.amazon.workspaces.parser;

import com.amazon.workspaces.exception.WorkspacesProxyErrorException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Base of the broker response parsers. The helpers read the elements below each element named
 * parent, in document order; a body that is not well-formed XML throws
 * WorkspacesProxyErrorException.
 */
public abstract class PreSessionResponseParser {

    public abstract Object parse(String response) throws WorkspacesProxyErrorException;

    private static List<Element> elements(String xml, String tag) throws WorkspacesProxyErrorException {
        final NodeList nodes;
        try {
            nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
        } catch (Exception e) {
            throw new WorkspacesProxyErrorException();
        }
        final List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    /**
     * The elements below parent whose names are in tags, in document order.
     */
    private static List<Element> children(Element parent, Set<String> tags) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getElementsByTagName("*");
        for (int i = 0; i < nodes.getLength(); i++) {
            if (tags.contains(nodes.item(i).getNodeName())) {
                result.add((Element) nodes.item(i));
            }
        }
        return result;
    }

    /**
     * The texts of the target tags below every parent element, in document order.
     */
    protected List<String> parseXml(String xml, String parent, Set<String> targetTags) throws WorkspacesProxyErrorException {
        final List<String> result = new ArrayList<>();
        for (Element parentElement : elements(xml, parent)) {
            for (Element element : children(parentElement, targetTags)) {
                result.add(element.getTextContent().trim());
            }
        }
        return result;
    }

    /**
     * Each target tag's first text below the parent elements, by tag name.
     */
    protected Map<String, String> parseXmltoMap(String xml, String parent, Set<String> targetTags) throws WorkspacesProxyErrorException {
        final Map<String, String> result = new HashMap<>();
        for (Element parentElement : elements(xml, parent)) {
            for (Element element : children(parentElement, targetTags)) {
                if (!result.containsKey(element.getNodeName())) {
                    result.put(element.getNodeName(), element.getTextContent().trim());
                }
            }
        }
        return result;
    }

    /**
     * Maps the text of each target tag below the parent elements to the values of the attributes
     * listed for that tag, in document order.
     */
    protected Map<String, List<String>> parseXml(String xml, String parent, Map<String, List<String>> tagAttributes) throws WorkspacesProxyErrorException {
        final Map<String, List<String>> result = new LinkedHashMap<>();
        for (Element parentElement : elements(xml, parent)) {
            for (Element element : children(parentElement, tagAttributes.keySet())) {
                final List<String> values = new ArrayList<>();
                for (String attribute : tagAttributes.get(element.getNodeName())) {
                    values.add(element.getAttribute(attribute));
                }
                result.put(element.getTextContent().trim(), values);
            }
        }
        return result;
    }
}
