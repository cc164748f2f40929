package com.melviria.launcherstyleoppof5theme.common.model;

import com.go.gl.graphics.GLCanvas;

/**
 * Folder animation contract: start once, draw every frame, then release.
 */
public interface FolderEffect {

    void start();

    /**
     * @return True if needs to continue drawing, False if drawing is done.
     */
    boolean draw(GLCanvas canvas);

    void release();

}
