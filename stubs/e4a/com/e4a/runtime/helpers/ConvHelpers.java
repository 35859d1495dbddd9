// Stand-in for the E4A runtime (com.e4a.runtime): value conversions.
package com.e4a.runtime.helpers;

public final class ConvHelpers {
    private ConvHelpers() {
    }

    public static int string2integer(String s) {
        return Integer.parseInt(s.trim());
    }
}
