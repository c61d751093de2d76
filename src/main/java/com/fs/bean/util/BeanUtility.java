package com.fs.bean.util;

import com.fs.interfaces.RelatableInterface;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Text, date and naming helpers.
 */
public class BeanUtility {
	/* Thai text is stored as TIS-620 bytes held one byte per ISO-8859-1 character */
	private static final Charset NATIVE = Charset.forName("TIS-620");
	private static final Random random = new SecureRandom();

	public BeanUtility() {
	}

	public BeanUtility(RelatableInterface parent) {
	}

	/**
	 * The text repeated times times; nothing when times is 0 or less.
	 */
	public static String getPadding(String text, int times) {
		return times <= 0 ? "" : text.repeat(times);
	}

	/**
	 * A unique name: prefix, then yyyyMMdd, HHmmssSSS and six random digits as asked, then suffix,
	 * the parts joined by separator.
	 */
	public static String getNaming(String prefix, String suffix, boolean date, boolean time, boolean rand, String separator) {
		long now = System.currentTimeMillis();
		List<String> parts = new ArrayList<String>();
		if (prefix != null && prefix.length() > 0)
			parts.add(prefix);
		if (date)
			parts.add(new SimpleDateFormat("yyyyMMdd").format(now));
		if (time)
			parts.add(new SimpleDateFormat("HHmmssSSS").format(now));
		if (rand)
			parts.add(String.format("%06d", random.nextInt(1000000)));
		if (suffix != null && suffix.length() > 0)
			parts.add(suffix);
		return String.join(separator == null ? "" : separator, parts);
	}

	/**
	 * Whether value is one of the comma separated entries of list.
	 */
	public boolean isInset(String value, String list) {
		if (value == null || list == null)
			return false;
		for (String item : list.split(",")) {
			if (item.trim().equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Stored Thai text (TIS-620 bytes as ISO-8859-1 characters) as Unicode.
	 */
	public static String nativeToUnicode(String text) {
		return text == null ? null : new String(text.getBytes(StandardCharsets.ISO_8859_1), NATIVE);
	}

	/**
	 * A date in yyyy-MM-dd form; null gives null.
	 */
	public java.sql.Date parseSQLDate(String text) {
		return text == null ? null : java.sql.Date.valueOf(text.trim());
	}

	/**
	 * Unicode text as it is stored: TIS-620 bytes as ISO-8859-1 characters.
	 */
	public static String unicodeToNative(String text) {
		return text == null ? null : new String(text.getBytes(NATIVE), StandardCharsets.ISO_8859_1);
	}
}
