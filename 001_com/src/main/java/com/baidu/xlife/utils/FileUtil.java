/*
 * Static helpers for external-storage files, assets, streams, paths, zip extraction, a string
 * cipher, a package "bind" list and a cross-process lock. Most file methods build paths under
 * baseDir, which sits on external storage, and report failure by logging and returning false, null
 * or ERROR_LENGTH rather than throwing. The bind-list methods share one file, baseDir +
 * "push/bind", whose lines have the form "package|millis". encrypt and decrypt derive the same AES
 * key the same way, so output from one is input to the other. getLocalLock and releaseLock share
 * the static localSocket and are meant to be called in that order.
 */
package com.baidu.xlife.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.baidu.xlife.utils.log.ILogger;
import com.baidu.xlife.utils.log.LoggerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds no instance state; the only mutable static is localSocket, used by the lock methods.
 */
public class FileUtil {

	/**
	 * Shared by every method; nearly all failures end here instead of reaching the caller.
	 */
	private static final ILogger logger = LoggerFactory.getLogger("utils", "FileUtil");
	/**
	 * Returned by copyDataToTarget on failure; a successful copy of an empty stream returns 0,
	 * which is still greater than this value.
	 */
	public static final long ERROR_LENGTH = -1;
	/**
	 * sdcard的根目录，<font color="red">注意，这里存放的是File对象，如果想要获取路径，请使用sdcardDir.getPath()</font>
	 */
	private static File sdcardDir = Environment.getExternalStorageDirectory();
	/**
	 * Ends with a separator, so callers append relative parts without one, as in baseDir + "push"
	 * + File.separator + "bind".
	 */
	private static final String baseDir = Environment.getExternalStorageDirectory().getPath() + "/com.baidu.xlife/";

	/**
	 * Set by getLocalLock and cleared by releaseLock; while it stays bound, no other process can
	 * bind the same address.
	 */
	private static LocalSocket localSocket = null;

	/**
	 * 获得SDCard路径
	 */
	public static String getSdcardRoot() {
		// Returns null when storage is not mounted, so callers must null-check before building
		// paths.
		if (isSdcardReady()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

	/**
	 * 判断sdcard资源是否存在(已经挂载)
	 * 
	 * @return true-存在,false-不存在
	 */
	public static boolean isSdcardReady() {
		// Only MEDIA_MOUNTED counts; a read-only mount reports a different state and yields false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 保存数据到文件，默认为覆盖写入
	 */
	public static boolean saveFile(String dir, String filename, byte[] data) {
		return saveFile(dir, filename, data, false);
	}
	
	/**
	 * 保存数据到文件
	 */
	public static boolean saveFile(String dir, String filename, byte[] data, boolean append) {
		// Empty means null or zero length, per TextUtils.isEmpty.
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
			logger.e("can't save data to file, filename or dir is null, please check, dir[" + dir + "]-filename["
					+ filename + "]");
			return false;
		}
		boolean bResult = false;
		// Creates the directory chain first; its result is ignored, so a failed mkdirs shows up as
		// an exception in the FileOutputStream constructor below.
		checkAndMakeDir(dir);
		FileOutputStream fos = null;
		try {
			File newFile = new File(dir, filename);
			// With append false the file is truncated; a null data array throws inside the try, is
			// logged, and the method returns false.
			fos = new FileOutputStream(newFile, append);
			fos.write(data);
			fos.flush();
			bResult = true;
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					logger.e("close FileOutputStream failed", e);
				}
			}
		}
		return bResult;
	}

	/**
	 * 加密
	 * 
	 * @param content 需要加密的内容
	 * @return 加密结果的十六进制字符串
	 */
	public static String encrypt(String content) throws Exception {
		// Uses the platform default charset, which is also what decrypt uses when it rebuilds the
		// String.
		return encryptToHex(content.getBytes());
	}

