package com.welnonor.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The pay SDK's answer, "resultStatus={9000};result={...};memo={...}". A value runs to the "}"
 * that ends the string or comes before the next "key={", so braces inside it are kept.
 */
public class PayResult {

	private static final Pattern FIELD = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|;?$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		Matcher m = FIELD.matcher(rawResult);
		while (m.find()) {
			if (m.group(1).equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (m.group(1).equals("result")) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
