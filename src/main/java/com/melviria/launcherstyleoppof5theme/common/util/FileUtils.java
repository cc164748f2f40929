package com.melviria.launcherstyleoppof5theme.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.go.gl.util.Log;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.constants.StoragePaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.LinkedList;

/**
 *
 * File related tool Function.
 *
 */

public class FileUtils {

    /**
     * Deletes a file, or a directory with its whole tree.
     *
     * @param file
     *            File or directory.
     * @return always false.
     */
    public static boolean deleteFileOrDirectory(final File file) {
        // A null argument, or a path that is neither a directory nor a regular file (for example
        // one that does not exist), is ignored.
        if (file != null) {
            if (file.isDirectory()) {
                deleteDirectory(file, true);
            } else if (file.isFile()) {
                deleteFile(file);
            }
        }
        return false;
    }

    /**
     * Delete file.
     *
     * @return true if delete successfully, otherwise false.
     */
    public static boolean deleteFile(File file) {
        // Directories and missing paths return false without any delete attempt.
        if (file.isFile()) {
            try {
                return file.delete();
            } catch (Exception e) {
                Logger.logError(FileUtils.class, "deleteFile",
                        "can not delete the file : " + file.getAbsolutePath(), e);
                return false;
            }
        }
        return false;
    }

    /**
     * Delete dir.<br>
     * Only loop tree if recursive sign is true
     *
     * @param path
     *            if it is a file, return false
     * @param recursive
     *            loop the tree of the directory or not
     * @return without recursion, the result of deleting the directory; with
     *         recursion, true only if the walk finished and the directory
     *         is gone.
     */
    public static boolean deleteDirectory(File path, boolean recursive) {
        boolean success = false;
        // A path that is not a directory, such as a regular file or a missing path, returns false
        // and nothing is deleted.
        if (path.isDirectory()) {
            if (!recursive) {
                try {
                    success = path.delete();
                } catch (Exception e) {
                    success = false;
                }
            } else {
                // The tree is walked with an explicit stack rather than recursion, so depth does
                // not grow the call stack.
                LinkedList<File> allFileInFolderList = new LinkedList<File>();
                // deleteConfirm holds folders whose entries were already handled. A folder is only
                // peeked on its first visit, so it stays below its subfolders on the stack. When
                // it reaches the top again, every subfolder has been popped and removed, and the
                // folder can be deleted.
                HashSet<String> deleteConfirm = new HashSet<String>();
                allFileInFolderList.push(path);
                boolean deleteFlag = true;
                do {
                    File tmpFolder = allFileInFolderList.peek();
                    String tmpAbsolutePath = tmpFolder.getAbsolutePath();
                    if (deleteConfirm.contains(tmpAbsolutePath)) {
                        allFileInFolderList.pop();
                        deleteConfirm.remove(tmpAbsolutePath);
                        // The result is ignored; a folder that still holds a file that could not
                        // be deleted stays in place.
                        tmpFolder.delete();
                    } else {
                        deleteConfirm.add(tmpAbsolutePath);
                        deleteFlag = processDirectoryEntries(allFileInFolderList,
                                tmpFolder, null);
                    }
                } while (deleteFlag && !allFileInFolderList.isEmpty());
                success = deleteFlag && !path.exists();
            }
        }
        return success;
    }

