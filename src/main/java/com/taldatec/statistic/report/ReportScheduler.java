/*
 * Collects user data reports into one file and uploads them through a two-file rotation. report
 * runs at each start: it adds an activation or update report chosen from the stored version, then
 * an active report, then the registered alive reports, arms a daily alarm and checks for upload.
 * checkUserDataUpload flushes the writer and, when no backup is waiting, renames the current file
 * to the backup and moves the written reports to the sending list. The uploader's callbacks then
 * either delete the backup and run onSent, or arm a retry. init must run before any other call,
 * because it sets the context, the writer and the files.
 */
package com.taldatec.statistic.report;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.common.StatFile;
import com.taldatec.statistic.common.StatUploader;
import com.taldatec.statistic.common.StatWriter;
import com.taldatec.statistic.receive.StatReceiver;
import com.taldatec.statistic.util.StatLog;
import com.taldatec.statistic.util.StatPreferences;
import com.taldatec.statistic.util.StatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user data reports: activation on the first start, update after a version change, active at
 * each start, and alive from the registered reporters once a day. They are written to the report
 * file and uploaded like the events: the file is renamed to the backup, which stays until the
 * server took it.
 */
public class ReportScheduler implements StatUploader.UploadListener {

	public static final String TAG = "Stat-" + ReportScheduler.class.getSimpleName();
	public static final String REPORT_FILE_NAME = StatUtils.buildFileName("stat_report");
	public static final String REPORT_BAK_FILE_NAME = StatUtils.buildFileName("stat_report_bak");
	private static final String ACTION_CHECK = "com.taldatec.statistic.CHECK_USER_DATA_UPLOAD";
	private static final String ACTION_RECYCLE = "com.taldatec.statistic.RECYCLE_REPORT_USER_DATA";
	/**
	 * Retry delay after a failed upload: 30 * 60 * 1000 = 1,800,000 ms, half an hour.
	 */
	private static final long RETRY_INTERVAL = 30 * 60 * 1000L;

	/**
	 * Volatile so that the double-checked locking in getInstance never hands out a reference
	 * before construction has ended.
	 */
	private static volatile ReportScheduler instance = null;

	private Context context;
	private StatWriter writer;
	private ReportFile currentFile;
	private ReportFile backupFile;
	private StatUploader uploader;
	private String uploadUrl;
	/**
	 * Copy-on-write lists let reporters and listeners be added or removed while report or the
	 * upload callbacks iterate over them.
	 */
	private final List<Class<? extends AliveReport>> reporters = new CopyOnWriteArrayList<Class<? extends AliveReport>>();
	private final List<StatCore.Listener> listeners = new CopyOnWriteArrayList<StatCore.Listener>();
	// Reports in the current file, and those in the backup, whose onSent runs once it is delivered.
	private List<BaseReport> written = new ArrayList<BaseReport>();
	private List<BaseReport> sending = new ArrayList<BaseReport>();

	public static ReportScheduler getInstance() {
		if (instance == null) {
			synchronized (ReportScheduler.class) {
				if (instance == null) {
					instance = new ReportScheduler();
				}
			}
		}
		return instance;
	}

	public synchronized ReportScheduler init(Context context) {
		this.context = context.getApplicationContext();
		writer = new StatWriter(this.context, "ReportWriter", null);
		currentFile = new ReportFile(this.context, REPORT_FILE_NAME, writer);
		// The backup has no writer: it is only renamed into place, uploaded and deleted, never
		// appended to.
		backupFile = new ReportFile(this.context, REPORT_BAK_FILE_NAME, null);
		uploader = new StatUploader("ReportUploader", this);
		// The URL is built once here, so StatCore's server URL and encoding type must be set
		// before init; later changes to them are not seen.
		uploadUrl = StatCore.getServerUrl() + "?ty=usr&enc=" + StatCore.getEncType() + "&bt=1";
		return this;
	}

	public void registerReporter(Class<? extends AliveReport> reporter) {
		reporters.add(reporter);
	}

