package com.zallerex.littlereader.data_access_layer;

import android.database.sqlite.SQLiteDatabase;
import com.zallerex.littlereader.AppHost;
import com.zallerex.littlereader.AppTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import java.lang.reflect.*;

@RunWith(AppTestRunner.class)
public class ScratchSchemaCheck
{
	@Test
	public void check() throws Exception
	{
		DbHelper.start(AppHost.app());
		DbProductHelper.start(AppHost.app());
		DbHelper.resetDb();
		DbProductHelper.resetDb();
		SQLiteDatabase lr = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("lrdatabase.db").getPath(), null, 0);
		SQLiteDatabase pr = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("productsdatabase.db").getPath(), null, 0);
		String[] names = {"Element","Folder","Group","GroupItem","Links","Overrider","Preset","Product","ProductFile","ProductItem","Set","Status","System"};
		int n = 0, bad = 0;
		for (String name : names)
		{
			Class<?> lh = Class.forName("com.zallerex.littlereader.data_access_layer.Provider" + name + "$LazyHolder", true, getClass().getClassLoader());
			boolean prod = name.startsWith("Product") || name.equals("Status");
			for (Field f : lh.getDeclaredFields())
			{
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
				f.setAccessible(true);
				check(prod ? pr : lr, name + "." + f.getName(), (String) f.get(null));
				n++;
			}
			for (Method m : lh.getDeclaredMethods())
			{
				if (!Modifier.isStatic(m.getModifiers()) || m.getReturnType() != String.class || m.getParameterCount() != 0) continue;
				m.setAccessible(true);
				check(prod ? pr : lr, name + "." + m.getName() + "()", (String) m.invoke(null));
				n++;
			}
		}
		System.out.println("SCRATCH checked " + n + " default font group " + new ProviderGroup().getDefaultFontGroupId());
	}

	private void check(SQLiteDatabase db, String what, String sql)
	{
		if (sql == null) return;
		String s = sql.trim().toUpperCase();
		if (!(s.startsWith("SELECT") || s.startsWith("INSERT") || s.startsWith("UPDATE") || s.startsWith("DELETE"))) return;
		if (sql.contains("%") || s.endsWith("WHERE") || s.endsWith("IN")) { System.out.println("SCRATCH skip " + what + ": " + sql); return; }
		try { db.compileStatement(sql).close(); }
		catch (Exception e) { System.out.println("SCRATCH BAD " + what + ": " + sql + " -> " + e.getMessage()); }
	}
}
