package com.fs.bean.gener;

import com.fs.bean.util.BeanUtility;

/**
 * One field of a bean, its text read as the type the data class needs.
 */
public class BeanField {
	private String value;

	public BeanField(String value) {
		this.value = value;
	}

	private boolean isBlank() {
		return value == null || value.trim().length() == 0;
	}

	public boolean asBoolean() {
		return Boolean.parseBoolean(value);
	}

	/**
	 * A yyyy-MM-dd date; blank is null.
	 */
	public java.sql.Date asDate() {
		return isBlank() ? null : java.sql.Date.valueOf(value.trim());
	}

	/**
	 * Blank is 0.
	 */
	public int asInt() {
		return isBlank() ? 0 : Integer.parseInt(value.trim());
	}

	public String asString() {
		return value;
	}

	/**
	 * A HH:mm:ss time; blank is null.
	 */
	public java.sql.Time asTime() {
		return isBlank() ? null : java.sql.Time.valueOf(value.trim());
	}

	public String asUnicode() {
		return BeanUtility.nativeToUnicode(value);
	}
}
