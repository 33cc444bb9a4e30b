/*
 * The count and timeout change on every retry and are kept per instance, so one policy must not be
 * shared between requests.
 */
package com.cydanex.translator.framework.net.volley;

/**
 * Timeout of one attempt, and how many times a timed-out request is sent again; each retry waits
 * longer by the backoff multiplier.
 */
public class DefaultRetryPolicy {

    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    /**
     * Readies the next attempt, or throws the error when no retry is left.
     */
    public void retry(VolleyError error) throws VolleyError {
        mCurrentRetryCount++;
        // The timeout grows by timeout times multiplier, so 1f doubles it: 10000, 20000, 40000;
        // count and timeout grow before the limit check, so with 0 retries the first call throws.
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
