/*
 * A callback that hands the position of a clicked item, as an int, to its implementer.
 */
package com.quarilia.sanyatourism.animal;

public interface OnItemClickListener {
    void onclick(int ItemPosition_start0);
}
