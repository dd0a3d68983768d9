/*
 * Uploads statistics files one at a time on a dedicated thread named by the caller. For each
 * upload it builds the payload from the file, skips it if empty, encodes it through
 * EncryptManager, gzips it when StatCore says so, and POSTs the bytes. The result is reported
 * through one listener callback on the upload thread. Whether the file is then deleted or kept is
 * left to the listener.
 */
package com.taldatec.statistic.common;

import android.text.TextUtils;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.encrypt.EncryptManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

/**
 * Posts a file's payload, encrypted and then gzipped as StatCore is set up, on its own thread, and
 * tells the listener how it went. The file itself is left to the listener.
 */
public class StatUploader {

	public interface UploadListener {
		void onUploadSuccess(StatFile file);

		void onUploadFailed(StatFile file);

		void onUploadNeedless(StatFile file);
	}

	private final UploadListener listener;
	private final ExecutorService executor;

	public StatUploader(final String name, UploadListener listener) {
		this.listener = listener;
		// One thread per uploader, so uploads queued here run in order and never overlap.
		this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, name);
			}
		});
	}

	public void upload(final String url, final StatFile file) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String payload = file.buildPayload();
				// A null or empty payload sends no request and reports needless instead of failed.
				if (TextUtils.isEmpty(payload)) {
					listener.onUploadNeedless(file);
					return;
				}
				boolean success = false;
				try {
					byte[] body = EncryptManager.getInstance().encode(payload);
					// Gzip comes after encryption, so the receiving side must gunzip before it
					// decrypts.
					if (StatCore.isGzipEnabled()) {
						body = gzip(body);
					}
					success = post(url, body);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (success) {
					listener.onUploadSuccess(file);
				} else {
					listener.onUploadFailed(file);
				}
			}
		});
	}

	private static boolean post(String url, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Allows 15 s to connect and 15 s for each wait on the response.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// Fixed-length streaming sends a Content-Length of body.length and keeps
			// HttpURLConnection from buffering the body a second time.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Only 200 counts as success; any other status, even 201 or 204, is a failure.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			// Runs even when a write throws, so the connection is always released.
			conn.disconnect();
		}
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(bytes);
		out.write(data);
		// close writes the gzip trailer, so the bytes must be taken after it; taken before, the
		// output would be cut short.
		out.close();
		return bytes.toByteArray();
	}
}
