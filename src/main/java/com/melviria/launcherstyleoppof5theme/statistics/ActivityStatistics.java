/*
 * An activity statistics event with code 387. The shorter constructors fill unused fields with
 * empty strings and delegate to the full one, which passes everything but extraInfo to
 * StatisticsEvent. toString adds extraInfo and the inherited suffix after the base format.
 */
package com.melviria.launcherstyleoppof5theme.statistics;

public class ActivityStatistics extends StatisticsEvent
{
    private String extraInfo;

    public ActivityStatistics(String actionId, String appName)
    {
        this(actionId, appName, "", "", "", "", "", "", "");
    }

    public ActivityStatistics(String actionId, String appName, String parentId, String ga)
    {
        // ga lands in the fifth slot; url, shortcutName, data, extraInfo and loadTime stay empty.
        this(actionId, appName, parentId, "", ga, "", "", "", "");
    }

    public ActivityStatistics(String actionId, String appName, String parentId, String url, String ga,
                              String shortcutName, String data, String extraInfo, String loadTime)
    {
        super(387, actionId, appName, parentId, url, ga, shortcutName, data,
                loadTime);

        this.extraInfo = extraInfo;
    }

    public void onReport()
    {
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // For extraInfo "x" the result is "<base>||x||<suffix>"; with the short constructors it is
        // "<base>||||<suffix>".
        sb.append(super.formatBase()).append("||").append(extraInfo).append("||").append(suffix);

        return sb.toString();
    }
}
