/*
 * Serializable tree node: each instance carries ids, names, a score and a thumb_md5 string, and
 * nests further instances in sub.
 */
package com.quarilia.sanyatourism.newmodule.objects;

import java.io.Serializable;
import java.util.List;

public class CityOrCountryVoiceJSONObject implements Serializable {
    public int complex_id;
    public String thumb_md5;
    public int object_type_id;
    public String name;
    public String name_en;
    public int score_value;
    public List<CityOrCountryVoiceJSONObject> sub;//包含语音对象
}
