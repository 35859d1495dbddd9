// Stand-in for the E4A runtime (com.e4a.runtime): arithmetic (算术运算).
package com.e4a.runtime;

import com.e4a.runtime.variants.Variant;

public final class 算术运算 {
    private 算术运算() {
    }

    /** 取整: the whole part (floor). */
    public static int 取整(Variant value) {
        return (int) Math.floor(value.getDouble());
    }
}
