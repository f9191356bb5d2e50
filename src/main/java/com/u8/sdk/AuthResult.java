/*
 * Reads an Alipay auth result map and keeps its status and the value of the result_code pair.
 */
package com.u8.sdk;

import java.util.Map;

/**
 * 支付宝授权结果, result 形如 success="true"&result_code="200"&auth_code="..."
 */
public class AuthResult {
	private String resultStatus;
	private String resultCode;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		resultStatus = rawResult.get("resultStatus");
		String result = rawResult.get("result");
		// String.valueOf turns a missing result into the text null, so the loop runs once and
		// finds no code instead of throwing.
		for (String value : String.valueOf(result).split("&")) {
			if (value.startsWith("result_code=")) {
				resultCode = value.substring("result_code=".length());
				if (removeBrackets) {
					// With removeBrackets, result_code="200" gives 200 rather than "200".
					resultCode = resultCode.replace("\"", "");
				}
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}
}
