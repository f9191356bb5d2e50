package com.u8.sdk;

/** Stand-in for the host SDK's pay plug-in type. */
public abstract class U8PayAdapter {

	public abstract boolean isSupportMethod(String methodName);

	public abstract void pay(PayParams data);
}
