/*
 * Holds push messages that arrive while the screen is off and releases them when the screen turns
 * back on, keeping a copy in a private file so they survive a restart. enqueue adds to an
 * in-memory deque and appends the message's raw JSON, Base64-encoded and tab-terminated, to the
 * file; the singleton's constructor reads that file back. While the deque is non-empty a
 * ScreenStateMonitor is kept, and its screen-on callback drains the deque, sending each message to
 * PushHandlerService, after its lazyTime delay when it has one. saveAll rewrites the file from the
 * deque.
 */
package com.obmeria.moviehunter.push.queue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.taldatec.common.app.AppContext;
import com.taldatec.common.file.FileUtils;
import com.taldatec.common.util.MainHandler;
import com.taldatec.common.monitor.ScreenStateMonitor;
import com.taldatec.common.monitor.ScreenStateMonitor.ScreenStateListener;
import com.taldatec.common.release.Releasable;
import com.obmeria.moviehunter.push.PushHandlerService;
import com.obmeria.moviehunter.push.message.PushMessage;
import com.obmeria.moviehunter.push.message.PushMessageParser;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;

public class PushMessageQueue implements Releasable
{
    /**
     * Guards only the storage file; the deque is a LinkedBlockingDeque and handles its own
     * concurrency.
     */
    private static final Object LOCK = new Object();
    private static final String STORAGE = "push_msg_queue";
    /**
     * Base64 output never contains a tab, so the tab safely ends each record even though DEFAULT
     * encoding adds line breaks.
     */
    private static final String SEPARATOR = "\t";

    private Context context;
    private LinkedBlockingDeque<PushMessage> queue = new LinkedBlockingDeque<PushMessage>();
    private volatile ScreenStateMonitor worker;
    private ScreenStateListener workerCallback = new ScreenStateListener()
    {
        @Override
        public void onScreenLocked()
        {

        }

        @Override
        public void onScreenUnlocked()
        {

        }

        @Override
        public void onUserPresent()
        {

        }

        @Override
        public void onScreenOn()
        {
            // Screen-on is the only state change that releases messages; the other callbacks do
            // nothing.
            drainQueue();
        }

        @Override
        public void onScreenOff()
        {

        }
    };

    private PushMessageQueue()
    {
        context = AppContext.get();
        initialize();
    }

    private static class SingletonHolder
    {
        /**
         * Created on the first getInstance call, under the JVM's class-initialization locking, so
         * the constructor runs once.
         */
        private final static PushMessageQueue INSTANCE = new PushMessageQueue();
    }

    public static PushMessageQueue getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    private void initialize()
    {
        // The constructor reads the file, so the first getInstance call made on the main thread
        // throws here.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            throw new IllegalStateException("can not init at UI thread");
        }
        loadFromStorage();
    }

    // appends the Base64-encoded raw message to the storage file
    private void persist(PushMessage pushMessage)
    {
        // A message without raw JSON still sits in the deque but is never written to the file.
        if (pushMessage == null || TextUtils.isEmpty(pushMessage.rawJson))
        {
            return;
        }

        // getBytes and the later new String both use the platform default charset, so encode and
        // decode match.
        String b64 = Base64.encodeToString(pushMessage.rawJson.getBytes(), Base64.DEFAULT);
        synchronized (LOCK)
        {
            FileUtils.write(context, STORAGE, b64 + SEPARATOR);
        }
    }

    private void dispatch(final PushMessage pushMessage)
    {
        Runnable delivery = new Runnable()
        {
            @Override
            public void run()
            {
                Intent serviceIntent = new Intent(PushHandlerService.ACTION_HANDLE_ENQUEUE_MESSAGE);
                serviceIntent.setClassName(context.getPackageName(), PushHandlerService.class.getName());
                serviceIntent.putExtra(PushHandlerService.EXTRA_ENQUEUE_MESSAGE, pushMessage);
                context.startService(serviceIntent);
            }
        };
        // lazyTime is a delay in milliseconds posted to the main handler; zero or negative
        // delivers at once on the calling thread.
        if (pushMessage.lazyTime > 0)
        {
            MainHandler.get().postDelayed(delivery, pushMessage.lazyTime);
        }
        else
        {
            delivery.run();
        }
    }

    // watches the screen state only while messages are waiting
    private void updateWorker()
    {
        if (queue.isEmpty())
        {
            stopWorker();
        }
        else
        {
            // The null check keeps a single monitor and listener however many messages are added.
            if (worker == null)
            {
                worker = new ScreenStateMonitor(context);
                worker.setScreenStateListener(workerCallback);
            }
        }
    }

    private void stopWorker()
    {
        if (worker != null)
        {
            worker.stop();
            worker = null;
        }
    }

    private PushMessage pollMessage()
    {
        // pollLast takes from the tail while add appends there, so messages A, B, C enqueued in
        // that order are dispatched C, B, A.
        PushMessage pushMessage = queue.pollLast();
        updateWorker();
        return pushMessage;
    }

    private void loadFromStorage()
    {
        String stored = null;
        synchronized (LOCK)
        {
            stored = FileUtils.read(context, STORAGE);
        }

        // Cleared first so a reload replaces the deque rather than appending to it.
        queue.clear();
        if (TextUtils.isEmpty(stored))
        {
            return;
        }

        String[] messages = stored.split(SEPARATOR);
        for (String b64 : messages)
        {
            if (TextUtils.isEmpty(b64))
            {
                continue;
            }
            // A record that fails to decode or parse is logged and skipped; the remaining records
            // still load.
            try
            {
                byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
                String json = new String(bytes);
                PushMessage pushMessage = PushMessageParser.parseMessage(json);
                if (pushMessage != null)
                {
                    queue.add(pushMessage);
                    updateWorker();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void drainQueue()
    {
        PushMessage pushMessage = null;
        // The loop ends on an empty deque, and pollMessage's updateWorker stops the monitor when
        // the last message is taken.
        while ((pushMessage = pollMessage()) != null)
        {
            dispatch(pushMessage);
        }
    }

    public void saveAll()
    {
        synchronized (LOCK)
        {
            // persist takes LOCK again inside this block; Java monitors are reentrant, so this
            // does not deadlock.
            File file = context.getFileStreamPath(STORAGE);
            if (file != null && file.exists())
            {
                file.delete();
            }
            Iterator<PushMessage> iter = queue.iterator();
            while (iter.hasNext())
            {
                persist(iter.next());
            }
        }
    }

    public boolean shouldQueue(PushMessage pushMessage)
    {
        // Queued only when the delay is non-negative and the screen is off.
        return pushMessage != null && pushMessage.lazyTime >= 0 && !ScreenStateMonitor.isScreenOn(context);
    }
    
    public void enqueue(PushMessage pushMessage)
    {
        if(pushMessage == null)
        {
            return;
        }
        // The message is queued and the monitor started before the file write.
        queue.add(pushMessage);
        updateWorker();
        persist(pushMessage);
    }

    @Override
    public void release()
    {
        // The storage file is left untouched, so stored messages return on the next load.
        stopWorker();
        queue.clear();
    }
}
