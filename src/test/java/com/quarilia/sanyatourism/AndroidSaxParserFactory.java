package com.quarilia.sanyatourism;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

// Robolectric hands the app the JDK's SAX parser; Android's is namespace-aware by default, so its handlers
// get the localName that the app's SAX handlers (RouterSaxHandler) match on. Set for the tests in pom.xml.
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance avoids the factory lookup. That lookup reads the system property naming
	 * this class and would recurse.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Namespace-aware parsing is what fills localName in the handlers' callbacks.
		jdk.setNamespaceAware(true);
	}

	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	/**
	 * Features are forwarded so they reach the parsers built from jdk.
	 */
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
