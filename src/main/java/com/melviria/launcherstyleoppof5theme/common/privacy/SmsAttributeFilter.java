/*
 * Matches id 64 attribute lines that carry an smsto: intent, quoted plainly or as &quot;, and
 * swaps the whole line for a fixed id 63 attribute with value 3.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

class SmsAttributeFilter implements PrivacyFilter {

	public PrivacyFilter select(String input) {
		if(input.startsWith("<xattribute id=\"64\"")){
			if(input.matches("<xattribute id=\"64\".*intent(\"|&quot;):(\"|&quot;)smsto:.*")){
				return this ;
			}
		}
		return null ;
	}

	public String rewrite(String input) {
		return "<xattribute id=\"63\" value=\"3\" />" ;
	}

}
