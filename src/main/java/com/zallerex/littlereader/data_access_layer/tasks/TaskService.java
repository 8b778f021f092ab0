/*
 * Shares one cached thread pool, created at class load, for running tasks.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskService {

	private TaskService(){}
	
	public static ExecutorService Service = Executors.newCachedThreadPool();
	
}
