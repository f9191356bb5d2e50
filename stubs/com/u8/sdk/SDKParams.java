package com.u8.sdk;

import java.util.Map;

/** Stand-in for the host SDK's settings: the plug-in's keys and values. */
public class SDKParams {

	private final Map<String, String> configs;

	public SDKParams(Map<String, String> configs) {
		this.configs = configs;
	}

	public String getString(String key) {
		return configs.get(key);
	}
}
