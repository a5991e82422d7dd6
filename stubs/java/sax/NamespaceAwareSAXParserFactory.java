/*
 * Stand-in for Android's SAX parser factory on the JVM: Android's default SAXParserFactory is
 * namespace-aware, so the app's SAX handlers read localName; the JVM's default isn't. This factory
 * hands the work on to the JVM's own parser, namespace-aware by default. It is chosen with
 * -Djavax.xml.parsers.SAXParserFactory=sax.NamespaceAwareSAXParserFactory.
 */
package sax;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    private final Map<String, Boolean> features = new HashMap<>();

    public NamespaceAwareSAXParserFactory() {
        setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        SAXParserFactory jvm = SAXParserFactory.newDefaultInstance();
        jvm.setNamespaceAware(isNamespaceAware());
        jvm.setValidating(isValidating());
        for (Map.Entry<String, Boolean> f : features.entrySet()) {
            jvm.setFeature(f.getKey(), f.getValue());
        }
        return jvm.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) {
        features.put(name, value);
    }

    @Override
    public boolean getFeature(String name) {
        return Boolean.TRUE.equals(features.get(name));
    }
}
