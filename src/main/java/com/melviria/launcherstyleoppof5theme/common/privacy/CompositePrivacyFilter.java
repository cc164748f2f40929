/*
 * Picks, for one line of template XML, the first of four line filters that accepts the trimmed
 * line, and hands the rewrite to it; nothing is kept between calls.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

import java.util.ArrayList;
import java.util.List;

public class CompositePrivacyFilter implements PrivacyFilter {
	private List<PrivacyFilter> filters ;
	
	public CompositePrivacyFilter() {
		this.filters = new ArrayList<PrivacyFilter>() ;
		// List order is match priority, because select stops at the first filter that accepts the
		// line.
		filters.add(new ContactShortcutFilter()) ;
		filters.add(new PhoneAttributeFilter()) ;
		filters.add(new SmsShortcutFilter()) ;
		filters.add(new SmsAttributeFilter()) ;
	}

	// Returns the first filter that accepts the trimmed line, or null.
	public PrivacyFilter select(String input){
		if(input != null){
			input = input.trim() ;
			for(PrivacyFilter filter : filters){
				PrivacyFilter f = filter.select(input) ;
				if(f != null){
					return filter ;
				}
			}
		}
		return null ;
	}

	public String rewrite(String input){
		PrivacyFilter f = select(input) ;
		if(f != null){
			return f.rewrite(input) ;
		}
		return null ;
	}
}
