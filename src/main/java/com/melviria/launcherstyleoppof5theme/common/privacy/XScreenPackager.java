/*
 * Moves X-Screen template folders into and out of zip packages. installPackage unzips a download
 * into a timestamped temp folder and requires exactly one top-level folder there. It writes a
 * manifest with that folder's name into it and moves it to xpackages/<downloadId>, keeping any
 * earlier install aside until the move succeeds. packageTemplates copies cached templates into
 * numbered temp subfolders and checks that each has its exported preview. It then runs the privacy
 * filters over each xscreen.xml, adds an X-Package manifest and zips the result. Both methods
 * delete their temp folders before returning.
 */
package com.melviria.launcherstyleoppof5theme.common.privacy;

import android.os.Message;
import android.text.TextUtils;

import com.melviria.launcherstyleoppof5theme.LauncherApplication;
import com.melviria.launcherstyleoppof5theme.R;
import com.melviria.launcherstyleoppof5theme.common.util.XmlUtils;
import com.melviria.launcherstyleoppof5theme.common.utils.ZipUtils;
import com.melviria.launcherstyleoppof5theme.common.util.FileUtils;
import com.melviria.launcherstyleoppof5theme.common.util.Logger;
import com.melviria.launcherstyleoppof5theme.common.privacy.cache.CacheFolder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XScreenPackager {

	// Relative location of the exported preview inside a template folder.
	private static final String previewPath = new StringBuilder("res").
			append(File.separator).
			append("drawable").
			append(File.separator).
			append("exported_xscreen_preview").
			toString() ;

	/**
	 * Returns true only if the unzip, the manifest write and the final rename all succeed; a
	 * missing package file returns false and touches nothing.
	 */
	public boolean installPackage(long downloadId, String packagePath){
		boolean result = false ;
		File zipFile = new File(packagePath) ;
		if(zipFile.exists()){
			File extractFolder = CacheFolder.getTempFolder() ;
			// A millisecond timestamp subfolder keeps repeated installs from sharing one extract
			// folder.
			extractFolder = new File(extractFolder, String.valueOf(System.currentTimeMillis())) ;
			try {
				ZipUtils.unzip(packagePath, extractFolder.getAbsolutePath());
				result = true ;
			} catch (IOException e) {
				Logger.error(XScreenPackager.class, "unpackageTemplates", "", e) ;
			}
			if(result){
				String packageName = null ;
				File[] packages = extractFolder.listFiles() ;
				// The package must hold exactly one top-level entry, the template folder; zero
				// entries, several entries or an unreadable folder fail the install.
				if(packages != null && packages.length == 1){
					File tpk = packages[0] ;
					result = false ;
					File packageFolder = new File(new File(FileUtils.getRootDir(), "xpackages"), String.valueOf(downloadId)) ;
					File previousFolder = null ;
					if(packageFolder.exists()){
						// Reinstalling the same downloadId keeps the name from the previous
						// manifest before the old folder is moved aside.
						packageName = readPackageName(packageFolder) ;
						// The old install is parked beside the extract folder as
						// <timestamp>_previous, so the cleanup of the extract folder below does
						// not remove it. If that rename fails, the old folder is deleted instead
						// and cannot be restored.
						previousFolder = new File(extractFolder.getParentFile(), extractFolder.getName() + "_previous") ;
						if(!packageFolder.renameTo(previousFolder)){
							FileUtils.deleteFileOrDirectory(packageFolder) ;
							previousFolder = null ;
						}
					}
					String package_prefix = LauncherApplication.getInstance().getString(R.string.download_prefix) ;
					File packageIdFile = new File(new File(FileUtils.getRootDir(), "xpackages"), "downloaded_package_id") ;
					// The next id is computed now but saved only on success, so a failed install
					// does not use up a number; for example, a file holding 4 gives 5.
					String packageId = nextPackageId(packageIdFile) ;
					// A name read from an earlier manifest wins; otherwise the name is the
					// download_prefix string plus the new id. The manifest is written into tpk
					// before tpk is moved, so it moves along with the folder.
					if(writeManifest(tpk, TextUtils.isEmpty(packageName) ? (package_prefix + packageId) : packageName) && tpk.renameTo(packageFolder)) {
						result = true ;
					}
					if(result){
						FileUtils.writeStringToFile(packageId, packageIdFile) ;
						if(previousFolder != null){
							FileUtils.deleteFileOrDirectory(previousFolder) ;
						}
					} else if(previousFolder != null){
						// On failure, the parked old install is moved back into place.
						previousFolder.renameTo(packageFolder) ;
					}
				} else {
					result = false ;
				}
			}
			// This runs after success and after failure alike; after a successful rename, tpk is
			// no longer inside this folder.
			if(extractFolder.exists()){
				FileUtils.deleteFileOrDirectory(extractFolder) ;
			}
		}
		return result ;
	}
	
	/**
	 * Returns xpackage_name from the last manifest start tag in manifest.xml, or null if the file
	 * is missing. A parse error is logged, and any name read before it is kept.
	 */
	private String readPackageName(File packageFolder){
		String name = null ;
		File m = new File(packageFolder, "manifest.xml") ;
		if(m.exists()){
			try {
				XmlPullParser xpp = XmlUtils.createParserFromFile(m) ;
				while(true){
					int event = xpp.next() ;
					if(event == XmlPullParser.END_DOCUMENT){
						break ;
					}
					String tag = xpp.getName() ;
					switch (event) {
					case XmlPullParser.START_TAG:
						if("manifest".equals(tag)){
							name = XmlUtils.getStringAttribute(xpp, "xpackage_name") ;
						}
						break;

					default:
						break ;
					}
				}
			} catch (Exception e) {
				Logger.error(getClass(), "getPackageName", e.getMessage(), e) ;
			}
		}
		return name ;
	}
	/**
	 * Reads the last saved id and returns it plus one, so "7" gives "8". An empty file, or text
	 * parseInt rejects, gives "1"; this includes "7\n", because parseInt does not trim. At
	 * Integer.MAX_VALUE the sum wraps to a negative number.
	 */
	private String nextPackageId(File packageIdFile){
		String packageId = "1" ;
		String tmp = FileUtils.readFileToString(packageIdFile) ;
		if(TextUtils.isEmpty(tmp)){
			packageId = "1" ;
		} else {
			try{
				packageId = String.valueOf(Integer.parseInt(tmp) + 1) ;
			} catch (NumberFormatException e) {
				packageId = "1" ;
			}
		}
		return packageId ;
	}
	
	/**
	 * The ids are folder names under the cache dir. Each one found is copied to a subfolder named
	 * by its position in ids, so [12, 40] become folders 0 and 1. A missing template is skipped
	 * but still uses up its index. msg, if given, is sent after the copy and filter steps,
	 * whatever their outcome.
	 */
	public PackageResult packageTemplates(List<Integer> ids, Message msg){
		File ft = CacheFolder.getTempFolder() ;
		String folderName = String.valueOf(System.currentTimeMillis()) ;
		File packageFolder = new File(ft, folderName) ;
		if(packageFolder.exists()){
			FileUtils.deleteFileOrDirectory(packageFolder) ;
		}
		// copy starts as the mkdirs result, so a temp folder that cannot be created fails the
		// whole run.
		boolean copy = packageFolder.mkdirs() ;
		List<String> paths = new ArrayList<String>() ;
		List<File> sources = new ArrayList<File>() ;

		File templatesFolder = FileUtils.getCacheDir() ;
		for(int index = 0 ; index < ids.size() ; index++){
			Integer id = ids.get(index) ;
			File templateFolder = new File(templatesFolder, String.valueOf(id)) ;
			File dest = new File(packageFolder, String.valueOf(index)) ;
			if(templateFolder.exists()){
				// The path is relative to the temp folder, for example
				// <millis>/0/res/drawable/exported_xscreen_preview. A template copied without this
				// preview stops the loop and fails the run.
				String preview = resolvePreviewPath(folderName, String.valueOf(index)) ;
				if(!copyDirectory(templateFolder, dest, true) || !new File(ft, preview).exists()){
					copy = false ;
					break ;
				}
				paths.add(preview) ;
				sources.add(dest) ;
			}
		}
		// Filtering runs only if every copy succeeded; && skips it otherwise.
		boolean private_filtered = copy && filterPrivacy(sources) ;
		if(msg != null){
			msg.sendToTarget() ;
		}
		// The X-Package manifest goes at the root of the temp folder, beside the numbered template
		// folders.
		boolean successful = private_filtered && markXPackage(packageFolder) ;
		String packageName = null ;
		if(successful){
			// If no template folder existed, nothing is zipped and the run fails, even though the
			// earlier steps passed.
			if(paths.size() > 0){
				try {
					// The zip is written beside the temp folder as <millis>.zip, so it survives
					// the folder delete below.
					packageName = packageFolder.getAbsolutePath() + ".zip" ;
					ZipUtils.zip(packageFolder.getAbsolutePath(), packageName) ;
				} catch (IOException e) {
					Logger.error(XScreenPackager.class, "packageTemplates", "", e) ;
					packageName = null ;
					successful = false ;
				}
			} else {
				successful = false ;
			}
		}
		// The temp folder is removed on every path, after the zip has been made.
		FileUtils.deleteFileOrDirectory(packageFolder) ;
		Logger.info(XScreenPackager.class, "packageTemplates", MessageFormat.format("successful : {0}", successful)) ;
		return new PackageResult(successful, paths, packageName) ;
	}

	/**
	 * Outcome of packageTemplates: the success flag, the zip path (null whenever success is false)
	 * and the preview paths, which are stored in packageIds.
	 */
	public static final class PackageResult {
		public boolean success ;
		public String zipPath ;
		public List<String> packageIds ;

		public PackageResult(boolean success, List<String> packageIds, String zipPath){
			this.success = success ;
			// The paths are copied into a new list, so later changes to the caller's list do not
			// show here; a null list throws.
			this.packageIds = new ArrayList<String>() ;
			if(packageIds.size() > 0){
				this.packageIds.addAll(packageIds) ;
			}
			this.zipPath = zipPath ;
		}
	}
	/**
	 * Joins the temp folder name, the template index and previewPath with the platform separator.
	 */
	private final String resolvePreviewPath(String folderName, String templateId){
		return new StringBuilder(folderName).append(File.separator).append(templateId).append(File.separator).append(previewPath).toString() ;
	}
	/**
	 * Copies source's entries into dest, recursing into subfolders when recursive is set, and
	 * stops at the first failed step. The result reflects only the last step, so an empty or
	 * unreadable source returns the mkdirs result, or true if dest already existed.
	 */
	private boolean copyDirectory(File source, File dest, boolean recursive) {
		boolean result = true ;
		if(!dest.exists()){
			result = dest.mkdirs();
		}
		File[] files = source.listFiles() ;
		if(files != null && files.length > 0){
			for(File s : files){
				File d = new File(dest, s.getName()) ;
				if(s.isDirectory()){
					result = d.mkdirs() ;
					if(recursive){
						// When recursing, this call's result replaces the mkdirs result; the call
						// creates d itself if it is still missing.
						result = copyDirectory(s, d, recursive) ;
					}
				} else {
					result = FileUtils.copyFile(s, d) ;
				}
				if(!result){
					break ;
				}
			}
		}
		return result ;
	}
	/**
	 * Rewrites each copied template's xscreen.xml line by line through the composite filter,
	 * passing unmatched lines through and ending each kept line with \n. The file is replaced only
	 * if at least one line matched. Any read error, including a missing xscreen.xml, returns false
	 * at once and skips the remaining templates.
	 */
	private boolean filterPrivacy(List<File> sources) {
		boolean result = true ;

		PrivacyFilter privacyFilter = new CompositePrivacyFilter() ;

		String filterName = "xscreen.xml" ;
		String origName = "new_" + filterName ;

		for(File file : sources){
			File entrytFile = new File(file, filterName) ;

			ByteArrayOutputStream bos = new ByteArrayOutputStream(8192) ;

			BufferedReader reader = null ;
			boolean rewrite = false ;
			try {
				reader = new BufferedReader(new FileReader(entrytFile), 8192) ;
				String line = null ;

				while((line = reader.readLine()) != null){
					// select trims the line only for matching, so unmatched lines are written back
					// with their indentation.
					PrivacyFilter entry = privacyFilter.select(line) ;
					if(entry != null){
						rewrite = true ;
						line = entry.rewrite(line) ;
					}
					if(line != null){
						// getBytes encodes with the platform default charset, the same one
						// FileReader used to decode.
						bos.write(line.getBytes()) ;
						bos.write('\n') ;
					}
				}
			} catch (Exception e) {
				Logger.error(getClass(), "filterPrivacy", "", e) ;
				return false ;
			} finally {
				if(reader != null){
					try {
						reader.close() ;
					} catch (IOException e) {
					}
				}
			}
			// Checking result means a failed write for one template stops the rewrites of later
			// ones, although their files are still read.
			if(result && rewrite){
				File origFile = new File(file, origName) ;
				result = FileUtils.writeBytesToFile(bos.toByteArray(), origFile) ;
				if(result){
					FileUtils.deleteFile(entrytFile) ;
					// renameTo can fail when the target exists, so the original is deleted first.
					result = origFile.renameTo(entrytFile) ;
				}
			}
		}
		return result ;
	}

	/**
	 * Stamps the package root with a manifest named X-Package.
	 */
	private boolean markXPackage(File packageFolder){
		return writeManifest(packageFolder, "X-Package") ;
	}	
	
	/**
	 * Writes manifest.xml with a fixed version, description and color, and inserts packageName as
	 * is; returns the result of the file write. An existing manifest is deleted first.
	 * readPackageName reads xpackage_name back on reinstall.
	 */
	private boolean writeManifest(File packageFolder, String packageName){
		String version_code = "1" ;
		String version_name = "1.0" ;
		String description = "Contain X-Screens that has not package name." ;
		String color = "#ffffff" ;

		StringBuilder str = new StringBuilder() ;
		str.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>").append('\n') ;
		str.append("<manifest").append('\n') ;
		str.append("version_code=\"").append(version_code).append("\"").append('\n') ;
		str.append("version_name=\"").append(version_name).append("\"").append('\n') ;
		str.append("xpackage_name=\"").append(packageName).append("\"").append('\n') ;
		str.append("xpackage_description=\"").append(description).append("\"").append('\n') ;
		str.append("color=\"").append(color).append("\"").append('\n') ;
		str.append("/>") ;		
		
		File manifest = new File(packageFolder, "manifest.xml") ;
		if(manifest.exists()){
			FileUtils.deleteFileOrDirectory(manifest) ;
		}
		return FileUtils.writeStringToFile(str.toString(), manifest) ;
	}
}
