package com.melviria.launcherstyleoppof5theme.common.xscreen.export;

import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.addTemplateScreen;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.openEditor;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.openGroup;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.openPreview;
import static com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest.saveAsNew;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melviria.launcherstyleoppof5theme.LauncherActivity;
import com.melviria.launcherstyleoppof5theme.StartedLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.XPackageLoader;
import com.melviria.launcherstyleoppof5theme.common.model.XScreen;
import com.melviria.launcherstyleoppof5theme.workspace.xscreen.XScreenView;

import com.melviria.launcherstyleoppof5theme.preview.XScreenTemplatesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * A custom screen saved from its editor becomes a template of the launcher's own package: its
 * file, with the screen's picture, is written and the preview's template list shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class XScreenExportTest {


    @Test
    public void screenSavedAsANewTemplateIsWrittenAndListed() throws Exception {
        LauncherActivity launcher = StartedLauncher.start();
        XScreenView screen = addTemplateScreen(launcher);
        saveAsNew(launcher, openEditor(launcher, screen));

        // the screen is now the package's next version, after the one it came from
        XScreen saved = (XScreen) screen.getTag();
        assertEquals(0, saved.getXPkgId());
        assertEquals(1, saved.getXPkgScreenIndex());
        File file = new XPackageLoader(launcher).getXScreenFile(0, 1);
        String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertEquals(screen.getElements().size(), xml.split("<xelement").length - 1);
        assertTrue(xml.contains("img=\"@drawable/exported_xscreen_preview\""));
        assertTrue(new File(file.getParentFile(), "res/drawable/exported_xscreen_preview").exists());

        assertEquals(2, openGroup(openPreview(launcher), 0).getChildCount());
    }
}
