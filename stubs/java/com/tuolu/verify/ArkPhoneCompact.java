/*
 * Stand-in for the tuolu one-tap phone verification SDK: phone verification is not available
 * here. Only the colour setting is taken; no verify screen exists to use it.
 */
package com.tuolu.verify;

public class ArkPhoneCompact {

    private static int primaryColor;

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }
}
