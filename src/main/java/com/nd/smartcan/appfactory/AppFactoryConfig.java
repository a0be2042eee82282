package com.nd.smartcan.appfactory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.smartcan.appfactory.utils.DefaultConfigurationFactory;

import java.util.concurrent.Executor;

/**
 * What AppFactory.init needs from the host: the Application, a main-looper Handler for the
 * lifecycle observers and an Executor for background tasks. Made by new Builder(app).build().
 */
public final class AppFactoryConfig {
	public final Context context;
	public final Handler mHandler;
	public final Executor mTaskExecutor;

	private AppFactoryConfig(Builder builder) {
		context = builder.context;
		mHandler = new Handler(Looper.getMainLooper());
		mTaskExecutor = DefaultConfigurationFactory.createExecutor(3, Thread.NORM_PRIORITY - 2, Builder.DEFAULT_TASK_PROCESSING_TYPE);
	}

	public static class Builder {
		public static final DefaultConfigurationFactory.QueueProcessingType DEFAULT_TASK_PROCESSING_TYPE = DefaultConfigurationFactory.QueueProcessingType.FIFO;
		private final Context context;

		/**
		 * The application context is kept: callers cast it to Application.
		 */
		public Builder(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public AppFactoryConfig build() {
			return new AppFactoryConfig(this);
		}
	}
}
