/*
 * Serializable holder for one top recommendation entry: identifier, numeric type, image reference
 * and description.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

public class TopRecommendObject implements Serializable {
    private static final long serialVersionUID = 2560504826363104254L;
    public String id;
    public int type;
    public String image;
    public String desc;
}