	/**
	 * Null input yields an empty string rather than an exception.
	 */
	private static String bytesToHex(byte bytes[]) {
		if (bytes == null) {
			return "";
		}
		// Two hex characters per byte, so the capacity is exact.
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			appendHexByte(sb, bytes[i]);
		}
		return sb.toString();
	}

	private static String encryptToHex(byte[] bytes) throws Exception {
		// The key is regenerated on every call from the same seed bytes, so every call yields the
		// same key and decrypt can reproduce it.
		byte[] encryptedBytes = encryptBytes(generateAesKey(MD5Util.getMD5("2011121211143000").getBytes()), bytes);
		return bytesToHex(encryptedBytes);
	}

	private static void appendHexByte(StringBuffer sb, byte b) {
		// The & 0x0f mask is required because byte is signed: for b = -1 (0xFF), b >> 4 is -1, and
		// the mask turns it into 15, giving "FF"; output is uppercase.
		sb.append("0123456789ABCDEF".charAt((b >> 4) & 0x0f)).append("0123456789ABCDEF".charAt((b & 0x0f)));
	}

	private static byte[] generateAesKey(byte[] keyword) throws Exception {
		KeyGenerator keyGen = KeyGenerator.getInstance("AES");
		// Seeding before first use makes this generator deterministic, which is what lets encrypt
		// and decrypt derive identical keys; it depends on the named provider being present and
		// throws otherwise.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		random.setSeed(keyword);
		// 128 bits, so the encoded key is 16 bytes.
		keyGen.init(128, random);
		SecretKey key = keyGen.generateKey();
		return key.getEncoded();
	}

	/**
	 * Uses the whole input in a single doFinal call, with no streaming.
	 */
	private static byte[] encryptBytes(byte[] key, byte[] clear) throws Exception {
		Cipher cipher = createCipher(key, Cipher.ENCRYPT_MODE);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static Cipher createCipher(byte[] key, int mode) throws Exception {
		SecretKeySpec k = new SecretKeySpec(key, "AES");
		// The same transformation is used for both directions; encryption and decryption only
		// differ in the mode passed in.
		Cipher cipher = Cipher.getInstance("AES/ECB/ZeroBytePadding");
		cipher.init(mode, k);
		return cipher;
	}

	private static byte[] decryptBytes(byte[] key, byte[] encrypted) throws Exception {
		Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
		byte decrypted[] = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Reverses encrypt: hex text to bytes, the same derived key, DECRYPT_MODE, then a String in
	 * the default charset; non-hex input makes Integer.valueOf throw NumberFormatException out of
	 * this method.
	 */
	public static String decrypt(String encryptedString) throws Exception {
		byte[] keywordBytes = MD5Util.getMD5("2011121211143000").getBytes();
		byte[] key = generateAesKey(keywordBytes);
		byte[] encryptedContent = hexToBytes(encryptedString);
		byte[] decrpytedContent = decryptBytes(key, encryptedContent);
		return new String(decrpytedContent);
	}

	private static byte[] hexToBytes(String s) {
		// Integer division drops a trailing odd character, so "ABC" decodes only "AB".
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			String sub = s.substring(2 * i, 2 * i + 2);
			// Values above 127 wrap through byteValue: "FF" parses to 255 and becomes -1.
			bytes[i] = Integer.valueOf(sub, 16).byteValue();
		}
		return bytes;
	}

	/**
	 * Checks the File captured at class load, not a freshly queried directory.
	 */
	private static boolean canReadWriteSdcard() {
		return sdcardDir.canWrite() && sdcardDir.canRead();
	}

	/**
	 * Throws RuntimeException, not a checked exception, when storage is not mounted, not readable
	 * and writable, or has no more than minSize bytes free.
	 */
	private static void checkSdcardSpace(long minSize) {
		if (!isSdcardReady()) {
			throw new RuntimeException("当前sdcard未挂载.");
		}

		if (!canReadWriteSdcard()) {
			throw new RuntimeException("当前sdcard没有读写权限.");
		}

		// Uses <=, so with minSize 0 a card with exactly 0 bytes free fails and gets the
		// zero-capacity message below.
		if (getAvailableSdcardSize() <= minSize) {
			String msg = "当前sdcard容量过小.";
			if (minSize == 0) {
				msg = "当前sdcard容量为0.";
			}
			throw new RuntimeException(msg);
		}
	}

	/**
	 * 在SDCard指定路径创建空文件
	 */
	public static File createFileInSDCard(String dir, String fileName) {
		// Throws for empty arguments, unlike saveFile, which returns false.
		if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(fileName)) {
			throw new IllegalArgumentException("参数错误:dir或fileName为空.");
		}
		// Accepts either a path relative to baseDir or one already prefixed with it: baseDir +
		// "cache" is cut to "cache", and both give baseDir + "cache/" + fileName.
		if (dir.contains(baseDir)) {
			int index = dir.indexOf(baseDir);
			if (index >= 0) {
				// 去除sdcard_root
				dir = dir.substring(index + baseDir.length(), dir.length());
			}
		}
		// May throw RuntimeException, so callers must be ready for storage being absent or full.
		checkSdcardSpace(0);

		File file = new File(baseDir + dir + File.separator + fileName);
		if (!file.exists()) {
			// getParentFile is never null here because the path always starts with baseDir.
			file.getParentFile().mkdirs();
			try {
				file.createNewFile();
			} catch (IOException e) {
				logger.e(e.getMessage(), e);
			}
		}
		// The File is returned even when createNewFile failed; callers should check exists() if it
		// matters.
		return file;
	}

	/**
	 * 将字符串保存成文件
	 */
	public static boolean stringToFile(String str, String dir, String name) {
		if (str == null) {
			return false;
		}
		// Encodes with the default charset and overwrites any existing file.
		return saveFile(dir, name, str.getBytes());
	}

	/**
	 * 将文件转换成字符串<br>
	 */
	public static String fileToString(File file, String encoding) {
		FileInputStream fis = null;
		try {
			// A missing file is logged as a warning and gives null, the same result as a read
			// failure.
			fis = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			logger.w("fileToString error.", e);
			return null;
		}
		return fileToString(fis, encoding);
	}

	public static String fileToString(String fileName, String encoding) {
		return fileToString(new File(fileName), encoding);
	}

	/**
	 * Takes ownership of the stream: it is closed on both success and failure, so callers must not
	 * reuse it.
	 */
	public static String fileToString(InputStream is, String encoding) {
		String result = null;
		if (is == null) {
			return result;
		}

		Reader reader = null;
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[1024];
		try {
			// An unsupported encoding name throws here and is handled like a read error, returning
			// null.
			reader = new InputStreamReader(is, encoding);
			int len;
			while ((len = reader.read(buffer)) != -1) {
				builder.append(buffer, 0, len);
			}
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			// The finally block still runs after this return, so the streams are closed on the
			// error path too.
			return result;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					logger.e(e1.getMessage(), e1);
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					logger.e(e1.getMessage(), e1);
				}
			}
		}
		result = builder.toString();
		return result;
	}

	/**
	 * 拷贝指定文件数据到target
	 * 
	 * @return 返回成功写入的字节数，如果出错返回ERROR_LENGTH
	 */
	public static long copyDataToTarget(InputStream inputStream, String target) {
		long length = ERROR_LENGTH;
		logger.i("copyDataToTarget===>f:" + target);
		FileOutputStream fos = null;
		try {
			File file = new File(target);
			if (!file.exists()) {
				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			// Reset from ERROR_LENGTH only once the output file is open, so a failure to create or
			// open the target still reports -1.
			length = 0;
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				length += len;
			}
			fos.flush();
			fos.close();
			// Closing here and again in finally is harmless, since a second close on these streams
			// has no effect.
			inputStream.close();
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
			length = ERROR_LENGTH;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					logger.e(e.getMessage(), e);
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					logger.e(e.getMessage(), e);
				}
			}
		}
		return length;
	}

	/**
	 * SDCard里剩余的空间
	 * 
	 * @return long 返回未使用的sdcard byte为单位 若sdcard不存在返回0长度
	 */
	private static long getAvailableSdcardSize() {
		long size = 0;
		if (isSdcardReady()) {
			StatFs sf = new StatFs(sdcardDir.getPath());
			// The cast to long comes before the multiply so large cards don't overflow int:
			// 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, beyond
			// Integer.MAX_VALUE.
			size = (long) sf.getBlockSize() * sf.getAvailableBlocks();
		}
		return size;
	}

	/**
	 * 拷贝assets到指定目标
	 * 
	 * @param context
	 * @param f assets中的文件路径
	 * @param target 目标目录
	 * @return 成功返回true
	 */
	public static boolean copyFromAssetsToTarget(Context context, String f, String target) {
		boolean result = false;
		try {
			logger.i("copy===>f:" + f + " target:" + target);
			// AssetManager.open throws when the asset is missing; that path is logged and returns
			// false.
			InputStream inputStream = context.getAssets().open(f);
			if (null != inputStream) {
				String targetPath = FileUtil.mergePath(target, f);
				File file = new File(targetPath);

				File dir = file.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				if (!file.exists()) {
					file.createNewFile();
				}
				long length = copyDataToTarget(inputStream, targetPath);
				// A zero-length asset counts as success, since 0 is greater than ERROR_LENGTH.
				if (length > ERROR_LENGTH) {
					result = true;
				}
			}
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * 列出assets指定目录下的文件
	 * 
	 * @param context
	 * @param path assets中的目录，为空时列出根目录
	 * @return 文件名数组，失败时返回null
	 */
	public static String[] listAssetsFiles(Context context, String path) {
		if (TextUtils.isEmpty(path)) {
			// An empty string asks AssetManager for the root of the assets.
			path = "";
		}
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(path);
		} catch (IOException e) {
			logger.w("listAssetsFiles failed:" + path, e);
			// Null here means the listing threw; an empty array means it succeeded with nothing to
			// list.
			return files;
		}
		if (files == null || files.length == 0) {
			logger.i("listAssetsFiles failed or directory is empty:" + path);
		}
		return files;
	}

	/**
	 * 用系统目录分隔符合并父路径和子路径
	 * 
	 * @param parent
	 * @param childPace
	 * @return 合并后的路径
	 */
	public static String mergePath(String parent, String childPace) {
		return pathCombine(parent, childPace, File.separator);
	}

	/**
	 * 合并uri，处理"/"的逻辑
	 * @param base 父目录
	 * @param part 子目录
	 * @return 合并后的uri
	 */
	public static String mergeUri(String base, String part) {
		return pathCombine(base, part, "/");
	}
	
	/**
	 * 合并目录
	 * 
	 * @param base 父目录
	 * @param part 子目录
	 * @param separator 目录分隔符
	 * @return 合并后的路径
	 */
	public static String pathCombine(String base, String part, String separator) {
		if (TextUtils.isEmpty(base)) {
			return part;
		}
		if (TextUtils.isEmpty(part) || "./".equals(part)) {
			return base;
		}
		if (base.endsWith(separator)) {
			if (part.startsWith(separator)) {
				return base.concat(part.substring(separator.length()));
			} else {
				return base.concat(part);
			}
		} else {
			if (part.startsWith(separator)) {
				return base.concat(part);
			} else {
				return base.concat(separator).concat(part);
			}
		}
	}

	/**
	 * Returns true when the path already exists, even if it is a regular file and not a directory.
	 */
	public static boolean checkAndMakeDir(String dirName) {
		boolean isSuccess = true;
		File f = new File(dirName);
		if (!f.exists()) {
			isSuccess = f.mkdirs();
		}
		return isSuccess;
	}

	/**
	 * Appends info at the end of bindFile; with isCreate true the file is first deleted and
	 * recreated empty, so info becomes its entire content.
	 */
	private static void writeBindFile(File bindFile, String info, boolean isCreate) {
		if (isCreate) {
			bindFile.delete();
			bindFile = new File(baseDir + "push" + File.separator + "bind");
			try {
				bindFile.createNewFile();
			} catch (IOException e1) {
				logger.e(e1.getMessage(), e1);
			}
		}
		RandomAccessFile raFile = null;
		try {
			raFile = new RandomAccessFile(bindFile, "rw");
			// Seeking to the current length makes the write an append, since "rw" mode would
			// otherwise start writing at offset 0.
			raFile.seek(bindFile.length());
			raFile.write(info.getBytes());
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		} finally {
			if (raFile != null) {
				try {
					raFile.close();
				} catch (IOException e) {
					logger.e(e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * True only when some line's package field equals packName and the package manager still knows
	 * that package; a missing file gives false.
	 */
	public static boolean findBindFile(Context context, String packName){
		boolean exist = false;
		File bindFile = new File(baseDir + "push" + File.separator + "bind");
		if (bindFile.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(bindFile));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Only the text before the first '|' is used; a line with no '|' is taken
					// whole as the package name.
					String packageInfo = line.split("\\|")[0];
					ApplicationInfo appInfo = null;
					try {
						// Throws NameNotFoundException for unknown packages, which is logged and
						// leaves appInfo null.
						appInfo = context.getPackageManager().getApplicationInfo(
								packageInfo, PackageManager.GET_UNINSTALLED_PACKAGES);
					} catch (Exception e) {
						logger.i(e.getMessage());
					}
					if (appInfo != null && packName.equals(packageInfo)) {
						exist = true;
						break;
					}
				}
			} catch (Exception e) {
				logger.e(e.getMessage(),e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.e(e.getMessage(), e);
					}
				}
			}
		}
		return exist;
	}

	/**
	 * Records pack in the bind file if it is absent, and drops lines whose package the package
	 * manager no longer knows.
	 */
	public static void oprateBindFile(Context context, String pack) {
		File file = new File(baseDir + "push" + File.separator + "bind");
		boolean fExist = true;
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			boolean isSuccess;
			try {
				isSuccess = file.createNewFile();
			} catch (IOException e) {
				logger.e(e.getMessage(), e);
				isSuccess = true;
			}
			fExist = isSuccess;
		}

		if (fExist) {
			BufferedReader reader = null;
			StringBuffer content = new StringBuffer();
			// isNew stays true unless an installed line already names pack; hasUnInstalledPack
			// triggers a full rewrite.
			boolean isNew = true;
			boolean hasUnInstalledPack = false;
			try {
				reader = new BufferedReader(new FileReader(file));
				String line = null;
				while ((line = reader.readLine()) != null) {
					String packageInfo = line.split("\\|")[0];

					ApplicationInfo appInfo = null;
					try {
						appInfo = context.getPackageManager().getApplicationInfo(packageInfo, PackageManager.GET_UNINSTALLED_PACKAGES);
					} catch (Exception e) {
						logger.i(e.getMessage());
					}
					if (appInfo == null) {
						hasUnInstalledPack = true;
					} else {
						// content keeps only lines for packages that resolved, in file order and
						// with CRLF endings, as the body for a rewrite.
						content.append(line).append("\r\n");
						if (packageInfo.equals(pack)) {
							isNew = false;
						}
					}
				}
				// A new entry is the package name, '|', then the current time in milliseconds,
				// matching how lines are split when read.
				line = pack + "|" + System.currentTimeMillis();
				String lineNewLine = line + "\r\n";
				if (isNew) {
					// Appends while the reader is still open on the same file; the reader has
					// already reached the end, so it does not see the new line.
					writeBindFile(file, lineNewLine, false);
				}
				if (hasUnInstalledPack) {
					// When a rewrite happens it replaces the append above, and the rewritten body
					// carries the new line as well when pack was new.
					writeBindFile(file, isNew ? content.append(lineNewLine).toString() : content.toString(), true);
				}
			} catch (Exception e) {
				logger.e(e.getMessage(), e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						logger.e(e.getMessage(), e);
					}
				}
			}
		} else {
			logger.e("create " + file.getPath() + " faild,return..");
			return;
		}

	}

	/**
	 * 复制文件
	 * 
	 * @param fromFile
	 * @param toFile
	 * @return 成功返回true
	 */
	public static boolean copy(String fromFile, String toFile) {
		logger.i("copy file src:" + fromFile + ",dest:" + toFile);
		File f = new File(fromFile);
		File t = new File(toFile);
		if (!f.exists()) {
			return false;
		}
		if (!t.exists()) {
			File path = t.getParentFile();
			if (!path.exists() && !path.mkdirs()) {
				return false;
			}
			try {
				if (!t.createNewFile()) {
					return false;
				}
			} catch (IOException e) {
				logger.e("copy file error @ create dest dir:" + toFile, e);
				return false;
			}
		}
		boolean res = true;
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			// Delegates to the stream overload, which leaves both streams open; they are closed in
			// the finally below.
			copy(fosfrom, fosto);
		} catch (Exception e) {
			logger.e("copy file error src:" + fromFile + ",dest:" + toFile, e);
			res = false;
		} finally {
			if (fosfrom != null) {
				try {
					fosfrom.close();
				} catch (IOException e) {
					logger.e(e.getMessage(), e);
				}
			}
			if (fosto != null) {
				try {
					fosto.close();
				} catch (IOException e) {
					logger.e(e.getMessage(), e);
				}
			}
		}
		return res;
	}

	/**
	 * 复制输入流到目标输出流，两个流都不会被关闭
	 * 
	 * @param fromIs
	 * @param toOs
	 * @return 复制完成后返回true
	 * @throws IOException
	 */
	public static boolean copy(InputStream fromIs, OutputStream toOs) throws IOException {
		byte[] buffer = new byte[1024 * 20];
		int byteRead = 0;
		// Stops on any non-positive read, both -1 at end of stream and 0.
		while ((byteRead = fromIs.read(buffer, 0, buffer.length)) > 0) {
			toOs.write(buffer, 0, byteRead);
		}
		return true;
	}
	
	/**
	 * 删除文件或目录<br>
	 * 删除文件都是全部删除
	 * 
	 * @param path
	 * @return 删除目录失败时返回false
	 */
	public static boolean deleteFile(String path) {
		boolean res = true;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				// The result of deleting a plain file is not checked, so a file path always
				// returns true; an empty or missing path also returns true.
				if (file.isFile()) {
					file.delete();
					logger.i("delete file:" + file.getAbsolutePath());
				} else {
					File[] subfiles = file.listFiles();
					if (subfiles != null) {
						for (int i = 0; i < subfiles.length; i++) {
							File subfile = subfiles[i];
							deleteFile(subfile.getAbsolutePath());
						}
					}
					// Only the outer directory's delete result is returned; a failed child delete
					// surfaces here because the directory is then not empty.
					res = file.delete();
				}
			}
		}
		return res;
	}

	/**
	 * 复制文件或目录
	 * 
	 * @param from
	 * @param to
	 * @param stopOnFailure 为true时复制目录中某个文件失败即停止并返回false
	 * @return 成功返回true
	 */
	public static boolean copyFile(String from, String to, boolean stopOnFailure) {
		if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
			return false;
		}
		boolean res = true;
		
		File file = new File(from);
		if (file.exists()) {
			if (file.isFile()) {
				res = copy(from, to);
			} else {// 文件夹
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						String toFile = mergePath(to, f.getName());
						// Without stopOnFailure, a failed child is overwritten by later results
						// and ignored.
						res = copyFile(f.getAbsolutePath(), toFile, stopOnFailure);
						if (stopOnFailure && res == false) {
							return res;
						}
					}
				}
				// A directory always reports true unless it stopped early, so an empty source
				// directory returns true but creates nothing at to.
				res = true;
			}
		} else {
			res = false;
		}
		
		return res;
	}

	/**
	 * 移动文件或目录
	 * 
	 * @param src
	 * @param destFileName 目标目录
	 * @return 源文件不存在返回false，成功返回true
	 * @throws IOException
	 */
	public static boolean move(String src, String destFileName) throws IOException {
		File srcFile = new File(src);

		if (!srcFile.exists()) {
			return false;
		}
		return move(srcFile, destFileName);
	}

	/**
	 * 移动文件或目录
	 * 
	 * @param srcFile
	 * @param destPath 目标目录
	 * @return 成功返回true
	 * @throws IOException 移动失败时抛出
	 */
	public static boolean move(File srcFile, String destPath) throws IOException {
		logger.i("move srcFile :" + srcFile.getAbsolutePath() + " destPath : " + destPath);
		FileUtil.checkAndMakeDir(destPath);

		File dstDir = new File(destPath);
		File dstFile = new File(dstDir, srcFile.getName());

		// renameTo returns false instead of throwing, for example across filesystems; the code
		// turns that into an IOException, so a successful return is always true.
		boolean bResult = srcFile.renameTo(dstFile);
		if (!bResult) {
			throw new IOException("move failed: " + srcFile.getName());
		}

		return bResult;
	}

	/**
	 * 重命名
	 * 
	 * @param srcPath
	 * @param destPath
	 * @return 成功返回true
	 * @throws IOException 移动文件失败时抛出
	 */
	public static boolean rename(String srcPath, String destPath) throws IOException {

		logger.i("rename srcPath :" + srcPath + " destPath : " + destPath);
		boolean result = false;
		File srcFile = new File(srcPath);

		if (srcFile.exists()) {
			// destPath is created as a directory before either branch, including the directory
			// branch, which renames onto that same path.
			FileUtil.checkAndMakeDir(destPath);

			if (srcFile.isDirectory()) {
				result = srcFile.renameTo(new File(destPath));
			} else {
				File dstDir = new File(destPath);
				File dstFile = new File(dstDir, srcFile.getName());
				result = srcFile.renameTo(dstFile);
				if (!result) {
					throw new IOException("move failed: " + srcFile.getName());
				}
			}
		}

		return result;
	}

	/**
	 * InputStream转byte[]
	 * @param is
	 * @return 读取的字节，出错或输入为null时返回null
	 */
	public static byte[] convertStreamToByte(InputStream is) {
		byte[] bytes = null;
		if (null == is) {
			return bytes;
		}
		int i = 0;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte[] buff = new byte[2048];
			while ((i = is.read(buff)) != -1) {
				baos.write(buff, 0, i);
			}
			// Assigned only after the stream is fully read, so a read error returns null rather
			// than partial data.
			bytes = baos.toByteArray();
		} catch (Exception e) {
			logger.e(e.getMessage(), e);
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (Exception e) {
					logger.e("ByteArrayOutputStream close failed", e);
				}
			}
		}
		return bytes;
	}

	/**
	 * 是不是空目录
	 */
	public static boolean isEmptyDir(String path) {
		boolean isEmptyDir = false;
		File f = new File(path);
		if (f.isDirectory()) {
			String subFiles[] = f.list();
			if (subFiles == null || subFiles.length == 0) {
				isEmptyDir = true;
			}
		} else {
			isEmptyDir = false;
		}

		return isEmptyDir;
	}

	/**
	 * 判断SDCard上的文件夹是否已经存在
	 */
	public static boolean isExists(String dir, String filename) {
		File file = new File(baseDir + dir + File.separator + filename);
		return file.exists();
	}

	/**
	 * Returns null instead of throwing on failure; the caller owns and must close the returned
	 * stream.
	 */
	public static InputStream openAssetFile(AssetManager assetManager, String fileName) {
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(fileName);
		} catch (Exception e) {
			logger.i("openAssetFile failed:" + fileName, e);
		}
		return inputStream;
	}

	/**
	 * 解压zip到指定的路径
	 * 
	 * @param zipFile
	 *            File ZIP文件
	 * @param destDir
	 *            String 要解压缩到的路径
	 * @return boolean
	 */
	public static boolean unZip(File zipFile, String destDir) {
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		final int BUFF_SIZE = 1024;
		@SuppressWarnings("resource")
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipFile);

			Enumeration<?> em = zf.entries();
			ZipEntry entry = null;
			while (em.hasMoreElements()) {
				entry = (ZipEntry) em.nextElement();
				String name = entry.getName();

				InputStream in = zf.getInputStream(entry);

				String outPath = (destDir + name).replaceAll("\\*", "/");
				// Entries whose canonical path resolves outside destDir, such as "../b.txt", are
				// skipped and the loop goes on with the rest.
				if (!isInsideDir(dir, new File(outPath))) {
					in.close();
					logger.e("zip entry outside of destDir, skipped:" + name);
					continue;
				}
				// 判断路径是否存在,不存在则创建文件路径
				File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
				if (!file.exists()) {
					file.mkdirs();
				}
				// 判断文件全路径是否为文件夹,如果是则不需要解压
				if (new File(outPath).isDirectory()) {
					continue;
				}
				logger.i("outpath:" + outPath);
				OutputStream out = new FileOutputStream(outPath);
				byte[] buf1 = new byte[BUFF_SIZE];
				int read;

				while ((read = in.read(buf1)) > 0) {
					out.write(buf1, 0, read);
				}
				in.close();
				out.close();
			}
		} catch (Exception ex) {
			logger.e(ex.getMessage(), ex);
			return false;
		}
		logger.i("******************解压完毕********************");
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and symlinks are resolved first; the trailing
	 * separator makes "/x/out2" fall outside "/x/out".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/**
	 * 尝试获取本地socket锁，本机不同的进程只能由一个进程获取锁成功
	 * @return 成功获取锁返回true
	 */
	public static boolean getLocalLock() {
		boolean result = true;
		try {
			localSocket = new LocalSocket();
			localSocket.bind(new LocalSocketAddress("com.baidu.xlife.localsocket"));
		} catch (IOException e) {
			logger.v(e.getMessage(), e);
			result = false;
		}
		return result;
	}

	/**
	 * 释放本地socket锁，此方法调用后其他进程就可以再次获取到锁
	 */
	public static void releaseLock() {
		// Does nothing when no lock is held, so calling it twice or without a prior lock is
		// harmless.
		if (localSocket == null || localSocket.isBound() == false) {
			return;
		}
		try {
			// localSocket is left set if close throws, so a later call will try to close it again.
			localSocket.close();
			localSocket = null;
		} catch (IOException e) {
			logger.v(e.getMessage(), e);
		}
	}
}
