/*
 * Holds a static helper that formats an int for display with space-separated digit groups.
 */
package com.dalrania.matrplauncher;

public class Util {
    // Splits the digits into groups of three separated by spaces, e.g. 1234567 -> "1 234 567"
    public static String convertToReadableValue(int value) {
        StringBuilder result = new StringBuilder(String.valueOf(value));
        int counter = 0;
        for (int i = result.length() - 1; i >= 0; i--) {
            counter++;
            if (counter == 3) {
                // Skipping the leading digit and a minus sign keeps -123 as "-123", not "- 123";
                // inserting at i only shifts characters already scanned.
                if (i != 0 && result.charAt(i - 1) != '-') {
                    result.insert(i, ' ');
                    counter = 0;
                }
            }
        }
        return result.toString();
    }
}
