/*
 * Keeps, in static fields shared by the whole process, the targeting a host app sets: gender, age,
 * postal code, and keywords as a string and as a set; each setter replaces its value.
 */
package com.adsmogo.util;

import java.util.Set;

/** Targeting a host app gives; read by the adapters. */
public class AdsMogoTargeting {
	private static Gender gender = Gender.UNKNOWN;
	/**
	 * Stays -1 until setAge is called; setAge stores any int without checks.
	 */
	private static int age = -1;
	private static String postalCode;
	private static String keywords;
	private static Set keywordSet;

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender g) {
		// Null becomes UNKNOWN, so getGender never returns null.
		gender = g == null ? Gender.UNKNOWN : g;
	}

	public static int getAge() {
		return age;
	}

	public static void setAge(int a) {
		age = a;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String code) {
		postalCode = code;
	}

	public static String getKeywords() {
		return keywords;
	}

	public static void setKeywords(String words) {
		keywords = words;
	}

	public static Set getKeywordSet() {
		return keywordSet;
	}

	public static void setKeywordSet(Set set) {
		// The set is kept by reference, so later changes the caller makes to it are seen through
		// getKeywordSet.
		keywordSet = set;
	}
}
