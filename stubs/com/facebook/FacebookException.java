/* Stand-in for Facebook's error, which cannot be had here. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
