/*
 * The constructor drains the source stream, which it leaves open, into one array that backs the
 * MD5, the size and each new stream.
 */
package im.dart.boot.common.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 读入整个流，可取其 MD5、大小并重复读取
 */
public class CusInputStream {

	private final byte[] bytes;

	public CusInputStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = inputStream.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		this.bytes = out.toByteArray();
	}

	public String getMd5() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			// Signum 1 keeps the value positive and %032x keeps leading zeros, always giving 32
			// hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getSize() {
		return bytes.length;
	}

	public InputStream getInputStream() {
		// Each call starts a fresh stream at offset 0.
		return new ByteArrayInputStream(bytes);
	}
}
