/*
 * Gender a host app can set; UNKNOWN is AdsMogoTargeting's default.
 */
package com.adsmogo.util;

public enum Gender {
	UNKNOWN, MALE, FEMALE
}
