package com.taldatec.statistic.common;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file of tab-separated Base64 JSON records in the app's files dir. Records are appended
 * through the writer; subclasses turn the content into the upload payload.
 */
public abstract class StatFile {

	protected Context context;
	private String fileName;
	private final StatWriter writer;

	public StatFile(Context c, String fileName, StatWriter writer) {
		this.context = c;
		this.fileName = fileName;
		this.writer = writer;
	}

	protected void append(JSONObject record) {
		writer.write(fileName, Base64.encodeToString(record.toString().getBytes(), Base64.NO_WRAP) + "\t");
	}

	/**
	 * The whole content, null when the file is missing or unreadable.
	 */
	public String readContent() {
		File file = getFile();
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			StatWriter.close(in);
		}
	}

	public boolean exists() {
		return getFile().exists();
	}

	public boolean delete() {
		return getFile().delete();
	}

	/**
	 * Renames the file on disk; this object then stands for the new name. Fails when a file of
	 * that name is still there.
	 */
	public boolean renameTo(String newName) {
		File dest = new File(context.getFilesDir(), newName);
		if (dest.exists() || !getFile().renameTo(dest)) {
			return false;
		}
		fileName = newName;
		return true;
	}

	public abstract String buildPayload();

	private File getFile() {
		return new File(context.getFilesDir(), fileName);
	}
}
