/*
 * Callback that receives a task's typed result once it finishes.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

public interface ITaskContext<T>
{
	void onCompleted(T result);
}
