package com.melviria.launcherstyleoppof5theme.statistics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One usage record: an event id and its text fields, written "id||field||field...".
 */
public class StatisticsEvent {

    /** When the event happened, as "yyyy-MM-dd HH:mm:ss". */
    protected final String suffix;

    private final int eventId;
    private final String[] fields;

    public StatisticsEvent(int eventId, String... fields) {
        this.eventId = eventId;
        this.fields = fields;
        suffix = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String formatBase() {
        StringBuilder sb = new StringBuilder().append(eventId);
        for (String field : fields) {
            sb.append("||").append(field);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return formatBase() + "||" + suffix;
    }
}
