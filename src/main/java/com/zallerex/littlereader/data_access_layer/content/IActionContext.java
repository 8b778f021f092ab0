/*
 * Contract for the state of one content action: its EActionId, cancellation, and the set of action
 * ids recorded as completed, which contexts pass on to the next action in a chain.
 */
package com.zallerex.littlereader.data_access_layer.content;

import java.util.EnumSet;

public interface IActionContext 
{
	public enum EActionId
	{
		NONE,
		WEB_EXTRACTION,
		WEB_RESET,
		CONTENT_DOWNLOADING,
		CONTENT_REMOVAL,
		CONTENT_EXTRACTION,
		DATABASE_RECOVERY,
		DATABASE_VALIDATION,
		CONFIRM_DOWNLOADING,
		CONFIRM_ERROR,
		CONFIRM_INSTALL_LIBRARY,
		MIGRATION,
	}
	void cancel();
	boolean isCompleted(EActionId actionId);
	EnumSet<EActionId> getCompletedWithoutSelf();
	void addCompleted(EnumSet<EActionId> completed);
	EnumSet<EActionId> getCompleted();
	EActionId getId();
}
