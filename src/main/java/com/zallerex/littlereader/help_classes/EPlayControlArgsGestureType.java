/*
 * Gestures that drive play control: three swipe directions and a single tap.
 */
package com.zallerex.littlereader.help_classes;

public enum EPlayControlArgsGestureType {
	EPlayControlArgsGestureSwipeLeft,
	EPlayControlArgsGestureSwipeRight,
	EPlayControlArgsGestureSwipeDown,
	EPlayControlArgsGestureTapOne
}
