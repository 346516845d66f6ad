// Stand-in for the WeChat SDK: a request, to WeChat or from it, with its command type.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {

	public String transaction;
	private final int type;

	public BaseReq(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
