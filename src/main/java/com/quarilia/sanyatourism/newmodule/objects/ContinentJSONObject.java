/*
 * Serializable top-level group with a name and ids, whose sub list holds
 * CityOrCountryVoiceJSONObject trees.
 */
package com.quarilia.sanyatourism.newmodule.objects;

import java.io.Serializable;
import java.util.List;

public class ContinentJSONObject implements Serializable {
    public String name;
    public int complex_id;
    public int object_type_id;
    public List<CityOrCountryVoiceJSONObject> sub;//包含国家或城市
}
