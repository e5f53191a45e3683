/*
 * Wraps a stream in decoding layers chosen by two code strings. Only "002" turns a layer on; any
 * other value, including null, leaves the stream unchanged. Decryption is applied first so that
 * decompression reads plaintext, which means the data must have been compressed before it was
 * encrypted.
 */
package gov.calridor.exchange.client.util;

import com.foundercy.pf.util.sessionmanager.SessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 压缩与加密: 代码 000 为不压缩/不加密, 压缩 002 为 GZIP, 加密 002 为 AES(密钥取自 sysparam.properties 的 encryptKey)
 */
public class ComAndEnc {

	/**
	 * 解密、解压: 先按加密代码解密, 再按压缩代码解压
	 */
	public static InputStream notComAndEnc(InputStream in, String compressCode, String encryptCode) throws Exception {
		InputStream out = in;
		if ("002".equals(encryptCode)) {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
			out = new CipherInputStream(out, cipher);
		}
		if ("002".equals(compressCode)) {
			out = new GZIPInputStream(out);
		}
		return out;
	}

	private static byte[] key() throws IOException {
		// The key is the encryptKey text as UTF-8 bytes. AES accepts only 16, 24 or 32 bytes, so
		// the configured text must encode to one of these lengths.
		return ((String) SessionUtil.getParaMap().get("encryptKey")).getBytes("UTF-8");
	}
}
