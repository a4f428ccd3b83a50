/*
 * Pairs an answer's status code with its result body, both kept as text and never changed after
 * construction.
 */
package com.zennovel.dto;

/**
 * The envelope of an answer: code as text ("0" is success) and result as raw JSON text for
 * Gson, e.g. "null", an object or an array.
 */
public class ResultDTO {
	private String code;
	private String result;

	/**
	 * Both values are stored as given; null is not replaced.
	 */
	public ResultDTO(String code, String result) {
		this.code = code;
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
