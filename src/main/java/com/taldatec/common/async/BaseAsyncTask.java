/*
 * Runs one unit of work on a background thread and hands its result to the main thread, with hooks
 * before, after and on cancel for subclasses. executeOnExecutor marks the task RUNNING, calls
 * onPreExecute on the caller's thread, stores the params in the worker and submits the future. The
 * worker calls doInBackground and posts the result through a handler shared by all tasks and bound
 * to the main looper. That handler calls finish, which picks onPostExecute or onCancelled. A task
 * instance can be started only once.
 */
package com.taldatec.common.async;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseAsyncTask<Params, Progress, Result> {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	/**
	 * With 4 processors the pool keeps 5 core threads and grows to at most 9.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;

	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

	// Sets the amount of time an idle thread will wait for a task before
	// terminating
	private static final int KEEP_ALIVE = 1;

	private static final int MESSAGE_POST_RESULT = 0x1;

	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static final ThreadFactory threadFactory = new ThreadFactory() {

		private final AtomicInteger threadNumber = new AtomicInteger(1);

		public Thread newThread(Runnable runnable) {
			// The counter starts at 1 and increments per thread, so each pool thread gets a
			// distinct numbered name.
			return new Thread(runnable, "SAsyncTask #"
					+ threadNumber.getAndIncrement());
		}
	};

	/**
	 * ThreadPoolExecutor adds threads past the core size only when this 128-slot queue is full;
	 * once the maximum threads are busy and the queue is full, the executor's default policy
	 * rejects further submissions.
	 */
	private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(
			128);

	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			poolWorkQueue, threadFactory);

	public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

	/**
	 * execute uses this, so tasks started that way run one after another despite the pool size.
	 */
	private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
	
	/**
	 * Created lazily by getHandler and shared by every task; guarded by the class lock.
	 */
	private static ResultHandler handler;
	
	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link #onPostExecute(Object)} has finished.
		 */
		FINISHED,
	}

	private volatile Status status = Status.PENDING;

	private final AtomicBoolean cancelled = new AtomicBoolean();

	/**
	 * Set when the worker starts, so done() can tell whether the result was already posted.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();

	private void postResultIfNotInvoked(Result result) {

		if (!taskInvoked.get()) {

			postResult(result);

		}

	}

	private Result postResult(Result result) {

		getHandler()
				.obtainMessage(MESSAGE_POST_RESULT,
						new SAsyncTaskResult<Result>(this, result))
				.sendToTarget();

		return result;
	}

	private static Handler getHandler() {
		synchronized (BaseAsyncTask.class) {
			if (handler == null) {
				handler = new ResultHandler();
			}
			return handler;
		}
	}

	private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {

		public Result call() {

			// Marked before any work so a later cancellation seen in done() does not post a second
			// result.
			taskInvoked.set(true);

			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			Result result = doInBackground(params);

			// Flushes Binder commands still pending on this pooled thread before the result is
			// handed off.
			Binder.flushPendingCommands();

			return postResult(result);

		}
	};

	private final FutureTask<Result> future = new FutureTask<Result>(worker) {

		protected void done() {

			try {

				// If call() ran, taskInvoked is true and this skips, because the worker already
				// posted; it posts only when the future ended without the worker starting.
				postResultIfNotInvoked(get());

			} catch (InterruptedException e) {

				Log.w("SAsyncTask", e);

			} catch (ExecutionException e) {

				// Rethrown on the pool thread, so an exception in doInBackground surfaces as an
				// uncaught error rather than a null result.
				throw new RuntimeException(
						"An error occurred while executing doInBackground()",
						e.getCause());

			} catch (CancellationException e) {

				// Cancelled before call() began: null is posted so finish and onCancelled still
				// run.
				postResultIfNotInvoked(null);

			}
		}
	};

	private void finish(Result result) {

		// Runs on the main thread through ResultHandler; exactly one of the two hooks is called
		// before the status becomes FINISHED.
		if (isCancelled()) {

			onCancelled(result);

		} else {

			onPostExecute(result);

		}

		status = Status.FINISHED;

	}

	public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(
			Executor executor, Params... params) {

		// PENDING is the only state that allows a start; the switch throws for the other two.
		if (status != Status.PENDING) {

			switch (status) {

			case RUNNING:

				throw new IllegalStateException(
						"Cannot execute task: the task is already running.");

			case FINISHED:

				throw new IllegalStateException(
						"Cannot execute task: the task has already been executed "
								+ "(a task can be executed only once)");

			}

		}

		status = Status.RUNNING;

		onPreExecute();

		// Set before submission so the pool thread that reads them in call() sees these values.
		worker.params = params;

		executor.execute(future);

		return this;
	}

	private abstract static class WorkerCallable<Params, Result> implements
			Callable<Result> {
		Params[] params;
	}

	/**
	 * Serializes runnables onto THREAD_POOL_EXECUTOR: only one wrapped runnable is handed to the
	 * pool at a time, and the next one is scheduled when it ends.
	 */
	private static class SerialExecutor implements Executor {

		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();

		Runnable active;

		public synchronized void execute(final Runnable runnable) {

			tasks.offer(new Runnable() {

				public void run() {

					try {
						runnable.run();

					} finally {
						// In finally so a runnable that throws still starts the next queued one.
						scheduleNext();

					}

				}

			});

			// active is null only when nothing is running, so this submission starts the chain;
			// otherwise it waits in the deque.
			if (active == null) {

				scheduleNext();

			}

		}

		protected synchronized void scheduleNext() {

			if ((active = tasks.poll()) != null) {

				THREAD_POOL_EXECUTOR.execute(active);

			}

		}

	}

	private static class SAsyncTaskResult<Data> {
		final BaseAsyncTask task;
		final Data[] data;

		/**
		 * Varargs let one holder carry either a single result or a batch of progress values.
		 */
		SAsyncTaskResult(BaseAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	private static class ResultHandler extends Handler {

		public ResultHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {

			SAsyncTaskResult result = (SAsyncTaskResult) msg.obj;

			switch (msg.what) {

			case MESSAGE_POST_RESULT:

				// There is only one result

				result.task.finish(result.data[0]);

				break;

			case MESSAGE_POST_PROGRESS:

				result.task.onProgressUpdate(result.data);

				break;

			default:break;
			}

		}

	};

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}

	/**
	 * The default forwards to the no-argument hook, so subclasses may override either one.
	 */
	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onProgressUpdate(Progress... values) {
	}

	public final BaseAsyncTask<Params, Progress, Result> execute(Params... params) {

		return executeOnExecutor(sDefaultExecutor, params);
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

}
