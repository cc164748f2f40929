/*
 * Matches id 64 attribute lines whose value holds a tel: intent or a quick-contact action, and
 * replaces the whole line with a fixed id 63 attribute.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

class PhoneAttributeFilter implements PrivacyFilter {

	public PrivacyFilter select(String input) {
		if(input.startsWith("<xattribute id=\"64\"")){
			// The quotes around intent and its value may be literal or escaped as &quot;.
			if(input.matches("<xattribute id=\"64\".*intent(\"|&quot;):(\"|&quot;)tel:.*") || 
					input.matches("<xattribute id=\"64\".*action=com\\.android\\.contacts\\.action\\.QUICK_CONTACT.*")){
				return this ;
			}
		}
		return null ;
	}

	public String rewrite(String input) {
		return "<xattribute id=\"63\" value=\"1\" />" ;
	}

}
