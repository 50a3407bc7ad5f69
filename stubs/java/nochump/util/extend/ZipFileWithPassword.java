/*
 * Stand-in for nochump's password zip helper: hands on to zip4j. EncryptZipFile packs a file or a
 * folder into a new zip archive with standard zip encryption under the password; a failure is
 * printed and leaves no archive.
 */
package nochump.util.extend;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class ZipFileWithPassword {
	public static void EncryptZipFile(String srcPath, String zipPath, String password) {
		File src = new File(srcPath);
		File zip = new File(zipPath);
		try {
			if (zip.exists()) {
				zip.delete();
			}
			File dir = zip.getAbsoluteFile().getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			ZipParameters parameters = new ZipParameters();
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
			ZipFile zipFile = new ZipFile(zip, password.toCharArray());
			if (src.isDirectory()) {
				zipFile.addFolder(src, parameters);
			} else {
				zipFile.addFile(src, parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			zip.delete();
		}
	}
}
