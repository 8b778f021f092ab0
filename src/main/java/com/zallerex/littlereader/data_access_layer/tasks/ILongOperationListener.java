/*
 * Callback that reports a long operation's START or END state with a value.
 */
package com.zallerex.littlereader.data_access_layer.tasks;

public interface ILongOperationListener
{
	public static enum EProgress
	{
		START,
		END
	}


	public void notifyUI(EProgress state, long value);
}
