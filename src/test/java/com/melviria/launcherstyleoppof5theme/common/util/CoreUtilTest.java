package com.melviria.launcherstyleoppof5theme.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melviria.launcherstyleoppof5theme.common.utils.ZipUtils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void storedColoursReadBackAndSixDigitsAreOpaque() {
        assertEquals(0x80ff0000, ColorUtil.parseHexColor(ColorUtil.toArgbHex(0x80ff0000)));
        assertEquals(0xff00ff00, ColorUtil.parseHexColor("00ff00"));
        assertEquals("#00FF00", ColorUtil.toRgbHex(0x8000ff00));
    }

    @Test
    public void packRoundTripsUnderItsTopFolderWithTheSameBytes() throws Exception {
        File pack = tmp.newFolder("42");
        new File(pack, "res").mkdirs();
        try (FileWriter w = new FileWriter(new File(pack, "res/xscreen.xml"))) {
            w.write("<xscreen/>");
        }
        File zip = new File(tmp.getRoot(), "42.zip");
        ZipUtils.zip(pack.getPath(), zip.getPath());
        File out = tmp.newFolder("out");
        ZipUtils.unzip(zip.getPath(), out.getPath());

        File copy = new File(out, "42/res/xscreen.xml");
        assertTrue(copy.exists());
        assertEquals("ea8f1d63aa6a02adf4a0b3e2970834bb", FileDigestUtils.computeMd5(copy));
    }
}
