// Stand-in for the Hyphenate IM client SDK, which no registry serves: its checked error.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {

	public HyphenateException(String message) {
		super(message);
	}
}
