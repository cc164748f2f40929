package com.melviria.launcherstyleoppof5theme.common.comparator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class LogFileComparatorTest {

	@Test
	public void sortsLogFilesOldestFirstAndUnparsableNamesFirst() {
		File newer = new File("debug_log2024-03-01_10-00-00.000.txt");
		File older = new File("debug_log2023-12-31_23-59-59.999.txt");
		File odd = new File("notes.txt");
		List<File> files = new ArrayList<File>(Arrays.asList(newer, older, odd));

		Collections.sort(files, new LogFileComparator());

		assertEquals(Arrays.asList(odd, older, newer), files);
	}
}
