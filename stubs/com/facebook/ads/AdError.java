// Stand-in for Facebook Audience Network's AdError (no served Maven package); written from this
// app's callers, which read the message through b().
package com.facebook.ads;

public class AdError {
    private final String message;

    /**
     * Only a message; the real AdError also carries an error code.
     */
    public AdError(String message) {
        this.message = message;
    }

    /** The error message. */
    public String b() {
        return message;
    }
}
