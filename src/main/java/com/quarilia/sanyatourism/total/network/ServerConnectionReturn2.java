/*
 * Callback that hands back a parsed response as a plain Object.
 */
package com.quarilia.sanyatourism.total.network;

//返回JSON数据包
public interface ServerConnectionReturn2 {
	public void ServerConnectionReturn2(Object JSONObject_Data);
}
