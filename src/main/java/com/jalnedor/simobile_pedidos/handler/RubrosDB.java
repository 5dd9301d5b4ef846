/*
 * Manages product families in the familias table: inserting one Familia or a JSON array of them,
 * listing them after a catch-all entry, and deleting them all. Each method opens its own
 * connection through SiMobileOpenHelper and closes it before returning.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RubrosJSon;

import java.util.ArrayList;
import java.util.List;

public class RubrosDB {
	
	Context context;
	private static SQLiteDatabase bd;
	
	public RubrosDB(Context context)
	{
		this.context=context;
	}
	
	public long insert(Familia rubro) 
	{
		long salida=-1;
		ContentValues values = new ContentValues();
		
		values.put("codigo", rubro.getCodigo());
		values.put("desc", rubro.getDesc());
		
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();  
		
		salida = bd.insert("familias", null, values);
		bd.close();

		return salida;  
	}

	public List<Familia> listfamilia() 
	{
		List<Familia> list = new ArrayList<Familia>();
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();
		
		// Names the id and name columns explicitly and in that order, so the positional reads
		// below get the code first and the name second.
		String query=String.format("SELECT %2$s, %3$s FROM %1$s", Familia.TABLE_NAME, Familia.COLUMN_NAME_ID, Familia.COLUMN_NAME_NOMBRE);
		
		Cursor c = bd.rawQuery(query, null);
		list.add(new Familia("0", "Todos"));
				
		c.moveToFirst();
		while (c.isAfterLast() == false) 
		{
			int i=0;
			list.add(new Familia(c.getString(i++), c.getString(i++)));
			c.moveToNext();
		}
		c.close();
		bd.close();
		return list;
	}

	public void deleteFamilias()
	{
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();
		
		bd.delete("familias", null, null);
		bd.close();  
	}

	
	/**
	 * Counts every array element, whether or not its insert succeeded, because the return value of
	 * each insert is ignored.
	 */
	public long insert(RubrosJSon[] data) 
	{
		long total=0;
		for (RubrosJSon objeto : data) 
		{
			insert (new Familia(objeto.IdRubro.toString(), objeto.NombreRubro));
			total++;
		}
		return total;
	}
	
}
