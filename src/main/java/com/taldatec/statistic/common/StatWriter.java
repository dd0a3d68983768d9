/*
 * Queues all file appends for its owner on one named thread, so records reach each file in the
 * order given and writes never interleave. After every append it measures the file, may call
 * onOverSizeLimit, and then calls onWriteFinished, both on the writer thread. flush lets another
 * thread wait until everything queued so far is written.
 */
package com.taldatec.statistic.common;

import android.content.Context;

import com.taldatec.common.file.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Appends records to files on its own thread, in the order they come. After each write it tells
 * the listener, first whether the file has grown past the size limit.
 */
public class StatWriter {

	public interface WriteListener {
		void onOverSizeLimit(StatWriter writer);

		void onWriteFinished(StatWriter writer);
	}

	private final Context context;
	private final WriteListener listener;
	private final ExecutorService executor;
	/**
	 * Volatile, because it is set on the caller's thread and read on the writer thread.
	 */
	private volatile int sizeLimit;

	public StatWriter(Context context, final String name, WriteListener listener) {
		this.context = context;
		this.listener = listener;
		this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, name);
			}
		});
	}

	/**
	 * In KB; 0 means no limit.
	 */
	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public void write(final String fileName, final String record) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				FileUtils.write(context, fileName, record);
				File file = new File(context.getFilesDir(), fileName);
				// Without a listener, the size is not checked at all.
				if (listener != null) {
					// With a limit of 64, the threshold is 65,536 bytes, so a file of 65,537 bytes
					// calls onOverSizeLimit, and it is called again after every later write until
					// the file shrinks.
					if (sizeLimit > 0 && file.length() > sizeLimit * 1024L) {
						listener.onOverSizeLimit(StatWriter.this);
					}
					listener.onWriteFinished(StatWriter.this);
				}
			}
		});
	}

	/**
	 * Waits until the records given so far are in their files.
	 */
	public void flush() {
		try {
			// The no-op job queues behind every earlier write on the single thread, so get()
			// returns only after they have all run.
			executor.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
