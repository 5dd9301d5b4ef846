/*
 * Reads and writes delivery terms (id, name and number of days) in the local SQLite database
 * through SiMobileOpenHelper. Every method builds a new helper from the stored context, opens the
 * database, runs one query or change, and closes the database in a finally block, so no connection
 * outlives a call. The static bd field only holds the handle of the call in progress and is shared
 * by all instances. set calls get and then either update or insert, so a term is stored by id
 * whether or not it already exists.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.model.PlazoEntrega;

import java.util.ArrayList;
import java.util.List;

public class PlazoEntregaDB
{

	Context context;
	/**
	 * Shared by every instance of the class; each method reassigns it before use and closes it
	 * before returning.
	 */
	private static SQLiteDatabase bd;

	public PlazoEntregaDB(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns every term, longest delivery time first. An empty table gives an empty list, because
	 * moveToFirst leaves the cursor after the last row and the loop never runs.
	 */
	public List<PlazoEntrega> list()
	{
		List<PlazoEntrega> list = new ArrayList<PlazoEntrega>();
		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getReadableDatabase();
		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
			queryBuilder.setTables(PlazoEntrega.TABLE_NAME);

			String[] campos = new String[]{PlazoEntrega.COLUMN_NAME_ID,
					PlazoEntrega.COLUMN_NAME_NOMBRE,
					PlazoEntrega.COLUMN_NAME_DIAS};
			// Sorting descending by days puts, for example, terms of 30, 7 and 1 days in that
			// order.
			String orderBy = String.format("%1$s desc", PlazoEntrega.COLUMN_NAME_DIAS);

			Cursor c = queryBuilder.query(bd, campos, null, null, null, null, orderBy);

			try
			{
				c.moveToFirst();
				while (c.isAfterLast() == false)
				{
					int i = 0;
					// Java evaluates the arguments left to right, so i takes the values 0, 1 and 2
					// and the reads follow the id, name, days order of campos.
					list.add(new PlazoEntrega(c.getInt(i++), c.getString(i++), c.getInt(i++)));
					c.moveToNext();
				}
			}
			finally
			{
				// The cursor is closed in its own finally, so it is released even if building an
				// entry throws, before the outer block closes the database.
				c.close();
			}
		}
		finally
		{
			bd.close();
		}
		return list;
	}

	/**
	 * Stores a term keyed by its id: an existing row gets the new name and days, otherwise a new
	 * row is added. Returns the row count from update or the new row id from insert.
	 */
	public long set(PlazoEntrega plazoEntrega)
	{
		// get opens and closes its own connection, so the write that follows opens a second one.
		PlazoEntrega plazoEntregaDB = get(plazoEntrega.getId());

		if (plazoEntregaDB != null)
		{
			plazoEntregaDB.setNombre(plazoEntrega.getNombre());
			plazoEntregaDB.setDias(plazoEntrega.getDias());
			return update(plazoEntregaDB);
		}
		else
		{
			return insert(plazoEntrega);
		}
	}

	/**
	 * Writes the id explicitly instead of leaving it out. Returns the new row id, or -1 if
	 * SQLiteDatabase.insert fails.
	 */
	public long insert(PlazoEntrega plazoEntrega)
	{
		ContentValues contenido = new ContentValues();

		contenido.put(PlazoEntrega.COLUMN_NAME_ID, plazoEntrega.getId());
		contenido.put(PlazoEntrega.COLUMN_NAME_NOMBRE, plazoEntrega.getNombre());
		contenido.put(PlazoEntrega.COLUMN_NAME_DIAS, plazoEntrega.getDias());

		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			return bd.insert(PlazoEntrega.TABLE_NAME, null, contenido);
		}
		finally
		{
			bd.close();
		}
	}

	/**
	 * Matches on id and rewrites all three columns, with id set to the same value. Returns the
	 * number of rows changed, which is 0 when no row has that id.
	 */
	public long update(PlazoEntrega plazoEntrega)
	{
		ContentValues contenido = new ContentValues();

		contenido.put(PlazoEntrega.COLUMN_NAME_ID, plazoEntrega.getId());
		contenido.put(PlazoEntrega.COLUMN_NAME_NOMBRE, plazoEntrega.getNombre());
		contenido.put(PlazoEntrega.COLUMN_NAME_DIAS, plazoEntrega.getDias());

		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			String whereClause = String.format("%s= ?", PlazoEntrega.COLUMN_NAME_ID);
			return bd.update(PlazoEntrega.TABLE_NAME, contenido, whereClause, new String[]{String.valueOf(plazoEntrega.getId())});
		}
		finally
		{
			bd.close();
		}
	}

	public long delete(int id)
	{
		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			String whereClause = String.format("%s = ?", PlazoEntrega.COLUMN_NAME_ID);
			return bd.delete(PlazoEntrega.TABLE_NAME, whereClause, new String[]{"" + id});
		}
		finally
		{
			bd.close();
		}
	}

	/**
	 * A null where clause deletes every row; the return value is how many rows were removed.
	 */
	public long deleteAll()
	{
		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			return bd.delete(PlazoEntrega.TABLE_NAME, null, null);
		}
		finally
		{
			bd.close();
		}
	}

	/**
	 * Looks up one term by id and returns the first matching row, or null when none matches.
	 */
	public PlazoEntrega get(int id)
	{
		List<PlazoEntrega> list = new ArrayList<PlazoEntrega>();
		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getReadableDatabase();
		try
		{
			String[] campos = new String[]{PlazoEntrega.COLUMN_NAME_ID,
					PlazoEntrega.COLUMN_NAME_NOMBRE,
					PlazoEntrega.COLUMN_NAME_DIAS};
			String whereClause = String.format("%1$s = ?", PlazoEntrega.COLUMN_NAME_ID);

			Cursor c = bd.query(PlazoEntrega.TABLE_NAME, campos, whereClause, new String[]{String.valueOf(id)}, null, null, null);

			try
			{
				c.moveToFirst();
				while (c.isAfterLast() == false)
				{
					int i = 0;
					list.add(new PlazoEntrega(c.getInt(i++), c.getString(i++), c.getInt(i++)));
					c.moveToNext();
				}
			}
			finally
			{
				c.close();
			}
		}
		finally
		{
			bd.close();
		}

		if (list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}
}
