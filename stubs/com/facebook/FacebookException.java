/* Stand-in for the Facebook SDK (only what the app calls). */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
