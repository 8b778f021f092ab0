/*
 * Declares no members, so any class can implement it without adding methods.
 */
package com.zallerex.littlereader.entities.interfaces;

public interface IOverrideStorage
{

}
