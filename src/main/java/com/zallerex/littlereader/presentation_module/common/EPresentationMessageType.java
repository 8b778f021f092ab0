/*
 * Lists the message kinds carried by PresentationMessageArgs, which
 * PlayControl.sendMessageToPlayForm hands to an IPlayFormDelegate. PlayControlArgs carries the
 * same kinds.
 */
package com.zallerex.littlereader.presentation_module.common;

public enum EPresentationMessageType
{
	/**
	 * Unlike EFrameType, these constants have no explicit integer codes.
	 */
	EPresentationMessageTypeNone,
	EPresentationMessageTypeNext,
	EPresentationMessageTypePrevious,
	EPresentationMessageTypeRepeat,
	EPresentationMessageTypeStop,
	EPresentationMessageTypeStart,
	EPresentationMessageTypePause,
	EPresentationMessageTypeAbort,
	EPresentationMessageTypeAFMode,
	EPresentationMessageTypeAllowGestures,
	EPresentationMessageTypeAbortHelp,
	EPresentationMessageTypeShowCursor,
	EPresentationMessageTypeHideCursor,
	EPresentationMessageTypeUserInteractionDisabled,
	EPresentationMessageTypeUserInteractionEnabled,
	EPresentationMessageTypeFrameGenerated;
	
	
}
