/*
 * Picks a path under StoragePaths.drawableDir that no file uses yet. It tries the bare id first,
 * then id_0, id_1 and so on until one does not exist. Neither method creates the file.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen;

import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;

import java.io.File;

public class XScreenFiles {
    
    /**
     * 获取指定路径下的一个可用文件路径
     * @param id
     * @return
     */
    public static String getUniqueFilePath(int id) {
        String dirPath = StoragePaths.drawableDir;
        File destFile = new File(dirPath + "/" + id);
        if (!destFile.exists()) {
            return destFile.getAbsolutePath();
        } else {
            int count = 0;
            while (true) {
                // With id 7, if "7" and "7_0" both exist, the loop stops at "7_1". It ends only
                // when it finds a free name.
                destFile = new File(dirPath + "/" + id + "_" + count);
                if (!destFile.exists()) {
                    break;
                } else {
                    count++;
                }
            }
        }
        return destFile.getAbsolutePath();
    } 
    
    /**
     * 获取指定路径下的一个可用文件路径
     * @param screenId
     * @param xscreenId
     * @return
     */
    public static String getUniqueFilePathAt(int screenId, int xscreenId) {
        String dirPath = StoragePaths.drawableDir;
        // Builds the name from xscreenId alone, in the same way getUniqueFilePath uses id.
        File destFile = new File(dirPath + "/" + xscreenId);
        if (!destFile.exists()) {
            return destFile.getAbsolutePath();
        } else {
            int count = 0;
            while (true) {
                destFile = new File(dirPath + "/" + xscreenId + "_" + count);
                if (!destFile.exists()) {
                    break;
                } else {
                    count++;
                }
            }
        }
        return destFile.getAbsolutePath();
    }
    
}
