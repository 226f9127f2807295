package stubs.signin;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Robolectric shadow, not part of the app: Android parses SAX text with its native Expat, which
 * does not run on the JVM. This hands Xml.parse(String, ContentHandler), which the account SDK
 * reads every COP reply with, to the JDK's namespace-aware SAX parser.
 */
@Implements(Xml.class)
public class ShadowXml {

    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (IOException | javax.xml.parsers.ParserConfigurationException ex) {
            throw new SAXException(ex);
        }
    }
}
