/*
 * Random strings over 62 letters and digits, drawn from SecureRandom.
 */
package cn.albevo.gse.utils;

import java.security.SecureRandom;

public class RandomNum {
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static String createRandomString(int length) {
		// A length of 0 gives an empty string; a negative length throws NegativeArraySizeException
		// here.
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}
}
