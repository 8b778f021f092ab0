/*
 * Device kinds the app tells apart: phone or tablet.
 */
package com.zallerex.littlereader.help_classes;

public enum EDeviceType {
	Phone,
	Tablet
}