	public void addListener(StatCore.Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(StatCore.Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Version reports are added before the active report so they come first in the file; the alive
	 * round goes last because it ends with the upload check.
	 */
	public void report() {
		for (StatCore.Listener l : listeners) {
			l.onStatStart();
		}
		checkVersion();
		addReport(new ActiveReport());
		recycleReportUserData();
	}

	public void onPackageReplaced() {
		checkVersion();
		checkUserDataUpload();
	}

	/**
	 * Only checks when a report file or a pending backup exists, so nothing is attempted when
	 * there is nothing to send.
	 */
	public void onNetworkConnected() {
		if (currentFile.exists() || backupFile.exists()) {
			checkUserDataUpload();
		}
	}

	/**
	 * Takes an alive report from each registered reporter that has something to say, and sets the
	 * next round.
	 */
	public void recycleReportUserData() {
		// Reporters are created by reflection, so each needs a no-argument constructor; one that
		// fails to build or init is printed and skipped, and the rest still run.
		for (Class<? extends AliveReport> reporter : reporters) {
			try {
				AliveReport r = reporter.newInstance();
				r.init(context);
				if (!r.isNeedless()) {
					append(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A one-shot alarm that is re-armed on each round, so alive reports are collected about
		// once a day.
		setAlarm(ACTION_RECYCLE, AlarmManager.INTERVAL_DAY);
		checkUserDataUpload();
	}

	public synchronized void checkUserDataUpload() {
		// Without a network the files wait for onNetworkConnected.
		if (!StatUtils.isNetworkAvailable(context)) {
			return;
		}
		// Flushes buffered reports so that the rename below takes everything written so far.
		writer.flush();
		// A backup still on disk is an upload the server has not confirmed: it is sent again as it
		// is, while new reports keep collecting in the current file until the backup is gone.
		if (!backupFile.exists()) {
			// If the rename fails, nothing is uploaded and the reports stay in the current file
			// and in written.
			if (!currentFile.renameTo(REPORT_BAK_FILE_NAME)) {
				return;
			}
			backupFile = currentFile;
			currentFile = new ReportFile(context, REPORT_FILE_NAME, writer);
			// Reports move to sending together with their file, so onSent later runs only for what
			// the server took.
			sending.addAll(written);
			written = new ArrayList<BaseReport>();
		}
		uploader.upload(uploadUrl, backupFile);
	}

	/**
	 * A null stored version means a first start, which gets an activation report when StatCore
	 * allows it. A different stored version, say "1.2" stored and "1.3" running, gets an update
	 * report, and an equal one gets none. The running version is stored in every case.
	 */
	private void checkVersion() {
		StatPreferences prefs = StatPreferences.getInstance();
		String previous = prefs.getPreviousVersion();
		String current = StatUtils.getVersionName(context);
		if (previous == null) {
			if (StatCore.isFirstReportEnabled()) {
				addReport(new ActivationReport());
			}
		} else if (!previous.equals(current)) {
			addReport(new UpdateReport());
		}
		prefs.setPreviousVersion(current);
	}

	/**
	 * Used for the reports built here; alive reports are initialised in their own loop and go
	 * straight to append.
	 */
	private void addReport(BaseReport r) {
		r.init(context);
		append(r);
	}

	/**
	 * Shares the monitor with checkUserDataUpload, so the file and the written list always change
	 * together and never straddle a rotation.
	 */
	private synchronized void append(BaseReport r) {
		currentFile.addReport(r);
		written.add(r);
	}

	private void setAlarm(String action, long interval) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(action).setClass(context, StatReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a new alarm for the same action replace
		// the pending one, while the check and recycle actions keep separate alarms.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
	}

	@Override
	public void onUploadSuccess(StatFile file) {
		StatLog.debug(TAG, "onUploadSuccess");
		file.delete();
		List<BaseReport> sent;
		// The list is swapped under the lock and onSent runs outside it, so a rotation running at
		// the same time adds to a fresh list instead of the one being iterated.
		synchronized (this) {
			sent = sending;
			sending = new ArrayList<BaseReport>();
		}
		for (BaseReport r : sent) {
			r.onSent();
		}
		long now = System.currentTimeMillis();
		for (StatCore.Listener l : listeners) {
			l.onReport(now);
		}
	}

	@Override
	public void onUploadFailed(StatFile file) {
		// Leaves sending as it is, so the reports in the retried backup still get onSent once the
		// backup is delivered.
		StatLog.debug(TAG, "onUploadFailed");
		// The backup stays and goes first at the next check.
		setAlarm(ACTION_CHECK, RETRY_INTERVAL);
	}

	@Override
	public void onUploadNeedless(StatFile file) {
		// The file is removed without running onSent and without telling the listeners.
		file.delete();
	}
}
