/*
 * Runs content imports in the background: an IntentService handles each intent on its worker
 * thread, and only intents whose action is ImportFiles start an import.
 */
package com.zallerex.littlereader.import_content;

import android.app.IntentService;
import android.content.Intent;

import com.zallerex.littlereader.intents.IntentImport;

public class ServiceImport extends IntentService
{

	private static final String SERVICE_NAME = "LRServiceImport";

	public ServiceImport()
	{
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent.getAction().equals("ImportFiles"))
			new ActionImport(new IntentImport(intent)).execute();
	}
}
