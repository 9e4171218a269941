/*
 * Computes MD5 checksums of strings, byte arrays and files and formats them as hex. String and
 * byte input share one MessageDigest under a class lock and come out lowercase; files stream
 * through a fresh digest per call and come out uppercase, which md5OfPathLower lowercases.
 */
package com.sina.hybridlib.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
  private static final String TAG = "f";
  /**
   * Stays null if MD5 is unavailable, in which case md5(byte[]) returns null instead of reaching
   * buildDigest.
   */
  private static MessageDigest digest;

  static {
    try {
      digest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "MessageDigest.init.Exception : " + e.getMessage());
    }
  }

  public static String md5(String src) {
    // getBytes uses the platform default charset, so non-ASCII input hashes according to that
    // encoding.
    return null == src ? null : md5(src.getBytes());
  }

  public static String md5(byte[] src) {
    return (null == digest || null == src) ? null : buildDigest(src, null);
  }

  private static String buildDigest(byte[] src, String delim) {
    // MessageDigest keeps internal state, so reset, update and digest must run as one unit under
    // the class lock.
    synchronized (Md5Utils.class) {
      digest.reset();
      digest.update(src);
      byte[] hash = digest.digest();

      return toHexString(hash, delim);
    }
  }

  public static String toHexString(byte[] data, String delim) {
    if (null == data) {
      return null;
    }

    StringBuffer sb = new StringBuffer();
    for (int i = 0, first = 0; i < data.length; i++) {
      // first counts bytes written, so the delimiter goes before every byte except the first:
      // {0x0A, 0xFF} with ":" gives "0a:ff".
      if (null == delim || 0 == first) {
        first++;
      } else {
        sb.append(delim);
      }

      // Masking turns the signed byte -1 into 255, giving "ff" instead of "ffffffff"; single-digit
      // results such as "a" get a leading zero.
      String tmp = Integer.toHexString(data[i] & 0xFF);
      if (2 > tmp.length()) {
        sb.append(0);
      }

      sb.append(tmp);
    }

    return sb.toString();
  }
  
  public static String md5OfPath(String path) {
  	if(isBlank(path)) {
  		// A null, empty or whitespace-only path ends up as an empty string through digestFile and
  		// bytesToHex.
  		return md5OfFile(null);
  	} else {
  		return md5OfFile(new File(path));
  	}
  }
  
  public static String md5OfPathLower(String path) {
  	String md5 = md5OfPath(path);
  	if(TextUtils.isEmpty(md5)) {
  		md5 = "";
  	}
  	return md5.toLowerCase();
  }
  
  public static String md5OfFile(File file) {
    byte[] digest = digestFile(file);
    return bytesToHex(digest);
  }
  
  private static boolean isBlank(String text) {
  	if(text == null) {
  		return true;
  	}
  	
  	int length = text.length();
  	for(int i = 0; i < length; i++) {
  		if(!Character.isWhitespace(text.charAt(i))) {
  			return false;
  		}
  	}
  	return true;
  }
  
  /** 摘要生成
   * @param file 文件 null 则返回 null
   */
  public static byte[] digestFile(File file) {

    FileInputStream fileInputStream = null;
    if (null == file) {
      return null;
    }
    try {
      MessageDigest messageDigest = null;

      fileInputStream = new FileInputStream(file);
      messageDigest = MessageDigest.getInstance("MD5");
      DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);
      byte[] buffer = new byte[256 * 1024];
      // Reading drains the file through the digest; the bytes left in the buffer are not used.
      while (digestInputStream.read(buffer) > 0)
        ;
      messageDigest = digestInputStream.getMessageDigest();
      return messageDigest.digest();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (IOException e) {
      // Any read failure falls through to return null, which bytesToHex turns into "".
      e.printStackTrace();
    } finally {
      if (fileInputStream != null) {
        try {
          fileInputStream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }
  
  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
  private static String bytesToHex(byte[] content) {
    if (null == content) {
      return "";
    }

    final int bytesSize = content.length;
    if (0 >= bytesSize) {
      return "";
    }

    final char[] hexChars = new char[bytesSize << 1];
    for (int i = 0, j = 0; i < bytesSize; i++) {
      // Each byte splits into high and low nibbles, so -1 yields "FF" and 10 yields "0A".
      hexChars[j++] = HEX_DIGITS[(content[i] >>> 4) & 0x0f];
      hexChars[j++] = HEX_DIGITS[content[i] & 0x0f];
    }

    return new String(hexChars);
  }
}
