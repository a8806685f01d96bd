package com.telroto.ORBA;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/** Host part: the JDK's SAX parser factory made namespace-aware, as Android's is, so that the app's parsers get
 *  localName under Robolectric (set with -Djavax.xml.parsers.SAXParserFactory in the pom). */
public class AndroidSAXParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance bypasses the system property that names this class, so building the
	 * wrapped factory cannot create another instance of this one.
	 */
	private final SAXParserFactory f = SAXParserFactory.newDefaultInstance();
	/**
	 * Without namespace awareness the JDK parser passes an empty localName, and the app's handlers
	 * compare localName.
	 */
	public AndroidSAXParserFactory() { f.setNamespaceAware(true); }
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException { return f.newSAXParser(); }
	public void setFeature(String n, boolean v) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { f.setFeature(n, v); }
	public boolean getFeature(String n) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException { return f.getFeature(n); }
}
