/*
 * Builds a list of SpotPlace objects from a SAX event stream. startDocument creates the list, and
 * startElement opens a new SpotPlace on each Spot element and records the current tag. characters
 * writes that tag's text into the matching field of the open place, and endElement appends the
 * finished place and clears the tag. The callbacks share the current tag, the open place and the
 * running text buffer, so they rely on the parser calling them in document order.
 */
package com.quarilia.sanyatourism.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotSaxHandler extends DefaultHandler {

    private static final String TAG = "SpotSaxHandler";

    /**
     * lastTag and lastData hold the text gathered so far for the current tag, so a value split
     * across several characters callbacks is joined before it is stored.
     */
    private String lastTag = "";
    private String lastData = "";

    /**
     * Null between elements, which makes characters ignore any text that falls outside a tag, such
     * as whitespace between elements.
     */
    private String preTag;// 当前解析的元素标签
    private List<SpotPlace> places; // 用于保存解析出来的SpotPlace对象
    private SpotPlace place;

    /**
     * Null until startDocument has run; after that it holds every place whose Spot element has
     * closed.
     */
    public List<SpotPlace> getSpotPlaces() {
        return places;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (null != preTag) {
            String data = new String(ch, start, length);
            // 同一元素的文本可能分多次回调，需要拼接
            if (lastTag.equals(preTag)) {
                // If text for a name tag arrives as "ab" and then "cd", the second call stores
                // "abcd", because each call reassigns the field with the joined text.
                data = lastData + data;
            }
            lastData = data;
            lastTag = preTag;


            // place is only created by a Spot start tag, so these child tags are expected inside a
            // Spot element.
            if ("name".equals(preTag)) {
                place.name = data;
            } else if ("debug".equals(preTag)) {
                place.setDebugName(data);
            } else if ("folder".equals(preTag)) {
                // A value that Integer.valueOf rejects leaves complex_id unchanged and only prints
                // the stack trace; is_play and minZoom below behave the same way.
                try {
                    place.complex_id = Integer.valueOf(data);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } else if ("longitude".equals(preTag)) {
                // Empty text stores 0.0 instead of being parsed; latitude and radius follow the
                // same rule.
                if (data != null && data.length() > 0)
                    place.longitude = new Double(data);
                else
                    place.longitude = 0.0;
            } else if ("latitude".equals(preTag)) {
                if (data != null && data.length() > 0)
                    place.latitude = new Double(data);
                else
                    place.latitude = 0.0;
            } else if ("radius".equals(preTag)) {
                if (data != null && data.length() > 0)
                    place.setTourRadius(new Double(data));
                else
                    place.setTourRadius(0.0);
            } else if ("grade".equals(preTag)) {
                // grade 不做处理
            } else if ("type".equals(preTag)) {
                place.tour_data_type = DataLoad.getIntVal(data);
            } else if ("text".equals(preTag)) {
                place.setWithtext(data);
            } else if ("audio".equals(preTag)) {
                place.is_audio = DataLoad.getIntVal(data);
            } else if ("userspot".equals(preTag)) {
                // Only the exact text "1" marks a user spot; any other value clears the flag.
                if (data.equals("1")) {
                    place.setUserspot(true);
                } else {
                    place.setUserspot(false);
                }
            } else if ("scroe".equals(preTag)) {
                place.score_value = DataLoad.getIntVal(data);
            } else if ("thumb".equals(preTag)) {
                place.thumb_md5 = data;
            } else if ("is_play".equals(preTag)) {
                try {
                    place.is_play = Integer.valueOf(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("minZoom".equals(preTag)) {
                try {
                    place.setMinZoom(Integer.valueOf(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // 判断解析的当前元素, 如果是spot元素, 就创建SpotPlace的对象
        if ("Spot".equals(localName)) {
            // Matching uses localName, so Spot and its child tags are recognised only when the
            // parser reports local names.
            place = new SpotPlace();
        }
        this.preTag = localName;
    }

    @Override
    public void startDocument() throws SAXException {
        places = new ArrayList<SpotPlace>();
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("Spot".equals(localName)) {
            // The return values of these two calls are discarded.
            place.getTourLng();
            place.getTourLat();

            places.add(place);
        }
        this.preTag = null;
    }
}
