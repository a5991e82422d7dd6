/*
 * Sends one multipart/form-data POST: the constructor opens the connection and its body stream,
 * each add call writes one part straight into that stream, and finish writes the closing delimiter
 * and returns the response text. finish must be the last call, as it closes the stream and
 * disconnects.
 */
package com.DormeDex.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Sends a multipart/form-data POST: form fields and file parts are written to the connection as
 * they are added, and finish() closes the body and returns the response.
 */
public class MultipartUtility {

	private static final String CRLF = "\r\n";

	/**
	 * Four dashes and a UUID's 32 hex digits, new for each instance, so it is unlikely to appear
	 * inside the uploaded data.
	 */
	private final String mBoundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final String mCharset;
	private final HttpURLConnection mConnection;
	private final OutputStream mOut;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		mCharset = charset;
		mConnection = (HttpURLConnection) new URL(requestURL).openConnection();
		mConnection.setUseCaches(false);
		mConnection.setDoOutput(true);
		mConnection.setDoInput(true);
		mConnection.setRequestMethod("POST");
		mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		// Getting the output stream connects, so the method and headers above must be set before
		// it.
		mOut = mConnection.getOutputStream();
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + mBoundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=" + mCharset + CRLF + CRLF
				+ value + CRLF);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		String fileName = uploadFile.getName();
		write("--" + mBoundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: application/octet-stream" + CRLF
				+ "Content-Transfer-Encoding: binary" + CRLF + CRLF);
		// Bytes are copied raw in 4096-byte blocks; the finally closes the file even when writing
		// to the connection fails.
		InputStream in = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				mOut.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		write(CRLF);
	}

	/**
	 * Ends the body and returns the response body; a status other than 200 throws IOException.
	 */
	public String finish() throws IOException {
		// The delimiter with two trailing dashes ends the body; the stream is closed before
		// getResponseCode so the whole request is sent first.
		write("--" + mBoundary + "--" + CRLF);
		mOut.close();
		try {
			int status = mConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned status " + status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = mConnection.getInputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString(mCharset);
		} finally {
			mConnection.disconnect();
		}
	}

	private void write(String text) throws IOException {
		mOut.write(text.getBytes(mCharset));
	}
}
