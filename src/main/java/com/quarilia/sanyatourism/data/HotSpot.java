/*
 * Serializable record of a popular spot's display fields. Its tour id is derived from the object
 * type and complex id by TourDataTool.getTourDataId.
 */
package com.quarilia.sanyatourism.data;

import java.io.Serializable;

/**
 * 热门景点，读自 xml 的 Spot 节点
 */
public class HotSpot implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = "";
	/**
	 * -1 means the id or type was not filled in.
	 */
	public int complex_id = -1;
	public int object_type_id = -1;
	public int collect_num = 0;
	public int score_value = 0;
	public int thumb_image_file_id = 0;
	public String thumb_image_file_md5 = "";

	public int getTourId() {
		return TourDataTool.getTourDataId(object_type_id, complex_id);
	}
}
