/*
 * Declares an empty class with no members beyond those of Object.
 */
package com.g4b.shiminrenzheng.util;

public class DateUtils {
}
