package tools;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 常见文件类型
 */
public class FileType {

	/**
	 * A later put with a key already present replaces the earlier value, so repeated keys keep
	 * only their last extension.
	 */
	public static final Map<String, String> FILE_TYPE_MAP = new HashMap<String, String>() {
		{
			this.put("255044462d312e3", "pdf"); // PDF
			this.put("715e18cc829845", "edc"); // 金蝶 eas 二次开发
			this.put("504b0304140000000800", "apk"); // APK (if APK is not
			// signed,it equal to
			// zip)
			this.put("504b0304140008080800", "apk"); // APK (if APK is signed
			// v1,it equal to zip)
			this.put("504b03040a0000000000", "zip"); // ZIP Archive
			this.put("504b03040a0000080000", "jar"); // JAR Archive
			this.put("2321414d", "amr"); // AMR语音文件
			this.put("ffd8ff", "jpg"); // JPEG (jpg)
			this.put("89504e47", "png"); // PNG (png)
			this.put("47494638", "gif"); // GIF (gif)
			this.put("49492a00", "tif"); // TIFF (tif)
			this.put("424d", "bmp"); // Windows Bitmap (bmp)
			this.put("ffd8ffe1145145786966", "jpg"); // JPEG (jpg)
			this.put("ffd8ffe000104a464946", "jpg"); // JPEG (jpg)
			this.put("89504e470d0a1a0a0000", "png"); // PNG (png)
			this.put("47494638396126026f01", "gif"); // GIF (gif)
			this.put("49492a00227105008037", "tif"); // TIFF (tif)
			this.put("424d228c010000000000", "bmp"); // 16色位图(bmp)
			this.put("424d8240090000000000", "bmp"); // 24位位图(bmp)
			this.put("424d8e1b030000000000", "bmp"); // 256色位图(bmp)
			this.put("41433130313500000000", "dwg"); // CAD (dwg)
			this.put("3c21444f435459504520", "html"); // HTML (html)
			this.put("3c21646f637479706520", "htm"); // HTM (htm)
			this.put("48544d4c207b0d0a0942", "css"); // css
			this.put("696b2e71623d696b2e71", "js"); // js
			this.put("7b5c727466315c616e73", "rtf"); // Rich Text Format (rtf)
			this.put("38425053000100000000", "psd"); // Photoshop (psd)
			this.put("46726f6d3a203d3f6762", "eml"); // Email [thorough only] (eml)
			this.put("d0cf11e0a1b11ae10000", "doc"); // MS Word Office 97-2003 文档
			this.put("5374616e64617264204a", "mdb"); // MS Access (mdb)
			this.put("252150532D41646F6265", "ps"); // PostScript (ps)
			this.put("2e524d46000000120001", "rmvb"); // rmvb/rm相同(rmvb)
			this.put("464c5601050000000900", "flv"); // flv与f4v相同(flv)
			this.put("00000020667479706d70", "mp4"); // MP4纯音频mp4
			this.put("49443303000000002176", "mp3"); // MP3
			this.put("000001ba210001000180", "mpg"); // MPG
			this.put("3026b2758e66cf11a6d9", "wmv"); // wmv与asf相同(wmv)
			this.put("52494646e27807005741", "wav"); // Wave (wav)
			this.put("52494646d07d60074156", "avi"); // AVI (avi)
			this.put("4d546864000000060001", "mid"); // MIDI (mid)
			this.put("504b0304140000000800", "apk");// apk 文件
			this.put("526172211a0700cf9073", "rar");// rar文件
			this.put("235468697320636f6e66", "ini");// 配置文件
			this.put("4d5a9000030000000400", "exe");// 可执行文件
			this.put("3c25402070616765206c", "jsp");// jsp文件
			this.put("4d616e69666573742d56", "mf");// mf文件
			this.put("3c3f786d6c2076657273", "xml");// xml文件
			this.put("494e5345525420494e54", "sql");// sql文件
			this.put("7061636b616765207765", "java");// java文件
			this.put("406563686f206f66660d", "bat");// bat文件
			this.put("1f8b0800000000000000", "gz");// gz文件
			this.put("6c6f67346a2e726f6f74", "properties");// properties文件
			this.put("cafebabe0000002e0041", "class");// class文件
			this.put("49545346030000006000", "chm");// chm文件
			this.put("04000000010000001300", "mxp");// mxp文件
			this.put("504b0304140006000800", "docx");// docx文件
			this.put("6431303a637265617465", "torrent");
			this.put("6d6f6f76", "mov"); // Quicktime (mov)
			this.put("ff575043", "wpd"); // WordPerfect (wpd)
			this.put("cfad12fec5fd746f", "dbx"); // Outlook Express (dbx)
			this.put("2142444e", "pst"); // Outlook (pst)
			this.put("ac9ebd8f", "qdf"); // Quicken (qdf)
			this.put("e3828596", "pwl"); // Windows Password (pwl)
			this.put("2e7261fd", "ram"); // Real Audio (ram)
		}
	};

	/**
	 * 将字节数组转换为十六进制字符串，数组为空时返回null
	 */
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder();
		// Null or zero-length input returns null rather than an empty string.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (byte aSrc : src) {
			// Masking stops sign extension, so byte -1 becomes 0xff, giving "ff" rather than
			// "ffffffff".
			int v = aSrc & 0xFF;
			String hv = Integer.toHexString(v);
			// Single-digit values get a leading zero, e.g. 10 gives "0a", keeping two chars per
			// byte.
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * 根据文件头获取file的类型
	 * @param file 文件
	 */
	public static String getFileType(File file) {

		String fileType = null;

		try {

			FileInputStream is = new FileInputStream(file);

			// Seven bytes give a 14-character hex code to compare against the map keys.
			byte[] b = new byte[7];

			// A file shorter than seven bytes leaves the remaining bytes as zero.
			is.read(b, 0, b.length);
			is.close();
			String fileCode = bytesToHexString(b);
			Iterator<String> keyIter = FILE_TYPE_MAP.keySet().iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// A key shorter than the code matches when the code starts with it; a longer key
				// matches when its first 14 characters equal the code. HashMap order decides which
				// of several matching keys wins.
				if (key.startsWith(fileCode)
						|| fileCode.startsWith(key)) {
					fileType = FILE_TYPE_MAP.get(key);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when no key matches or the file cannot be read.
		return fileType;
	}

}
