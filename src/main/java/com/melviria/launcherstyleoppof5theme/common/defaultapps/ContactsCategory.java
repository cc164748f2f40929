/*
 * Category id 2 from contact_app_package_names plus system apps handling VIEW on the contacts URI,
 * keeping their lowercased activity class names as hints. The fixed people, browse and launch
 * hints separate contacts screens from the dial hints DialerCategory sets for the same four
 * packages.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;

import com.melviria.launcherstyleoppof5theme.R;

import java.util.List;

public class ContactsCategory
  extends BaseAppCategory
{
  public ContactsCategory(Context paramContext)
  {
    super(paramContext);
    Intent localIntent = new Intent("android.intent.action.VIEW", ContactsContract.Contacts.CONTENT_URI);
    List<ResolveInfo> localList = paramContext.getPackageManager().queryIntentActivities(localIntent, 65536);
    addFromResolveInfos(localList, true);
    addActivity("com.android.contacts", "people");
    addActivity("com.google.android.contacts", "people");
    addActivity("com.android.htccontacts", "browse");
    addActivity("com.sonyericsson.android.socialphonebook", "launch");
  }
  
  @Override
  public int getCategoryId()
  {
    return 2;
  }
  
  @Override
  protected int getArrayResId()
  {
    return R.array.contact_app_package_names;
  }
}
