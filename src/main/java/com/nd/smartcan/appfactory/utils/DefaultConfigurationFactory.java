package com.nd.smartcan.appfactory.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the background executors of AppFactory.
 */
public final class DefaultConfigurationFactory {

	/**
	 * Order in which waiting tasks run: first in first out.
	 */
	public enum QueueProcessingType {
		FIFO
	}

	private DefaultConfigurationFactory() {
	}

	/**
	 * A pool of up to threadPoolSize daemon threads (so they never keep the process alive) with the
	 * given priority; idle threads end after 30 s.
	 */
	public static Executor createExecutor(int threadPoolSize, final int threadPriority, QueueProcessingType type) {
		BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
		final AtomicInteger count = new AtomicInteger();
		ThreadPoolExecutor executor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 30L, TimeUnit.SECONDS, queue, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "appfactory-task-" + count.incrementAndGet());
				thread.setDaemon(true);
				thread.setPriority(threadPriority);
				return thread;
			}
		});
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
