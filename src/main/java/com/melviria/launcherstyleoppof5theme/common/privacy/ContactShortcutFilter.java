/*
 * Matches shortcut lines whose intent opens a contact or dials a tel: number, and turns them into
 * a fake element with the intent and app attributes removed.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

class ContactShortcutFilter implements PrivacyFilter {

	public PrivacyFilter select(String input) {
		if(input.startsWith("<shortcut")){
			// matches() must cover the whole line, which is why each pattern ends in .*.
			if(input.matches("<shortcut.*intent=\"content://com\\.android\\.contacts.*") ||
					input.matches("<shortcut.*intent=\"tel:.*")){
				return this ;
			}
		}
		return null ;
	}

	public String rewrite(String input) {
		input = input.replace("<shortcut", "<fake id=\"1\"") ;
		input = input.replaceFirst(" intent=\"[^\"]*\"", "") ;
		input = input.replaceFirst(" class_name=\"[^\"]*\"", "") ;
		input = input.replaceFirst(" package_name=\"[^\"]*\"", "") ;
		return input ;
	}

}
