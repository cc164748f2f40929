/*
 * Turns shortcut lines with an smsto: intent into a fake element with id 3, removing the first
 * intent, class_name and package_name attributes.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

class SmsShortcutFilter implements PrivacyFilter {

	public PrivacyFilter select(String input) {
		if(input.startsWith("<shortcut")){
			if(input.matches("<shortcut.*intent=\"smsto:.*")){
				return this ;
			}
		}
		return null ;
	}

	public String rewrite(String input) {
		input = input.replace("<shortcut", "<fake id=\"3\"") ;
		input = input.replaceFirst(" intent=\"[^\"]*\"", "") ;
		input = input.replaceFirst(" class_name=\"[^\"]*\"", "") ;
		input = input.replaceFirst(" package_name=\"[^\"]*\"", "") ;
		return input ;
	}

}