    /**
     * Delete dir and ignore the specify files.<br>
     * Only loop tree if recursive sign is true
     *
     * @param path
     *            if it is a file, nothing is done
     * @param recursive
     *            loop the tree of the directory or not
     * @param ignoreList
     *            absolute paths of files you don't want to delete
     */
    public static void deleteDirectoryExcept(File path, boolean recursive, HashSet<String> ignoreList) {
        if (path.isDirectory()) {
            if (recursive) {
                // This is the same post-order walk as deleteDirectory. A folder holding an ignored
                // entry cannot be removed, so it and its ancestors up to path survive; File.delete
                // just returns false for them.
                LinkedList<File> allFileInFolderList = new LinkedList<File>();
                HashSet<String> deleteConfirm = new HashSet<String>();
                allFileInFolderList.push(path);
                boolean deleteFlag = true;
                do {
                    File tmpFolder = allFileInFolderList.peek();
                    String tmpAbsolutePath = tmpFolder.getAbsolutePath();
                    if (deleteConfirm.contains(tmpAbsolutePath)) {
                        allFileInFolderList.pop();
                        deleteConfirm.remove(tmpAbsolutePath);
                        tmpFolder.delete();
                    } else {
                        deleteConfirm.add(tmpAbsolutePath);
                        deleteFlag = processDirectoryEntries(allFileInFolderList,
                                tmpFolder, ignoreList);
                    }
                } while (deleteFlag && !allFileInFolderList.isEmpty());
            } else {
                // Without recursion, only an already empty directory can be removed.
                try {
                    path.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes the files of a folder and pushes its sub folders onto the list.
     *
     * @return false if deleting a file threw, otherwise true.
     */
    private static final boolean processDirectoryEntries(
            LinkedList<File> allFileInFolder, File folder, HashSet<String> ignoreList) {
        boolean deleteFlag = false;
        // listFiles returns null when folder is not a directory or cannot be read; that case
        // counts as success, with nothing pushed.
        File allFile[] = folder.listFiles();
        if (allFile != null) {
            final int num = allFile.length;
            for (int i = 0; i < num; i++) {
                // Ignored entries are skipped entirely: an ignored folder is never pushed, so its
                // whole subtree is kept. Matching uses getAbsolutePath, so ignoreList entries must
                // be absolute paths spelled the same way.
                if (ignoreList != null && ignoreList.contains(allFile[i].getAbsolutePath())) {
                } else {
                    if (allFile[i].isDirectory()) {
                        allFileInFolder.push(allFile[i]);
                    } else {
                        try {
                            // A false return from delete does not stop the walk; only a thrown
                            // exception does.
                            allFile[i].delete();
                        } catch (Exception e) {
                            return deleteFlag;
                        }
                    }
                }
            }
        }
        deleteFlag = true;
        return deleteFlag;
    }

    /**
     * Copy the file to target file.
     *
     * @return true if copy successfully, otherwise return false
     */
    public static boolean copyFile(File src, File dst) {
        try {
            // The stream is opened and closed here, because copyStreamToFile leaves closing the
            // input to its caller.
            InputStream in = new FileInputStream(src);
            try {
                return copyStreamToFile(in, dst);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.logError(FileUtils.class, "copyToFile", "File", e);
            return false;
        }
    }

    /**
     * Copy the stream to target file.
     *
     * @param targetFile
     *            Target file.
     * @param in
     *            Stream need to be copy
     * @return true if copy successfully, otherwise return false
     */
    public static boolean copyStreamToFile(InputStream in, File targetFile) {
        boolean success = false;
        try {
            // An existing target is removed first, so a failed copy never leaves the old content
            // behind; it may leave a partial new file.
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                byte[] buf = new byte[4096];
                int len;
                // read returns -1 only at the end of the stream, which ends the loop.
                while ((len = in.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The finally block flushes, syncs and closes even after a failed write, so the
                // exception is still reported as false with the stream closed.
                out.flush();
                try {
                    // sync forces the data onto the storage device before returning; a failing
                    // sync is ignored and does not change the result.
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            success = true;
        } catch (IOException e) {
            success = false;
            Logger.logError(FileUtils.class, "copyToFile", "Inputstream", e);
        }
        return success;
    }

    /**
     * Save the bitmap to target file.
     *
     * @param targetBitmap
     *            The bitmap need to be save.
     * @param targetFile
     *            The target file.
     * @param format
     *            The bitmap format.
     * @param quality
     *            The quality of the bitmap.
     * @return true if save successfully, otherwise return false
     */
    public static boolean saveBitmap(Bitmap targetBitmap, File targetFile,
            Bitmap.CompressFormat format, int quality) {
        boolean success = false;
        // Null or recycled bitmaps return false before the target file is touched.
        if (targetBitmap == null || targetBitmap.isRecycled()) {
            return success;
        }
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            FileOutputStream out = new FileOutputStream(targetFile);
            boolean compressed;
            try {
                compressed = targetBitmap.compress(format, quality, out);
            } finally {
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            success = compressed;
        } catch (IOException e) {
            success = false;
            Logger.logError(FileUtils.class, "copyToFile", "Bitmap", e);
        }
        return success;
    }

    public static boolean saveBitmapWithQuality(Bitmap targetBitmap, File targetFile, int quality) {
        // PNG is lossless, so Android's compress ignores quality here, and any quality gives the
        // same file as saveBitmapDefault.
        return saveBitmap(targetBitmap, targetFile, Bitmap.CompressFormat.PNG, quality);
    }

    public static boolean saveBitmapDefault(Bitmap targetBitmap, File targetFile) {
        return saveBitmapWithQuality(targetBitmap, targetFile, 100);
    }

    /**
     * @param content
     *            &nbsp; The string need to be save.
     * @param targetFile
     *            The target file.
     * @return true if save successfully, otherwise return false
     */
    public static boolean writeStringToFile(String content, File targetFile) {
        boolean success = false;
        // Null and empty strings are rejected before the old file is deleted, so an existing file
        // keeps its content.
        if (TextUtils.isEmpty(content)) {
            return success;
        }
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android;
                // readFileToString decodes the same way.
                byte[] bytes = content.getBytes();
                out.write(bytes);
            } finally {
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            success = true;
        } catch (IOException e) {
            success = false;
            Logger.logError(FileUtils.class, "copyToFile", "String", e);
        }
        return success;
    }

    /**
     * Save the bytes to target file.
     *
     * @param content
     *            &nbsp; The bytes need to be save.
     * @param targetFile
     *            The target file.
     * @return true if save successfully, otherwise return false
     */
    public static boolean writeBytesToFile(byte[] content, File targetFile) {
        boolean success = false;
        // Only null is rejected; an empty array still replaces the target with an empty file and
        // returns true.
        if (content == null) {
            return success;
        }
        try {
            if (targetFile.exists()) {
                targetFile.delete();
            }
            targetFile.createNewFile();
            FileOutputStream out = new FileOutputStream(targetFile);
            try {
                out.write(content);
            } finally {
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                }
                out.close();
            }
            success = true;
        } catch (IOException e) {
            success = false;
            Logger.logError(FileUtils.class, "copyToFile", "byte[]", e);
        }
        return success;
    }

    /**
     * Read the file content to string.
     *
     * @param file
     *            The file to read, at most 5 MB.
     * @return the details in the file.
     */
    public static String readFileToString(File file) {
        String content = null;
        // Files over 5 MB (5 * 1024 * 1024 = 5,242,880 bytes), directories, missing paths and null
        // all return null without reading, which keeps the in-memory buffer bounded.
        if (file == null || !file.isFile() || file.length() > 5 * 1024 * 1024) {
            return content;
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
                // An empty file gives an empty string, not null.
                content = new String(out.toByteArray());
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            // Any exception while reading yields null, never a partial string.
            Logger.logError(FileUtils.class, "getFileContent", "", e);
            content = null;
        }
        return content;
    }

    /**
     * For check the sd card.
     *
     * @return true if is mounted successfully, otherwise return false.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        // getRootDir creates the root directory when it is missing, so this check has that side
        // effect and fails on a mounted card only when creation fails.
        return Environment.MEDIA_MOUNTED.equals(status) && getRootDir().exists();
    }

    public static File getExternalStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Get app root dir of sdcard.
     *
     * @return return app root dir after create the dir if isn't exists.
     */
    public static File getRootDir() {
        File file = new File(StoragePaths.root);
        if (!file.exists()) {
            // The mkdirs result is ignored, so the returned directory may not exist when creation
            // failed, as with the other directory getters below.
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get theme dir of sdcard.
     *
     * @return return the theme dir after create the dir if isn't exists.
     */
    public static File getThemeDir() {
        File file = new File(StoragePaths.resDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get wallpaper dir of sdcard.
     *
     * @return return the wallpaper dir after create it if isn't exists.
     */
    public static File getWallpaperDir() {
        File file = new File(StoragePaths.drawableDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get icon dir of sdcard.
     *
     * @return return the icon pack dir after create the dir if isn't exists.
     */
    public static File getIconDir() {
        File file = new File(StoragePaths.xpackagesDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get one item dir of sdcard.<br>
     * return cache dir if itemId is 0, otherwise return the sub dir of the
     * icon dir named after the itemId.
     *
     * @return the directory of the item.
     */
    public static File getItemDir(long itemId) {
        // Only the icon directory is created here, not the item subfolder. Example: itemId 42
        // gives the folder "42" inside the icon directory.
        return itemId == 0 ? getCacheDir() : new File(getIconDir(), String.valueOf(itemId));
    }

    /**
     * Get cache dir of sdcard.
     *
     * @return the cache dir after create it if isn't exists.
     */
    public static File getCacheDir() {
        File file = new File(StoragePaths.localXpackageDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get download temp dir of sdcard.
     *
     * @return the download dir after create it if isn't exists.
     */
    public static File getDownloadDir() {
        File file = new File(StoragePaths.backupDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Get the install_state dir of the application root dir.
     *
     * @param context
     *            Your application's {@link Context}.
     * @return The directory, created if missing, or null without a root dir.
     */
    public static File getInstallStateDir(Context context) {
        // Creating this directory is what makes isFirstRun return false from then on.
        File root = getAppRootDir(context);
        if (root == null) {
            return null;
        }
        File file = new File(root, "install_state");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * check whether the install_state dir is still missing.
     *
     * @param context
     *            Your application's {@link Context}.
     * @return true if the install_state dir doesn't exist, otherwise return false.
     */
    public static boolean isFirstRun(Context context) {
        File root = getAppRootDir(context);
        if (root == null) {
            // Without a context or files dir, this reports that it is not the first run.
            return false;
        }
        // This only checks; unlike getInstallStateDir, it never creates the directory.
        return !new File(root, "install_state").exists();
    }

    /**
     * Get system log directory, if it's not exist, then create it first.
     *
     * @return return directory
     */
    public static File getLogDir() {
        File file = new File(StoragePaths.cacheDir);
        if (!file.exists()) {
            // The mkdirs result is only logged; the directory is returned even if creation failed.
            Log.d("sam.lee", "create file result" + file.mkdirs());
        }
        return file;
    }

    /**
     * Get External storage path.
     *
     * @return return External storage path.
     */
    public static String getExternalStoragePath() {
        File externalStorageDir = getExternalStorageDir();
        return externalStorageDir == null ? null : externalStorageDir.getAbsolutePath();
    }

    /**
     * if a file with the some name has already exist, then return a new file
     * with alter name.
     *
     * @param file
     *            the file with with the some name has already exist, return the
     *            same file if thw file isn't exist.
     */
    public static File getUniqueFile(File file) {
        if (file == null) {
            return null;
        }
        // A path that does not exist is returned unchanged, and its parent is not created.
        if (file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            File newFile;
            String name;
            final int nameCount = 500;
            for (int i = 0; i < nameCount; i++) {
                // The counter goes after the full name, extension included: a taken "a.png" gives
                // "a.png_0", then "a.png_1", up to "a.png_499". When all 500 exist the result is
                // null.
                name = file.getName() + "_" + i;
                newFile = new File(parent, name);
                if (!newFile.exists()) {
                    return newFile;
                }
            }
            return null;
        }
        return file;
    }

    /**
     * Get drawable resoures of the file.
     *
     * @param themefile
     *            theme file.
     * @param drawableName
     *            name of the drawable.
     * @return the drawable resoures.
     */
    public static File getDrawableFile(File themefile, String drawableName) {
        // drawableName must not be null. "@drawable/icon" splits into ["", "icon"] and maps to
        // res/drawable/icon under themefile; a name without the marker gives one element and null.
        String[] parts = drawableName.split("@drawable/");
        File drawableFile = null;
        String fileName;
        if (parts.length < 2) {
            return drawableFile;
        }
        // Only the part after the first marker is used: "@drawable/a@drawable/b" gives "a".
        fileName = parts[1];
        return new File(themefile, "res" + File.separator + "drawable" + File.separator + fileName);
    }

    /**
     * Get path of the drawable.
     *
     * @param themefile
     *            The theme file
     * @param drawableName
     *            The name of the drawable
     * @return The drawable path.
     */
    public static String getDrawablePath(File themefile, String drawableName) {
        File drawableFile = getDrawableFile(themefile, drawableName);
        // The result is null for a missing file as well as for a name without the @drawable/
        // marker.
        if (drawableFile != null && drawableFile.exists()) {
            return drawableFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Returns the portion of the given string before the first dot
     *
     * @param name
     *            The input string
     * @return The portion of the given string before the first dot
     */
    public static String getBeforeFirstDot(String name) {
        if (name != null && name.contains(".")) {
            // split drops trailing empty strings: "a.b.c" gives "a", ".hidden" gives "", and "..."
            // gives an empty array, so the input is returned.
            String[] splits = name.split("\\.");
            if (splits.length > 0) {
                return splits[0];
            }
            return name;
        }
        return name;
    }

    /**
     * Returns extension of the given string.
     *
     * @param name
     *            The input string.
     * @return The extension of the given string.
     */
    public static String getExtension(String name) {
        if (name != null && name.contains(".")) {
            // "a.tar.gz" gives "gz"; "name." splits to ["name"] and gives null; ".xml" gives
            // "xml".
            String[] splits = name.split("\\.");
            if (splits.length > 1) {
                return splits[splits.length - 1];
            }
            return null;
        }
        return null;
    }

    /**
     * Returns true if the give string's extension is xml.
     *
     * @param name
     *            The input string.
     * @return True if the give string's extension is xml.
     */
    public static boolean isXmlFile(String name) {
        // The comparison is case-sensitive, so "a.XML" does not match.
        return "xml".equals(getExtension(name));
    }

    /**
     * Whether the path is an existing file.
     *
     * @param path
     *            File path.
     * @return The target.
     */
    public static boolean isExistingFile(String path) {
        boolean ret = false;
        if (path != null) {
            File file = new File(path);
            // Directories return false.
            if (file.exists() && file.isFile()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Judge whether the specified path file exits directly in the wallpaper directory.
     *
     * @param fullPath
     *            File path.
     * @return The target.
     */
    public static boolean isInAppDir(String fullPath) {

        boolean ret = false;
        // File.equals compares path strings, not resolved locations, so the parent must be spelled
        // exactly like the wallpaper directory path. The check also creates that directory if it
        // is missing.
        if (fullPath != null
                && isExistingFile(fullPath)
                && (new File(fullPath)).getParentFile()
                        .equals(FileUtils.getWallpaperDir())) {
            ret = true;
        }
        return ret;
    }

    /**
     * Copies the last offset bytes of src to dst, then appends the whole
     * content of src.
     *
     * @param src
     *            source file
     * @param dst
     *            target path and file
     * @param offset
     *            number of trailing bytes copied first, a negative value is
     *            treated as 0.
     * @throws Exception
     */
    public static void copyTail(File src, File dst, int offset) throws Exception {
        long length;
        long next;
        FileChannel in = null, out = null;
        Exception exception = null;

        // dst is always recreated empty before copying.
        if (dst.exists())
            dst.delete();

        // If src cannot be opened, the exception leaves the try, and dst remains as the empty file
        // created here.
        dst.createNewFile();
        in = new FileInputStream(src).getChannel();
        out = new FileOutputStream(dst).getChannel();
        try {
            // src file size.
            length = in.size();
            if (offset < 0) {
                offset = 0;
            }
            // Example with a 10-byte src and offset 3: next = 7, and transferTo copies bytes 7 to
            // 9, since the count is cut at the end of the file. transferFrom then appends all 10
            // bytes at position 3, giving 13 bytes. With offset 10 or more nothing is copied
            // first, and dst equals src.
            if (length <= offset) {
                next = length;
            } else {
                next = length - offset;
            }
            in.transferTo(next, length, out);
            // transferTo leaves the position of in at 0, and transferFrom reads from that
            // position, so the append starts at the first byte of src.
            out.transferFrom(in, out.size(), length);
        } catch (Exception fe) {
            exception = fe;
        } finally {
            // Both channels are closed before any caught exception is rethrown.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * copy file partially.
     *
     * @param src
     *            source file
     * @param dst
     *            destination file
     * @param offset
     *            start position in src, copies from there to the end, or the
     *            whole file if offset is not less than its size
     * @throws Exception
     */
    public static void copyFileLimited(File src, File dst, int offset) throws Exception {
        long length;
        FileChannel in = null, out = null;
        Exception exception = null;

        if (dst.exists())
            dst.delete();

        dst.createNewFile();
        in = new FileInputStream(src).getChannel();
        out = new FileOutputStream(dst).getChannel();
        try {
            // src file size.
            length = in.size();
            if (offset < 0) {
                offset = 0;
            }
            // Example: a 10-byte src with offset 4 copies bytes 4 to 9, six bytes, because the
            // count is cut at the end of the file; an offset of 10 or more copies all 10 bytes.
            if (length <= offset) {
                offset = 0;
            }
            in.transferTo(offset, length, out);
        } catch (Exception fe) {
            exception = fe;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * get application root file dir.
     *
     * @param context
     *            Android {@link Context}
     * @return application root dir file.
     */
    public static File getAppRootDir(Context context) {
        if (context != null) {
            // The parent of getFilesDir is the app's private data directory, which also holds
            // databases and shared_prefs.
            File filesDir = context.getFilesDir();
            if (filesDir != null) {
                return filesDir.getParentFile();
            }
        }
        return null;
    }

    /**
     * get databases dir.
     *
     * @param context
     *            Android {@link Context}
     * @return the databases directory.
     */
    public static File getDatabasesDir(Context context) {
        // The path is only built, not created, and is null without a context.
        File appRootDir = getAppRootDir(context);
        return appRootDir == null ? null : new File(appRootDir, "databases");
    }

    /**
     * Get shared_prefs directory.
     *
     * @param context
     *            Android {@link Context}
     * @return shared_prefs directory.
     */
    public static File getSharedPrefsDir(Context context) {
        File appRootDir = getAppRootDir(context);
        return appRootDir == null ? null : new File(appRootDir, "shared_prefs");
    }

    /**
     * Whether the sdcard is available.
     *
     * @param context
     *            Android {@link Context}
     * @return true if the sdcard is available,otherwise return false.
     */
    public static boolean checkSdCardAvailable(Context context) {
        final boolean isSdCardAvailable = isSdCardMounted();
        if (!isSdCardAvailable) {
            // The toast is shown on every failed check; Toast needs a thread with a Looper,
            // normally the main thread.
            Toast.makeText(context, R.string.tips_no_usable_sdcard, Toast.LENGTH_SHORT).show();
        }
        return isSdCardAvailable;
    }

}
