package com.zallerex.littlereader.help_classes;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Кастомизирует сообщения об ошибках с помощью ExceptionHandler
 */
public final class RoboErrorReporter {

    /**
     * Static-only class, never instantiated.
     */
    private RoboErrorReporter() {
    }
         
    /**
     * Вызывает {@link ExceptionHelper#inContext(Context)} и ставит полученный обработчик дефолтным UncaughtExceptionHandler
     */
	public static void bindReporter(final Context context) {
		UncaughtExceptionHandler handler = ExceptionHelper.inContext(context);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	 
	/**
	 * Вызывает {@link ExceptionHelper#reportOnlyHandler(Context)} и прокидывает исключение
	 */
	public static void reportError(final Context context, final Throwable throwable) {
	        UncaughtExceptionHandler handler = ExceptionHelper.reportOnlyHandler(
	                context);
	        final Thread currentThread = Thread.currentThread();
	        handler.uncaughtException(currentThread, throwable);
	}
}
