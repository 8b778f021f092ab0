/*
 * What triggered a play control: default, a gesture, or auto-forward.
 */
package com.zallerex.littlereader.help_classes;

public enum EPlayControlArgs {
	EPlayControlArgsDefault,
	EPlayControlArgsGesture,
	EPlayControlArgsAutoforward
}
