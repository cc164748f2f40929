/*
 * createCategories builds a fresh instance of each category on every call, in a fixed order;
 * DefaultAppRegistry relies on that order, since a package listed by several categories defaults
 * to the earliest.
 */
package com.melviria.launcherstyleoppof5theme.common.defaultapps;

import android.content.Context;

public class CategoryFactory
{
  public static final AppCategoryInfo[] createCategories(Context ctx)
  {
    return new AppCategoryInfo[] { new DialerCategory(ctx), new ContactsCategory(ctx), new MessagingCategory(ctx), new BrowserCategory(ctx), new CameraCategory(ctx), new SixthAppCategory(ctx), new SettingsCategory(ctx), new EighthAppCategory(ctx), new NinthAppCategory(ctx), new AlarmClockCategory(ctx), new GalleryCategory(ctx), new TwelfthAppCategory(ctx), new ThirteenthAppCategory(ctx), new FilesCategory(ctx), new AmazonCategory(ctx) };
  }
}
