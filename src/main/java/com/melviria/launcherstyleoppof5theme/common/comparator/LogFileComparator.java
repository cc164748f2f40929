/*
 * Sorts log files oldest first by the timestamp in each file name.
 */
package com.melviria.launcherstyleoppof5theme.common.comparator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class LogFileComparator implements Comparator {

	/**
	 * SimpleDateFormat keeps mutable state, so one comparator instance must not be used by several
	 * threads at once.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd_HH-mm-ss.SSS");

	@Override
	public int compare(Object obj1, Object obj2) {
		return compareFiles((File) obj1, (File) obj2);
	}

	/**
	 * Compares the two longs explicitly and returns only -1, 0 or 1.
	 */
	public int compareFiles(File logFile1, File logFile2) {
		String fileName1 = logFile1.getName();
		String fileName2 = logFile2.getName();

		long time1 = parseTimestamp(fileName1);
		long time2 = parseTimestamp(fileName2);

		if (time1 < time2) {
			return -1;
		} else if (time1 == time2) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Strips every "debug_log" and ".txt" from the name and parses the rest with the pattern
	 * yyyy-MM-dd_HH-mm-ss.SSS, returning epoch milliseconds. A name that fails to parse yields 0,
	 * so it sorts before every parsed file and ties with other unparsed names.
	 */
	private long parseTimestamp(String fileName) {
		String timeString = fileName.replace("debug_log", "").replace(".txt",
				"");
		long timestamp = 0;

		try {
			timestamp = dateFormat.parse(timeString).getTime();
		} catch (ParseException pe) {
			// names that don't parse keep timestamp 0
		}

		return timestamp;
	}

}
