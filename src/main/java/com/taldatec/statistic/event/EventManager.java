/*
 * Coordinates event statistics for the whole process: record methods append to the current event
 * file through a buffered writer, while uploads send a separate backup file. checkAndUpload
 * flushes the writer, renames the current file to the backup name when no backup is pending, and
 * hands the backup to the uploader. The uploader's callbacks then delete the backup or keep it for
 * a retry. Every outcome arms the next check through one wake-up alarm. init must run before any
 * other instance method, since it creates the files, writer and uploader.
 */
package com.taldatec.statistic.event;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.statistic.StatCore;
import com.taldatec.statistic.common.StatFile;
import com.taldatec.statistic.common.StatUploader;
import com.taldatec.statistic.common.StatWriter;
import com.taldatec.statistic.common.TaskScheduler;
import com.taldatec.statistic.receive.StatReceiver;
import com.taldatec.statistic.util.StatLog;
import com.taldatec.statistic.util.StatPreferences;
import com.taldatec.statistic.util.StatUtils;

import org.json.JSONObject;

public class EventManager implements StatUploader.UploadListener, StatWriter.WriteListener {

	public static final boolean DEBUG = StatCore.isDebug();
	public static final String TAG = "Stat-" + EventManager.class.getSimpleName();
	public static final String EVENT_FILE_NAME = StatUtils.buildFileName("stat_event");
	public static final String EVENT_BAK_FILE_NAME = StatUtils.buildFileName("stat_event_bak");

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile EventManager instance = null;

	private Context context;
	private EventFile currentFile;
	private EventFile backupFile;
	private StatWriter writer;
	private StatUploader uploader;
	private final Object lock = new Object();
	/**
	 * Consecutive upload failures; set back to 0 when an upload succeeds, is needless, or the
	 * short-retry budget runs out.
	 */
	private int failCount=0;
	private String uploadUrl;
	/**
	 * Both are read from StatCore in init; every record method ignores its call unless both are
	 * true.
	 */
	private volatile boolean statEnabled = true;
	private volatile boolean uploadEnabled = true;

	public static EventManager getInstance() {
		if (instance == null) {
			synchronized (EventManager.class) {
				if (instance == null) {
					instance = new EventManager();
				}
			}
		}
		return instance;
	}

	private EventManager() {
	}

	public EventManager init(Context context) {
		this.context = context.getApplicationContext();
		writer = new StatWriter(this.context, "EventWriter", this);
		// When the writer crosses this limit it calls onOverSizeLimit, which rotates the file and
		// uploads at once.
		writer.setSizeLimit(64);
		this.currentFile = new EventFile(this.context, EVENT_FILE_NAME, writer);
		// The backup has no writer because it is only uploaded and deleted, never appended to.
		this.backupFile = new EventFile(this.context, EVENT_BAK_FILE_NAME, null);
		this.uploader = new StatUploader("EventUploader", this);
		statEnabled = StatCore.isStatEnabled();
		uploadEnabled = StatCore.isUploadEnabled();
		uploadUrl = StatCore.getServerUrl()+"?ty=act&enc="+StatCore.getEncType()+"&bt=1";
		// Arms the first check two hours from now.
		scheduleDefaultCheck();
		return this;
	}

	public boolean isEnabled() {
		return statEnabled && uploadEnabled;
	}

	public void checkAndUpload() {

		// Synchronized so two checks cannot rotate and upload at the same time.
		synchronized (this) {
			if (DEBUG) {
				Log.d(TAG, "checkEventDataUpload");
			}

			// 尚未联网，等待连接已建立
			if(!StatUtils.isNetworkAvailable(context)){
				// scheduleRetry only runs a check while this flag is set.
				StatPreferences.getInstance().setWaitingForNetwork(true);
				if (DEBUG) {
					Log.d(TAG, "checkEventDataUpload, but waiting for network connection");
				}
				return;
			}

			// Pushes buffered records into the current file first, so the rename below carries
			// them along.
			writer.flush();
			// A backup left by a failed upload is sent first; the current file then waits for a
			// later check.
			if(backupFile!=null && backupFile.exists())
				uploader.upload(uploadUrl,backupFile);
			else if (currentFile.exists()) {

				if (renameToBackup())
					uploader.upload(uploadUrl,backupFile);
				else {
					if (DEBUG) {
						Log.d(TAG, "checkEventDataUpload, rename actionbak failed");
					}
					setCheckUploadAlarm(7200000L);
				}
			}
			else{
				if (DEBUG) {
					Log.d(TAG, "checkEventDataUpload, not file");
				}
				setCheckUploadAlarm(7200000L);
			}

		}
	}

	private void setCheckUploadAlarm(long interval) {
		AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent("com.taldatec.statistic.CHECK_EVENT_DATA_UPLOAD");
		intent.setClass(this.context, StatReceiver.class);
		// The fixed request code and FLAG_UPDATE_CURRENT reuse one PendingIntent on every call, so
		// each new alarm replaces the pending one instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(this.context, 28370169, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pi);
		if (DEBUG)
			Log.d(TAG, "setCheckUploadAlarm interval " + interval);
	}

