/*
 * Builds a list of Route objects from route XML elements through SAX callbacks. startDocument
 * creates a new list. startElement opens a Route and fills it from the route element's attributes.
 * Spot elements inside a route add their type attribute, and their text, buffered by characters,
 * is parsed as an integer in endElement. Each closing route tag appends the current Route, and
 * getRouterNew returns the list after parsing.
 */
package com.quarilia.sanyatourism.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RouterSaxHandler extends DefaultHandler {
	private static final String TAG = "RouterSaxHandler"; 
	private List<Integer> place;
	private List<Route> rList;
	private String preTag;
	private Route rRoute; 
	private StringBuilder spotText = new StringBuilder();
	
	public List<Route> getRouterNew() {
		return rList; 
	} 
	/**
	 * Text can arrive in several chunks, so spot text is appended rather than replaced; preTag is
	 * cleared at every end tag, so text after a closing tag is ignored.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException { 
 		if (preTag != null) {  
				String str = new String(ch, start, length);
				if ("spot".equals(preTag)) {
					spotText.append(str);
				}
		} 
	}

	public void startElement(String uri, String localName, 
			String name, Attributes attributes) throws SAXException {
		if ("route".equals(localName)) {
			place = new ArrayList<Integer>();
			rRoute = new Route();
			for( int i=0; i< attributes.getLength() ; i++ ) {
				try {
					if( attributes.getLocalName(i).equalsIgnoreCase ("title")) {
						rRoute.setName(attributes.getValue(i));
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("seq")) {
						// A value that is not a number throws here; the catch is per attribute, so
						// the remaining attributes are still applied.
						rRoute.setSortId (Integer.valueOf(attributes.getValue(i))) ;
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("note")) {
						String notes = attributes.getValue(i);
						notes = DataLoad.stringFilter(notes) ;
						rRoute.setNote(notes );
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("md5")) {
						rRoute.setThumbmd5(attributes.getValue(i)) ;
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("time")) {
						rRoute.setTimer(Integer.valueOf(attributes.getValue(i)));
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("coord")) {
						rRoute.parseCoordList( attributes.getValue(i) );	//解析路线坐标
					}
							
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} 
		if( "spot".equalsIgnoreCase( localName ) ) {
			// Clears any text left from a previous spot before this one collects its own.
			spotText.setLength(0);
			for( int i=0; i< attributes.getLength() ; i++ ) {
				try {
					if( attributes.getLocalName(i).equalsIgnoreCase ("type")) {
						try {
							rRoute.addTypeList( Integer.valueOf(attributes.getValue(i) ) );	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		preTag = localName;
	}
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// For a spot of type 3 with text 12, type 3 was added at the start tag and 12 is added
		// here; an empty spot adds nothing.
		if ("spot".equals(localName) && spotText.length() > 0) {
			try {
				rRoute.addList( Integer.valueOf( spotText.toString() ) );
			} catch (Exception e) {
				e.printStackTrace();
			}
			spotText.setLength(0);
		}
		if ("route".equals(localName)) {
			place = null;
			rList.add(rRoute);
			rRoute = null; 
		} 
		preTag = null;
	}
	public void startDocument() throws SAXException {
		// Each parse starts a new list, so getRouterNew returns null until a document has started.
		rList = new ArrayList<Route>();
	}
}
