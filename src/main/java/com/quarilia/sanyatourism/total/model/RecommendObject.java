/*
 * Holds one recommended attraction as a serializable record of public fields, including counts and
 * thumbnail identifiers, with no behavior.
 */
package com.quarilia.sanyatourism.total.model;

import java.io.Serializable;

/** 推荐的景点数据对象 **/
public class RecommendObject implements Serializable {

	/**
	 * Fixed stream id keeps serialized instances readable after recompiling.
	 */
	private static final long serialVersionUID = 2106318789226782834L;

	/** 等于Id */
	public int id;
	/** 名字 */
	public String name;
	/** 推荐度 */
	public String score;
	/** 类别 */
	public int type;
	/** 收藏数 */
	public int collect_num;
	/** 已去数 */
	public int to_num;
	/** 图片id */
	public String thumb_file_id;
	/** 图片的MD5 */
	public String thumb_file_md5;

}
