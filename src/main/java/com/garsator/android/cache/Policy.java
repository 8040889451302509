package com.garsator.android.cache;

/**
 * Decides whether a cached entry may still be served, from the time it was written.
 */
public class Policy {
    private static final Policy ALWAYS_USE_CACHE = new Policy(Long.MAX_VALUE);

    /**
     * Longest age in milliseconds an entry may have to be served.
     */
    private final long mMaxAge;

    private Policy(long maxAge) {
        mMaxAge = maxAge;
    }

    boolean accepts(long savedAt) {
        return System.currentTimeMillis() - savedAt <= mMaxAge;
    }

    public static class Factory {
        private Factory() {
        }

        /**
         * Serves whatever is cached, however old it is.
         */
        public static Policy AlwaysUseCache() {
            return ALWAYS_USE_CACHE;
        }
    }
}
