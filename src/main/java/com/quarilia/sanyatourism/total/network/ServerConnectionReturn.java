/*
 * Callback that hands a finished request's IOStatusObject back to its caller.
 */
package com.quarilia.sanyatourism.total.network;

//返回IO结构体
public interface ServerConnectionReturn {
	public void ServerConnectionReturn(IOStatusObject returnIOStatusObject);
}
