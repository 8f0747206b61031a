package com.soldaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务执行：任务在共用的线程池里运行，post 把任务交给主线程
 */
public class ThreadUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ThreadUtils-" + count.incrementAndGet());
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	public static void execute(Runnable task) {
		if (executor.isShutdown()) {
			return;
		}
		executor.execute(task);
	}

	public static void runInBackground(Runnable task) {
		execute(task);
	}

	public static void runAsync(Runnable task) {
		execute(task);
	}

	public static void post(Runnable task) {
		mainHandler.post(task);
	}

	/**
	 * 退出应用时调用：不再接受新任务
	 */
	public static void shutdown() {
		executor.shutdown();
	}
}
