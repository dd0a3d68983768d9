/*
 * The base for a statistics file kept in the app's files directory. Each record is turned into
 * JSON text, Base64-encoded and followed by a tab, then handed to the StatWriter, which appends it
 * on its own thread. readContent, exists, delete and renameTo act on the file directly under its
 * current name, so a queued record may not be on disk yet unless the writer has been flushed.
 */
package com.taldatec.statistic.common;

import android.content.Context;
import android.util.Base64;

import com.taldatec.common.file.FileUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * A file of tab-separated Base64 JSON records in the app's files dir. Records are appended
 * through the writer; subclasses turn the content into the upload payload.
 */
public abstract class StatFile {

	protected Context context;
	/**
	 * Not final, because renameTo points this object at the new name.
	 */
	private String fileName;
	private final StatWriter writer;

	public StatFile(Context c, String fileName, StatWriter writer) {
		this.context = c;
		this.fileName = fileName;
		this.writer = writer;
	}

	protected void append(JSONObject record) {
		// NO_WRAP keeps line breaks out of each record, and Base64 output never holds a tab, so
		// the tab alone separates records.
		writer.write(fileName, Base64.encodeToString(record.toString().getBytes(), Base64.NO_WRAP) + "\t");
	}

	/**
	 * The whole content, null when the file is missing or unreadable.
	 */
	public String readContent() {
		return FileUtils.readText(context, fileName);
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
		// The name changes only after the rename on disk succeeded, so after a failure this object
		// still stands for the old file.
		fileName = newName;
		return true;
	}

	public abstract String buildPayload();

	private File getFile() {
		return new File(context.getFilesDir(), fileName);
	}
}
