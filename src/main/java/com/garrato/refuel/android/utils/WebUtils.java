/*
 * Blocking HTTP helper that uploads one byte array as a multipart form file and returns the reply
 * as text. The whole body is built in memory first so its exact length can be set. It is then
 * written, the status is checked and the reply is read to its end, and the connection is always
 * disconnected.
 */
package com.garrato.refuel.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

	/** Name of the form field that carries the uploaded file. */
	private static final String FILE_FIELD = "file";

	/**
	 * Posts bytes as one file part of a multipart/form-data request and answers the reply body,
	 * decoded with charset. A connection failure or an error status throws IOException.
	 */
	public static String doPost(String url, String charset, int connectTimeout, int readTimeout,
			String fileName, byte[] bytes) throws IOException {
		// The timestamp makes the boundary differ from call to call; the boundary must not appear
		// inside the payload.
		String boundary = "----RefuelBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(connectTimeout);
			conn.setReadTimeout(readTimeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String head = "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + FILE_FIELD + "\"; filename=\""
					+ fileName + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n";
			body.write(head.getBytes(charset));
			body.write(bytes);
			// The closing delimiter is preceded by CRLF and ends with two dashes, which closes the
			// single part.
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
			byte[] entity = body.toByteArray();
			// Fixed-length streaming sends a Content-Length header and keeps the connection from
			// buffering the body a second time.
			conn.setFixedLengthStreamingMode(entity.length);

			OutputStream out = conn.getOutputStream();
			try {
				out.write(entity);
				out.flush();
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			// Any status outside 200 to 299 becomes an IOException that carries the code and url,
			// and no body is read.
			if (code < 200 || code >= 300) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					reply.write(buf, 0, n);
				}
				return new String(reply.toByteArray(), charset);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
