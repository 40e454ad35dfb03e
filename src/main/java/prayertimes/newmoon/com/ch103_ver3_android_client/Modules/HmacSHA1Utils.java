/*
 * Signs a string with HMAC-SHA1 under a key, taking both as UTF-8 bytes, and returns the digest as
 * Base64 text. Empty or null inputs give an empty string instead of a signature.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1Utils {
	/**
	 * @param value
	 *            需要签名的字符串
	 * @param key
	 *            秘钥
	 * @return 返回Base64编码的HmacSHA1签名, 参数为空时返回""
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeyException
	 */
	public static String getHmacSHA1(String value, String key)
			throws NoSuchAlgorithmException, InvalidKeyException {
		if (TextUtils.isEmpty(value) || TextUtils.isEmpty(key)) {
			return "";
		}
		String result = null;
		try {
			//生成一个指定 Mac 算法 的 Mac 对象
			Mac mac = Mac.getInstance("HmacSHA1");
			/*
			 * 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
			 */
			SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"),
					"HmacSHA1");
			// 用给定密钥初始化 Mac 对象
			mac.init(secretKey);
			byte[] digest = mac.doFinal(value.getBytes("UTF-8"));
			result = Base64.encodeToString(digest, Base64.DEFAULT);
			if (result != null) {
				// Base64.DEFAULT wraps its output and ends it with a newline, so the newlines are
				// removed to give a single-line value; for the 20-byte digest, 28 characters
				// remain.
				return result.replaceAll("\\n", "");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
