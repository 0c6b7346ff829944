/*
 * Provides a null-or-empty string check and holds constants: a GMT time zone, a four-step timing
 * array, and parallel tables pairing each XML special character with its entity string.
 */
package com.tencent.sdk.log;

import java.util.TimeZone;

public final class XmlUtil {

    private static final long[] JUDGE_VIBRATION_TIME = {300, 200, 300, 200};

    private static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() <= 0;
    }

    private static final char[] OBFUSCATING_CHARACTER_LIST = new char[]{
            '<', '>', '"', '\'', '&'
    };

    private static final String[] OBFUSCATED_CHARACTER_TABLE = new String[]{
            "&lt;", "&gt;", "&quot;", "&apos;", "&amp;"
    };

}
