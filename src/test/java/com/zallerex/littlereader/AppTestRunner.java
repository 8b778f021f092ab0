/*
 * Runs tests under Robolectric with a class-loader configuration made unique for each test. The
 * counter adds a different excluded class name each time, sandbox.Fresh1 and then sandbox.Fresh2,
 * so no two tests share a sandbox and each loads the app's classes anew.
 */
package com.zallerex.littlereader;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so that the app's static singletons (settings, databases,
 * services) start afresh with each test's new Application, as they would in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner
{
	private static final AtomicInteger sandboxes = new AtomicInteger();

	public AppTestRunner(Class<?> testClass) throws InitializationError
	{
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method)
	{
		// A configuration that differs per test keys a new sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("sandbox.Fresh" + sandboxes.incrementAndGet())
				.build();
	}
}
