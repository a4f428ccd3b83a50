/*
 * Decompresses GZIP bytes and returns them as UTF-8 text.
 */
package com.zennovel.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class ZipUtil {
	/**
	 * Unpacks GZIP data into UTF-8 text.
	 */
	public static String uncompress(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The text is decoded only once the whole stream is read, so a multi-byte UTF-8
			// character split across two 1024-byte reads is not broken.
			return out.toString("UTF-8");
		} finally {
			// Closing the GZIP stream also closes the array stream beneath it; bad or truncated
			// data throws IOException to the caller.
			in.close();
		}
	}
}
