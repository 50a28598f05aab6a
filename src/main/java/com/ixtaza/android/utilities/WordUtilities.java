package com.ixtaza.android.utilities;

/**
 * Utility class to provide helper methods regarding words.
 */
public class WordUtilities {

    /**
     * Capitalises the first letter of each space-separated word and lower-cases the rest, e.g.
     * "bilik DARJAH" becomes "Bilik Darjah". Words are joined again with single spaces.
     */
    public static String toCamelCase(String text) {
        StringBuilder builder = new StringBuilder();
        String[] words = text.split(" ");
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0) {
                builder.append(" ");
            }
            if (!word.isEmpty()) {
                builder.append(word.substring(0, 1).toUpperCase());
                builder.append(word.substring(1).toLowerCase());
            }
        }
        return builder.toString();
    }
}
