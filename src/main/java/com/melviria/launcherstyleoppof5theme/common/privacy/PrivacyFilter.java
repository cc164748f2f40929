/*
 * select returns a filter that handles the line, or null; rewrite returns that filter's
 * replacement line.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

public interface PrivacyFilter {
	public abstract PrivacyFilter select(String input) ;
	public abstract String rewrite(String input) ;
}
