// Stand-in for the E4A runtime (com.e4a.runtime): property initialisation of forms and components.
package com.e4a.runtime;

public final class Objects {
    private Objects() {
    }

    /** The generated code sets every property itself right after this call, so there is nothing to apply. */
    public static void initializeProperties(Object object) {
    }
}
