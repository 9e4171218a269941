/*
 * Computes MD5 digests of files in two styles: fileMd5(String) streams in 1 KB chunks and returns
 * 32 lowercase hex digits or null, while the File-based path goes through digestBytes and
 * toHexString, yielding uppercase hex or an empty string. fileMd5Safe and fileMd5Lower wrap that
 * second path for string paths.
 */
package com.sina.snbaselib.util;

import com.sina.snbaselib.SNTextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5工具类
 */
public final class Md5Utils {

  /**
   * 生成文件的md5,若文件不存在,返回null
   * @param filePath
   * @return md5
   */
  public static String fileMd5(String filePath){
    File file = new File(filePath);
    // Directories and missing paths both fail isFile and return null.
    if (!file.isFile()) {
      return null;
    }
    MessageDigest digest;
    FileInputStream in = null;
    byte buffer[] = new byte[1024];
    int len;
    try {
      digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(file);
      while ((len = in.read(buffer, 0, 1024)) != -1) {
        digest.update(buffer, 0, len);
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
      if (in != null) {
        try {
          in.close();
        } catch (IOException ignored) {
        }
      }
      return null;
    }
    BigInteger bigInt = new BigInteger(1, digest.digest());
    // Signum 1 keeps the digest positive; %032x left-pads with zeros, so a digest starting with a
    // zero byte still gives 32 characters.
    return String.format("%032x", bigInt);
  }

  /**
   * 生成文件的md5值，若路径为空或文件无法读取，返回空字符串
   *
   * @param path 路径
   * @return 文件的md5值
   */
  public static String fileMd5Safe(String path) {
    // The conditional has type File, so this calls fileMd5(File), not fileMd5(String); a blank
    // path such as "  " becomes null and yields "".
    return fileMd5(isBlank(path) ? null : new File(path));
  }

  /**
   * 生成文件的md5值，若路径为空或文件无法读取，返回空字符串
   *
   * @param path 路径
   * @return 文件的小写md5值
   */
  public static String fileMd5Lower(String path) {
    String text = fileMd5Safe(path);
    if (SNTextUtils.isEmpty(text)) {
      text = "";
    }
    // Lowercases the uppercase hex from toHexString; an unreadable file gives "".
    return text.toLowerCase();
  }
  /**
   * 获取文件的md5值
   *
   * @param file 文件
   * @return 该文件的摘要值。如果file为null或无法读取,返回空字符串.
   */
  public static String fileMd5(File file) {
    return toHexString(digestBytes(file));
  }


  /**
   * 检测字符串是否为空格(包含null/空字符串)
   *
   * @param source 源字符串
   * @return {@code true}为空格式字符串;{@code false}非空格式字符串
   */
  private static boolean isBlank(String source) {
    if (source == null) {
      return true;
    }
    int strLen = source.length();
    for (int i = 0; i < strLen; i++) {
      if (!Character.isWhitespace(source.charAt(i))) {
        return false;
      }
    }
    return true;
  }

  /**
   * 获取文件的md5摘要。
   *
   * @param file 文件
   * @return 该文件的摘要值。如果file为null,返回null.
   */
  public static byte[] digestBytes(File file) {
    if (file == null) {
      return null;
    }

    FileInputStream fis = null;
    try {
      fis = new FileInputStream(file);
      MessageDigest md = MessageDigest
              .getInstance("MD5");
      DigestInputStream dis = new DigestInputStream(fis, md);
      byte[] buffer = new byte[1024 * 256];
      // DigestInputStream updates md with every byte read, so the loop body is empty; reading
      // stops when read returns -1 at end of stream.
      while (dis.read(buffer) > 0) {
        ;
      }
      return md.digest();
    } catch (NoSuchAlgorithmException | IOException e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
          '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * 将字节数组转换成16进制字符串，注意：16进制字符串中的字符为大写
   *
   * @param bytes 字节数组
   * @return 对应的16进制字符串
   */
  private static String toHexString(byte[] bytes) {
    if (bytes == null) {
      return "";
    }
    final int len = bytes.length;
    if (len <= 0) {
      return "";
    }
    // Two hex characters per byte; e.g. byte 0xA5 gives HEX_DIGITS[0xA] then HEX_DIGITS[0x5],
    // "A5", and the & 0x0F masks drop sign-extended bits of negative bytes.
    final char[] chars = new char[len << 1];
    for (int i = 0, j = 0; i < len; i++) {
      chars[j++] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0F];
      chars[j++] = HEX_DIGITS[bytes[i] & 0x0F];
    }
    return new String(chars);
  }
}
