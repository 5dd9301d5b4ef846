/*
 * Keeps the visit route: one row per customer visit in the rutas table, holding order, day, visit
 * state, sent flag, delivery term and a unique identifier. list joins each route with its customer
 * and delivery term and attaches a status icon for display. get, update and the single-column
 * update methods each act on one row found by id. insert builds rows from a Ruta or from a JSON
 * array, and deleteAll empties the route and nine other tables, then seeds a default delivery
 * term. Every call opens its own connection through SiMobileOpenHelper and closes it.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.jalnedor.simobile_pedidos.R;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.RutasClientesJSon;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Ruta;

import java.util.ArrayList;
import java.util.List;

public class RutasDB {
	
	Context context;
	private static SQLiteDatabase bd;
	
	
	public RutasDB(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Builds the display entries for the route screen, one per distinct joined row.
	 */
	public List<Ruta> list() 
	{
		List<Ruta> list = new ArrayList<Ruta>();
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();
		 
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();  
		// The inner join drops routes whose customer row is missing. The left join keeps routes
		// with no matching delivery term and leaves that term's name column null.
		queryBuilder.setTables(String.format("rutas r INNER JOIN clientes c ON (r.id_cliente = c.id) LEFT JOIN %1$s pe ON (pe.%2$s = r.%2$s)",
									PlazoEntrega.TABLE_NAME,
									PlazoEntrega.COLUMN_NAME_ID));
		
		String[] campos = new String[] {
				"r.orden",
				"c.dir",
				"c.num_dir",
				"r.id",
				"c.id",
				"r.id_estado_visita",
				"r.observaciones",
				"r.dia",
				"r.enviado",
				"c.nombre",
				String.format("r.%1$s", PlazoEntrega.COLUMN_NAME_ID),
				String.format("pe.%1$s", PlazoEntrega.COLUMN_NAME_NOMBRE),
				String.format("r.%1$s", Ruta.COLUMN_NAME_UUID)
		};

		// DISTINCT removes any identical result rows that the joins produce.
		queryBuilder.setDistinct(true);
				
		//setea al final los campos y la condicion del where y llamo al select
		Cursor c = queryBuilder.query(bd, campos, null, null, null, null, "r.orden, r.id_estado_visita");
				
		c.moveToFirst();
		while (c.isAfterLast() == false)
		// Los indices corresponden al orden de "campos"
		{
			Ruta ruta = new Ruta(
					null,
					c.getInt(0),
					c.getString(1) + " " + c.getString(2),
					c.getInt(3),
					c.getInt(4),
					c.getInt(5),
					c.getString(6),
					c.getInt(7),
					c.getInt(8),
					c.getInt(10),
					c.getString(c.getColumnIndex(Ruta.COLUMN_NAME_UUID)));
						
			ruta.setNombreCliente(c.getString(9));
						
			// The icon follows the visit state: Pendiente, AVisitar and VisitaNormal each have
			// their own drawable, and any other state gets the yellow info drawable.
			if (ruta.getIdEstadoVisita() == Ruta.Pendiente)
			{
				ruta.setFoto(context.getResources().getDrawable(R.drawable.pendiente));
			}
			else if (ruta.getIdEstadoVisita() == Ruta.AVisitar)
			{
				ruta.setFoto(context.getResources().getDrawable(R.drawable.info));
			}
			else if (ruta.getIdEstadoVisita() == Ruta.VisitaNormal)
			{
				ruta.setFoto(context.getResources().getDrawable(R.drawable.visitado));
			}
			else
			{
				ruta.setFoto(context.getResources().getDrawable(R.drawable.info_amarillo));
			}				
						
			// This check runs after the state icon is set, so a sent route always shows the sent
			// icon, whatever its state.
			if (ruta.getEnviado() == 1)
			{
				ruta.setFoto(context.getResources().getDrawable(R.drawable.enviado));
			}				
			list.add(ruta);				
			c.moveToNext();
		}
		Log.e("lista de rutas: ", "traidos: "+list.size());
		c.close();
		bd.close();
		return list;
	}

	/**
	 * Writes only order, customer, day and state, and always starts enviado at 0; the id column is
	 * not written. Returns the row id or -1.
	 */
	public long insert(Ruta ruta) 
	{
		long salida=-1;
		ContentValues values = new ContentValues();
		values.put("orden", ruta.getOrden());
		values.put("id_cliente", ruta.getId_cliente());			
		values.put("dia", ruta.getDia());
		values.put("id_estado_visita", ruta.getIdEstadoVisita());
		values.put("enviado", 0);
				
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);
		bd=admin.getWritableDatabase();  
		salida = bd.insert("rutas", null, values);
		bd.close();  
		return salida;
	}
	
	/**
	 * With no where clause, every row of temp_variables gets the code. If that table has no rows,
	 * nothing is stored, because this is an update and not an insert.
	 */
	public void insert_vendedor(String cod_vendedor) 
	{
		ContentValues values = new ContentValues();
		values.put("codigo_vendedor", cod_vendedor);
		
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();  
		bd.update("temp_variables", values, null, null);
		bd.close();  
	}
	
	/**
	 * Turns each JSON element into a Ruta from its order, customer code and day, then inserts it.
	 * The total counts elements, not successful inserts.
	 */
	public long insert(RutasClientesJSon[] clientes) 
	{
		long total_registros=0;
		
		for (RutasClientesJSon objeto: clientes) 
		{ 
			insert(new Ruta(objeto.Orden.intValue(), objeto.CodigoCliente.intValue(), objeto.Dia.intValue())); 
			total_registros=total_registros+1;
		}
		return total_registros;
	}
	
	/**
	 * Rewrites one row found by id. Day and delivery term are not written here; the term changes
	 * through updatePlazoEntrega. Returns the number of rows changed.
	 */
	public long update(Ruta ruta) 
	{
		long salida=-1;
		ContentValues values = new ContentValues();
				
		values.put("orden", ruta.getOrden());
		values.put("id_cliente", ruta.getId_cliente());
		values.put("observaciones", ruta.getObservaciones());
		values.put("id_estado_visita", ruta.getIdEstadoVisita());
		values.put("fecha_visita", ruta.getFechaVisita());
		values.put("enviado", ruta.getEnviado());
		values.put(Ruta.COLUMN_NAME_UUID, ruta.getIdentificadorUnico());

		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();

		String whereClause = "id = ?";
		salida = bd.update("rutas", values, whereClause, new String[]{String.valueOf(ruta.getId())});
		bd.close();  
		return salida;
	}
	
	/**
	 * Sets only the delivery-term column of one route and leaves the rest of the row as it is.
	 */
	public void updatePlazoEntrega(int rutaId, int plazoEntregaID)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(PlazoEntrega.COLUMN_NAME_ID, plazoEntregaID);

		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			String whereClause = "id = ?";
			bd.update("rutas", contentValues, whereClause, new String[]{String.valueOf(rutaId)});
		}
		finally
		{
			bd.close();
		}
	}

	/**
	 * Sets only the unique-identifier column of one route.
	 */
	public void updateIdentificadorUnico(int rutaId, String identificadorUnico)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put(Ruta.COLUMN_NAME_UUID, identificadorUnico);

		SiMobileOpenHelper admin = new SiMobileOpenHelper(this.context);
		bd = admin.getWritableDatabase();
		try
		{
			String whereClause = "id = ?";
			bd.update("rutas", contentValues, whereClause, new String[]{String.valueOf(rutaId)});
		}
		finally
		{
			bd.close();
		}
	}

	/**
	 * Deletes the route with this id and returns the number of rows removed, which is 0 if there
	 * is none.
	 */
	public long delete(long id)
	{
		long salida;
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();
		salida= bd.delete("rutas", "id = ?", new String[]{String.valueOf(id)});
		bd.close();
		return salida;
	}
		
	/**
	 * Clears ten tables through one connection and adds up the deleted rows. The default term
	 * inserted afterwards is not part of the returned count.
	 */
	public int deleteAll()
	{
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();
		
		int salida=0;
		
		salida += bd.delete("rutas", null, null);
		salida += bd.delete("productos", null, null);
		salida += bd.delete("clientes", null, null);
		salida += bd.delete("historico", null, null);
		salida += bd.delete("pedidos", null, null);
		salida += bd.delete("ctacteclte", null, null);
		salida += bd.delete("emails", null, null);
		salida += bd.delete("familias", null, null);
		salida += bd.delete("plazo_entrega", null, null);
		salida += bd.delete(ListaDePrecios.TABLE_NAME, null, null);

		// Por defecto siempre tiene que haber un plazo por días
		bd.execSQL(String.format("INSERT INTO %1s (%2s, %3s, %4s) VALUES (%5s, '%6s', %7s)",
				PlazoEntrega.TABLE_NAME,
				PlazoEntrega.COLUMN_NAME_ID,
				PlazoEntrega.COLUMN_NAME_NOMBRE,
				PlazoEntrega.COLUMN_NAME_DIAS,
				1,
				"Normal",
				1));

		bd.close();
		
		return salida;		
	}


	/**
	 * Reads one route by id from rutas alone, with no customer join, so the address argument is
	 * null. Returns the first match, or null when none matches.
	 */
	public Ruta get(String id)
	{
		List<Ruta> list = new ArrayList<Ruta>();
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();  
		
		String[] campos = new String[] {
				"orden",
				"id",
				"id_cliente",
				"id_estado_visita",
				"observaciones",
				"dia",
				"fecha_visita",
				"enviado",
				PlazoEntrega.COLUMN_NAME_ID,
				Ruta.COLUMN_NAME_UUID};
		String whereClause = "id=?";
		Cursor c=bd.query("rutas", campos, whereClause, new String[]{id}, null, null, null);
		
		c.moveToFirst();
		while(c.isAfterLast() == false){
			int i=0;
			Ruta ruta = new Ruta(
					null,
					c.getInt(i++),
					null,
					c.getInt(i++),
					c.getInt(i++),
					c.getInt(i++),
					c.getString(i++),
					c.getInt(i++),
					c.getInt(++i),
					c.getInt(++i),
					c.getString(c.getColumnIndex(Ruta.COLUMN_NAME_UUID))
			);
			// The visit date is taken from index 6, which is fecha_visita in campos.
			ruta.setFechaVisita(c.getString(6));
			list.add(ruta);
			c.moveToNext();
		}

		c.close();
		bd.close();

		if (list.size() > 0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Counts routes whose state is neither AVisitar nor Pendiente. For example, 5 routes with 2
	 * pending and 1 still to visit give 2.
	 */
	public int visitados()
	{
		int salida=0;
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();  
		
		Cursor c=bd.rawQuery("select count(*) from rutas where id_estado_visita !=? AND id_estado_visita !=?", new String[]{String.valueOf(Ruta.AVisitar), String.valueOf(Ruta.Pendiente)});
		c.moveToFirst();
		salida=c.getInt(0);
		
		bd.close();
		c.close();
		return salida;
	}
}
