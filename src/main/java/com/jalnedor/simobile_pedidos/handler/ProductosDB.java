/*
 * Stores the product catalogue and the product families in the local SQLite database. Products
 * arrive either as single Producto objects or as arrays parsed from JSON, which are converted and
 * inserted one at a time. cargaUno turns a cursor row into a Producto by column name when reading,
 * and cargaValoresDeEntidad does the reverse mapping for writes. Each method opens a new
 * connection through SiMobileOpenHelper and closes it before returning, reusing the static bd
 * field as the handle. The family methods work on the familias table and put a catch-all entry
 * first when listing.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosJSon;
import com.jalnedor.simobile_pedidos.model.Producto;

import java.util.ArrayList;
import java.util.List;

public class ProductosDB {
	
	Context context;
	/**
	 * One handle shared by all instances; each method reassigns it and closes it.
	 */
	private static SQLiteDatabase bd;
	
	public ProductosDB(Context context)
	{
		this.context=context;
	}
	
	/**
	 * Selects every column through a null projection and relies on cargaUno to pick the needed
	 * ones by name, so any extra columns in the table are ignored. An empty table gives an empty
	 * list.
	 */
	public List<Producto> list() 
	{
		List<Producto> list = new ArrayList<Producto>();
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();
		 
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();  
		queryBuilder.setTables(Producto.TABLE_NAME);
		
		//setea al final los campos y la condicion del where y llamo al select
		Cursor c = queryBuilder.query(bd, null, null, null, null, null, null);
		c.moveToFirst();
		while (c.isAfterLast() == false) 
		{
			list.add(cargaUno(c));
			c.moveToNext();
		}
		c.close();
		bd.close();
		return list;
	}
	
	// Carga un producto desde la fila actual del cursor, buscando las columnas por nombre
	private Producto cargaUno(Cursor c)
	{
		// The three flag columns are stored as integers: any nonzero value reads as true and 0
		// reads as false.
		return new Producto (
				c.getString(c.getColumnIndex(Producto.COLUMN_NAME_ID)),
				c.getString(c.getColumnIndex(Producto.COLUMN_NAME_ID_RUBRO)),
				c.getString(c.getColumnIndex(Producto.COLUMN_NAME_NOMBRE)),
				c.getString(c.getColumnIndex(Producto.COLUMN_NAME_NOMBRE_CORTO)),
				c.getDouble(c.getColumnIndex(Producto.COLUMN_NAME_PRECIO)),
				c.getDouble(c.getColumnIndex(Producto.COLUMN_NAME_PRECIO_SIN_IVA)),
				c.getInt(c.getColumnIndex(Producto.COLUMN_NAME_CAMBIO)) !=0,
				c.getString(c.getColumnIndex(Producto.COLUMN_NAME_PRESENTACION)),
				c.getInt(c.getColumnIndex(Producto.COLUMN_NAME_CAMBIABLE)) !=0,
				c.getInt(c.getColumnIndex(Producto.COLUMN_NAME_BONIFICABLE)) !=0
		);
	}

	// Carga los datos de un producto en ContentValues
	private void cargaValoresDeEntidad(ContentValues values, Producto producto)
	{
		// ContentValues is keyed by column name, so the order of these puts does not matter. The
		// boolean flags written here are the values cargaUno later reads back as nonzero or zero.
		values.put(Producto.COLUMN_NAME_ID, producto.getCodigo());
		values.put(Producto.COLUMN_NAME_ID_RUBRO, producto.getFamiliaId());
		values.put(Producto.COLUMN_NAME_NOMBRE, producto.getDesc());
		values.put(Producto.COLUMN_NAME_NOMBRE_CORTO, producto.getDescCorta());
		values.put(Producto.COLUMN_NAME_PRECIO, producto.getPrecioIva());
		values.put(Producto.COLUMN_NAME_PRECIO_SIN_IVA, producto.getPrecioSiva());
		values.put(Producto.COLUMN_NAME_CAMBIO, producto.isCambio());
		values.put(Producto.COLUMN_NAME_PRESENTACION, producto.getPresentacion());
		values.put(Producto.COLUMN_NAME_CAMBIABLE, producto.esCambiable());
		values.put(Producto.COLUMN_NAME_BONIFICABLE, producto.esBonificable());
	}

	/**
	 * Converts each JSON element to a Producto and inserts it, opening and closing the database
	 * once per element. The total counts elements processed, not successful inserts, because the
	 * row id or -1 returned by each insert is discarded.
	 */
	public long insert(ProductosJSon[] prods) {
		long total_registros=0;
		
		for (ProductosJSon objeto: prods) 
		{ 
			String nombreCorto = objeto.NombreCorto;
			// A short name that is blank after trimming, such as "  ", is replaced by the full
			// product name.
			if(nombreCorto.trim().isEmpty()==true) nombreCorto=objeto.NombreProducto;
			insert(new Producto(objeto.IdProducto, objeto.IdRubro.toString(), objeto.NombreProducto, nombreCorto, objeto.PrecioVenta, objeto.PrecioVenta, objeto.EsCambiable, objeto.Embalaje.toString(), objeto.EsCambiable, objeto.EsBonificable));
			total_registros=total_registros+1;
		}
		return total_registros;
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(Producto prod) 
	{
		long salida=-1;
		ContentValues values = new ContentValues();
		cargaValoresDeEntidad(values, prod);
		
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();  
		
		salida = bd.insert(Producto.TABLE_NAME, null, values);
		bd.close();  
		return salida;
	}
	
	/**
	 * Deletes every product row and returns how many were removed.
	 */
	public long deleteAll()
	{
		long result;
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();
		result = bd.delete(Producto.TABLE_NAME, null, null);
		bd.close();  
		return result;
	}

	/**
	 * Finds a product by its code, passed as a bound query argument, and returns the first
	 * matching row or null when none matches.
	 */
	public Producto get(String codigo) 
	{
		List<Producto> list = new ArrayList<Producto>();
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getReadableDatabase();  

		String[] campos = new String[] {
				Producto.COLUMN_NAME_ID,
				Producto.COLUMN_NAME_ID_RUBRO,
				Producto.COLUMN_NAME_NOMBRE,
				Producto.COLUMN_NAME_NOMBRE_CORTO,
				Producto.COLUMN_NAME_PRECIO,
				Producto.COLUMN_NAME_PRECIO_SIN_IVA,
				Producto.COLUMN_NAME_CAMBIO,
				Producto.COLUMN_NAME_PRESENTACION,
				Producto.COLUMN_NAME_CAMBIABLE,
				Producto.COLUMN_NAME_BONIFICABLE};
		String whereClause = String.format("%s = ?", Producto.COLUMN_NAME_ID);

		Cursor c = bd.query(Producto.TABLE_NAME, campos, whereClause, new String[]{codigo}, null, null, null);

		c.moveToFirst();
		while (c.isAfterLast() == false)
		{
			list.add(cargaUno(c));
			c.moveToNext();
		}
		c.close();
		bd.close();

		if (list.size()>0)
		{
			return list.get(0);
		}
		else
		{
			return null;
		}  
	}
	
	/**
	 * Adds a family row under the literal column names codigo and desc in the familias table;
	 * returns the row id or -1.
	 */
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
		
		String query=String.format("SELECT * FROM %s", Familia.TABLE_NAME);
		Cursor c = bd.rawQuery(query, null);
		list.add(new Familia("0", "Todos"));
				
		c.moveToFirst();
		while (c.isAfterLast() == false) 
		{
			int i=0;
			// SELECT * is read by position, so the first two columns of the table are taken as
			// code and description.
			list.add(new Familia(c.getString(i++), c.getString(i++)));
			c.moveToNext();
		}
		c.close();
		bd.close();
		return list;
	}

	/**
	 * Empties the familias table; the number of deleted rows is not returned.
	 */
	public void deleteFamilias()
	{
		SiMobileOpenHelper admin=new SiMobileOpenHelper(this.context);  
		bd=admin.getWritableDatabase();
		bd.delete("familias", null, null);
		bd.close();  
	}
}