	private void checkEventKey(String key) {
		if (TextUtils.isEmpty(key))
			throw new IllegalArgumentException("Event Key should not been empty!");

		// Out-of-range lengths are only logged and the event is still recorded, whereas an empty
		// key throws above.
		if (key.length()<4 || key.length()>16) {
			StatLog.log(TAG, "The length of Event Key[" + key + "] is " + key.length() +
					", should >=4 and <=16");
		}
	}

	private EventFile getCurrentFile() {
		EventFile file = null;
		// Read under the lock because renameToBackup swaps currentFile, possibly from another
		// thread.
		synchronized (this.lock) {
			file = this.currentFile;
		}

		return file;
	}
	
	public void recordCount(String key) {
        // The enabled check comes before the key check, so a disabled manager never throws for an
        // empty key.
        if (!isEnabled())
            return;
        
        checkEventKey(key);
        getCurrentFile().addIncrement(key);
	}
	
	
	public void recordStringList(String key,String value) {
        if (!isEnabled())
            return;
        
        checkEventKey(key);
        getCurrentFile().addStringList(key, value);
	}

	public void recordInt(String key,int value) {
		if (!isEnabled())
			return;

		checkEventKey(key);
		getCurrentFile().addIntList(key,value);
	}

	public void recordString(String key,String value) {
		if (!isEnabled())
			return;

		checkEventKey(key);
		getCurrentFile().addString(key, value);
	}

	public void recordJson(String key,JSONObject value) {
		if (!isEnabled())
			return;

		checkEventKey(key);
		getCurrentFile().addJson(key, value);
	}

	@Override
	public void onUploadSuccess(StatFile file) {
		if (DEBUG) {
			Log.d(TAG, "onUploadSuccess");
		}
		// clearBackup also nulls the backup reference, so the next check rotates the current file
		// instead of resending.
		if (file == backupFile) {
			clearBackup();
		} else {
			file.delete();
		}
		setCheckUploadAlarm(7200000L);
		failCount = 0;
	}

	@Override
	public void onUploadFailed(StatFile file) {
		if (DEBUG) {
			Log.d(TAG, "onUploadFailed");
		}
		// The backup stays in place so the next check sends it again. Failures one to five each
		// get a three-minute retry and raise failCount to 5; the sixth falls back to two hours and
		// restarts the count.
		if(failCount<5){
			setCheckUploadAlarm(180000L);
			failCount++;
		}
		else{
			setCheckUploadAlarm(7200000L);
			failCount = 0;
		}
	}

	/**
	 * Handled like a success: the file is discarded, the count is reset and the regular two-hour
	 * check is armed.
	 */
	@Override
	public void onUploadNeedless(StatFile file) {
		if (DEBUG) {
			Log.d(TAG, "onUploadNeedless");
		}
		setCheckUploadAlarm(7200000L);
		failCount = 0;
		if(file == backupFile){
			clearBackup();
		}else{
			file.delete();
		}
	}

	@Override
	public void onOverSizeLimit(StatWriter writer) {
		if (DEBUG) {
			Log.d(TAG, "onOverSizeLimit");
		}

		// Unlike checkAndUpload, this path neither checks the network nor flushes; if the rename
		// fails, the data stays in the current file.
		if (renameToBackup())
			uploader.upload(uploadUrl, backupFile);
	}

	@Override
	public void onWriteFinished(StatWriter writer) {
	}

	/**
	 * Under the lock, the current file object is renamed to the backup name and becomes
	 * backupFile, and a fresh EventFile with the same name and writer takes its place, so later
	 * records start a new file. On a failed rename nothing changes and false is returned.
	 */
	private boolean renameToBackup() {
		boolean succ = false;
		synchronized (this.lock) {
			if (this.currentFile.renameTo(EVENT_BAK_FILE_NAME)) {
				if (DEBUG) {
					Log.d(TAG, "rename statistics file as actionbak");
				}
				backupFile = this.currentFile;
				this.currentFile = new EventFile(this.context, EVENT_FILE_NAME, writer);
				succ = true;
			}
		}
		return succ;
	}

	private void clearBackup() {
		synchronized (this.lock) {
			if (this.backupFile != null) {
				this.backupFile.delete();
				this.backupFile = null;
			}
		}
	}

	public void scheduleCheckAfterExit() {
		if (DEBUG) {
			Log.d(TAG, "checkUploadAfterExit");
		}
		// After three seconds, runs a full checkAndUpload through TaskScheduler.
		TaskScheduler.postDelayed(this.checkAfterExitTask, 3000L);
	}

	private Runnable checkAfterExitTask = new Runnable() {
		@Override
		public void run() {
			checkAndUpload();
		}
	};

	public void scheduleRetry() {
		TaskScheduler.postDelayed(this.retryUploadTask, 1500L);
	}

	private Runnable retryUploadTask = new Runnable() {

		@Override
		public void run() {
			// Only a check that stopped earlier for lack of network is retried, and the flag is
			// cleared first so the retry runs once.
			if (StatPreferences.getInstance().isWaitingForNetwork()) {
				StatPreferences.getInstance().setWaitingForNetwork(false);
				checkAndUpload();
			}
		}
	};

	private void scheduleDefaultCheck() {
		setCheckUploadAlarm(7200000L);
	}
}
