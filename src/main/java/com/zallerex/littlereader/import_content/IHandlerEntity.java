/*
 * Declares an entity handler's steps: prepare against a RootEntity, execute, commit, rollback.
 */
package com.zallerex.littlereader.import_content;

public interface IHandlerEntity
{
	void commit();

	void rollback();

	void execute();

	void prepare(RootEntity root);
}
