/*
 * Records the timing and outcome of one request task as a TaskObserver and builds a report when it
 * finishes. onRequestStart asks isEnabled whether this run is recorded; if so, it resets every
 * field and stamps the start time. onConnected, onResponse and onError then fill in timestamps and
 * error text, and onFinished copies the task's codes and sizes before calling report. Every hook
 * except onRequestStart does nothing unless enabled was set at the last start.
 */
package com.taldatec.http.task;

import android.text.TextUtils;
import android.util.Log;

import com.taldatec.common.network.NetworkUtils;
import com.taldatec.common.util.AppConfig;
import com.taldatec.http.core.Task;
import com.taldatec.http.core.TaskObserver;

public class TaskLogger implements TaskObserver {

    static boolean debugEnabled = AppConfig.DEBUG;

    /**
     * Decided once per request in onRequestStart; volatile so a hook on another thread sees the
     * new value.
     */
    private volatile boolean enabled;
    private long requestStartTime;
    /**
     * Timestamps are wall-clock milliseconds. Negative values are markers for a stage that was not
     * reached, and report passes them through as costs instead of subtracting.
     */
    private long dnsTime = -3;
    private long connectTime;
    private long responseTime;
    private long finishTime;
    private long dataSize;
    private int errorCode;
    private int httpCode;
    private String errorMsg = "";
    private String serverIp = "";
    private String requestAction;
    private boolean cacheEnabled;
    private boolean hitCache;
    private int contentSize;
    private String errorRetCode;
    private String errorRetMsg;

    private Task task;

    public TaskLogger(Task task) {
        this.task = task;
    }

    private static String normalizeAction(String action) {
        return action;
    }

    /**
     * Uses -3 for DNS and -1 for the other times and sizes, so a stage that never happens shows as
     * a negative cost rather than a false duration.
     */
    private void reset() {
        requestStartTime = 0L;
        dnsTime = -3L;
        connectTime = -1L;
        responseTime = -1L;
        finishTime = -1L;
        dataSize = -1L;
        errorCode = 0;
        httpCode = -1;
        errorMsg = "";
        serverIp = "";
        contentSize = -1;
        errorRetCode = "";
        errorRetMsg = "";
    }

    private boolean isEnabled() {
        return false;
    }

    private void report() {
    	String networkType = NetworkUtils.getNetworkType(task.getContext());
        String action = normalizeAction(requestAction);
    	
        // Each stage is measured from the end of the last stage that happened. For example, start
        // 1000, dns -3, connect 1040, response 1100 and finish 1200 give dnsCost -3, connectCost
        // 40, responseCost 60 and totalCost 200.
        long dnsCost = dnsTime > 0 ? dnsTime - requestStartTime : dnsTime;
    	long dnsbeginTime = dnsTime > 0 ? dnsTime : requestStartTime;
    	long connectCost = connectTime > 0 ? connectTime - dnsbeginTime : connectTime;
        long connectbeginTime = connectTime > 0 ? connectTime : dnsbeginTime;
    	long responseCost = responseTime > 0 ? responseTime - connectbeginTime : responseTime;
    	long totalCost = finishTime - requestStartTime;
    	
    	String taskName = NetworkManager.getInstance().getName();
    	if (debugEnabled) {
    		StringBuilder sb = new StringBuilder(1024);
    		sb.append("stat ").append(taskName);
            sb.append(" httpCode:").append(httpCode);
            sb.append(" errorCode:").append(errorCode);
            sb.append(" dnsCost:").append(dnsCost);
            sb.append(" connectCost:").append(connectCost);
            sb.append(" responseCost:").append(responseCost);
            sb.append(" totalCost:").append(totalCost);
            sb.append(" action:").append(action);
            sb.append(" dataSize:").append(dataSize);
            sb.append(" network:").append(networkType);
            sb.append(" svrIp:").append(serverIp);
            sb.append(" errorMsg:").append(errorMsg);
            sb.append(" cacheEnabled:").append(cacheEnabled);
            sb.append(" hitCache:").append(hitCache);
            sb.append(" contentSize:").append(contentSize);
            sb.append(" errorRetCode:").append(errorRetCode);
            sb.append(" errorRetMsg:").append(errorRetMsg);
            Log.d("HttpTaskLogger", sb.toString());
    	}
        // A pipe-separated record with the fields in fixed order; the sixth field is always empty.
        StringBuilder sb = new StringBuilder();
        sb.append(action).append("|")
                .append(errorCode).append("|")
                .append(httpCode).append("|")
                .append(totalCost).append("|")
                .append(networkType).append("|")
                .append("").append("|")
                .append(dnsCost).append("|")
                .append(connectCost).append("|")
                .append(responseCost).append("|")
                .append(dataSize).append("|")
                .append(serverIp).append("|")
                .append(errorMsg).append("|")
                .append(cacheEnabled ? 1:0).append("|")
                .append(hitCache ? 1 : 0).append("|")
                .append(contentSize).append("|")
                .append(errorRetCode).append("|")
                .append(errorRetMsg);
    }

    @Override
    public void onConnected() {
        if (enabled) {
        	connectTime = System.currentTimeMillis();
        	if (debugEnabled) {
        		Log.d("HttpTaskLogger", "logConnected " + task);
        	}
        }
    }

    @Override
    public void onRequestStart(String action) {
        requestAction = action;
        // requestAction is stored even when recording is off; isEnabled is asked again for each
        // new request.
        enabled = isEnabled();
        if (enabled) {
            reset();
            requestStartTime = System.currentTimeMillis();
            if (debugEnabled) {
				Log.d("HttpTaskLogger", "logRequestStart " + task);
				Log.d("OkHttpEngine", "logRequestStart " + System.currentTimeMillis());
			}
        }
    }

    @Override
    public void onError(Throwable t) {
        if (enabled) {
            // Messages are cut to 60 characters, and a null or empty message is recorded as x.
            if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                String msg = t.getMessage();
                errorMsg = (msg != null && msg.length() > 60) ? msg.substring(0, 60) : msg;
            }
            else {
                errorMsg = "x";
            }
            // For an HttpRequestTask the ret fields come from parseRetFields, so they hold values
            // only after a failed parse; retMsg is also cut to 60 characters.
            if (task instanceof HttpRequestTask) {
                HttpRequestTask hrt = (HttpRequestTask) task;
                errorRetCode = hrt.getRetCode();
                String retMsg = hrt.getRetMsg();
                errorRetMsg = (retMsg != null && retMsg.length() > 60) ? retMsg.substring(0, 60) : retMsg;
            }
            if (debugEnabled) {
                Log.d("HttpTaskLogger", "logError " + task);
            }
        }
    }

    @Override
    public void onResponse() {
        if (enabled) {
        	responseTime = System.currentTimeMillis();
        	 if (debugEnabled) {
         		Log.d("HttpTaskLogger", "logResponse " + task);
         		Log.d("OkHttpEngine", "logResponse " + System.currentTimeMillis());
         	}
        }
    }

    @Override
    public void onFinished() {
        if (enabled) {
            // on finished
            finishTime = System.currentTimeMillis();
            // The task's final codes, sizes and cache flags are read here, when the request
            // finishes, and then reported.
            errorCode = task.getErrorCode();
            httpCode = task.getHttpCode();
            dataSize = task.getDataSize();
            serverIp = task.getServerIp();
            cacheEnabled = task.isCacheEnabled();
            hitCache = task.isHitCache();
            contentSize = task.getContentSize();
            if (debugEnabled) {
            	Log.d("HttpTaskLogger", "logFinished " + task);
            }
            report();
        }
    }

}
