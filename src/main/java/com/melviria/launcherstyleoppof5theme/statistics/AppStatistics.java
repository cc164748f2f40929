/*
 * An app statistics event with code 362. Each shorter constructor fills the missing arguments with
 * empty strings and delegates to the full one, which hands all fields except extraInfo to
 * StatisticsEvent. toString appends extraInfo and the inherited suffix to the base format.
 */
package com.melviria.launcherstyleoppof5theme.statistics;

public class AppStatistics extends StatisticsEvent
{
    private String extraInfo;

    public AppStatistics(String actionId, String appName)
    {
        this(actionId, appName, "", "", "", "", "", "", "");
    }

    public AppStatistics(String actionId, String appName, String parentId)
    {
        this(actionId, appName, parentId, "", "", "", "", "", "");
    }

    public AppStatistics(String actionId, String appName, String parentId, String ga, String shortcutName)
    {
        // ga and shortcutName go to the fifth and seventh slots, so url, data, extraInfo and
        // loadTime stay empty.
        this(actionId, appName, parentId, "", ga, "", shortcutName, "", "");
    }

    public AppStatistics(String actionId, String appName, String parentId, String url, String ga,
                         String shortcutName, String data, String extraInfo, String loadTime)
    {
        super(362, actionId, appName, parentId, url, ga, shortcutName, data, loadTime);

        this.extraInfo = extraInfo;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // For extraInfo "x" the result is "<base>||x||<suffix>"; every shorter constructor leaves
        // it empty, giving "<base>||||<suffix>".
        sb.append(super.formatBase()).append("||").append(extraInfo).append("||").append(suffix);

        return sb.toString();
    }

}
