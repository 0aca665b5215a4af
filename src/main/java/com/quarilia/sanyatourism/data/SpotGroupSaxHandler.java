/*
 * SAX handler that turns group elements into AlikeMarkerObject entries. A group's lat and lng
 * attributes set its coordinates, and the integer text of each spot element is added to the
 * group's spot id list. The object is appended when the group closes, and the list exists only
 * after startDocument runs.
 */
package com.quarilia.sanyatourism.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotGroupSaxHandler extends DefaultHandler {
	
	private String preTag;
	private List<AlikeMarkerObject> rList;
	
	private AlikeMarkerObject mAlikeMarkerObject;

	public List<AlikeMarkerObject> getAlikeMarkerObjectList() {
		return rList; 
	} 
	public AlikeMarkerObject getAlikeMarkerObject() {
		if( mAlikeMarkerObject == null ) {
			mAlikeMarkerObject = new AlikeMarkerObject();
		}
		return mAlikeMarkerObject;
	} 
	public void characters(char[] ch, int start, int length) throws SAXException { 
 		// preTag is cleared on every end tag, so text between elements is ignored and only text
 		// directly inside a spot element is read. Text that is not an integer is printed and
 		// skipped.
 		if (preTag != null) {  
				String str = new String(ch, start, length);
				if ("spot".equalsIgnoreCase(preTag)) {
					try {
						getAlikeMarkerObject().getSpotIdList().add( Integer.valueOf( str ) );
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		} 
	}

	public void startElement(String uri, String localName, 
			String name, Attributes attributes) throws SAXException {
		if ("group".equalsIgnoreCase(localName)) {
			for( int i=0; i< attributes.getLength() ; i++ ) {
				try {
					if( attributes.getLocalName(i).equalsIgnoreCase ("lat")) {
						getAlikeMarkerObject().latitude = Double.valueOf(attributes.getValue(i));
					}
					else if( attributes.getLocalName(i).equalsIgnoreCase ("lng")) {
						getAlikeMarkerObject().longitude = Double.valueOf(attributes.getValue(i)) ;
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
		if ("group".equalsIgnoreCase(localName)) {
			rList.add(getAlikeMarkerObject());
			// Resetting to null makes the next group start with a fresh object from
			// getAlikeMarkerObject.
			mAlikeMarkerObject = null;
		} 
		preTag = null;
	}
	public void startDocument() throws SAXException {
		rList = new ArrayList<AlikeMarkerObject>();
	}
}
