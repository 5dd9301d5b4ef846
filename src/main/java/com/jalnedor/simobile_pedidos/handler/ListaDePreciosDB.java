/*
 * Holds price lists in the ListaDePrecios table, one row per product code and list, with the list
 * name, sale price and update date. Rows come in one at a time or from an array of
 * ProductosPreciosJSon. They are read back through list, where an empty product code and a list id
 * of -1 mean no filter on that column. Each method opens its own connection through
 * SiMobileOpenHelper and closes it in a finally block.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.model.JSonEntidades.ProductosPreciosJSon;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ListaDePreciosDB {

    /**
     * Static, so every instance shares it; each method assigns a fresh connection before use.
     */
    private static SQLiteDatabase bd;

    Context context;

    public ListaDePreciosDB(Context context){this.context=context;}

    public long insert(ListaDePrecios listaPrecios){
        ContentValues values=new ContentValues();
        values.put(ListaDePrecios.COLUMN_NAME_CODIGO_PRODUCTO,listaPrecios.getCodigoProducto());
        values.put(ListaDePrecios.COLUMN_NAME_ID_LISTA_PRECIOS, listaPrecios.getIdListaPrecios());
        values.put(ListaDePrecios.COLUMN_NAME_NOMBRE_LISTA_PRECIOS, listaPrecios.getNombreListaPrecios());
        values.put(ListaDePrecios.COLUMN_NAME_PRECIO_VENTA, listaPrecios.getPrecioVenta());
        // The date is stored as text through Util.CalendarToString; list reads it back as a
        // string.
        values.put(ListaDePrecios.COLUMN_NAME_FECHA_ACTUALIZACION, Util.CalendarToString(listaPrecios.getFechaActualizacion()));

        bd = new SiMobileOpenHelper(context).getWritableDatabase();

        try {
            return bd.insert(ListaDePrecios.TABLE_NAME, null, values);
        } finally {
            bd.close();
        }
    }

    // Inserta en la BD interna los precios de un array de ProductosPreciosJSon
    public long insert(ProductosPreciosJSon[] productosPreciosList) {
        long contador = 0;
        for (ProductosPreciosJSon productosPrecios: productosPreciosList) {
            // PrecioVenta is unboxed with doubleValue, so it must not be null.
            ListaDePrecios listaPrecios = new ListaDePrecios(productosPrecios.IdProducto,
                                                             productosPrecios.IdListaPrecios,
                                                             productosPrecios.NombreListaPrecios,
                                                             productosPrecios.PrecioVenta.doubleValue(),
                                                             productosPrecios.FechaActualizacion);
            insert(listaPrecios);
            // Counts every element processed, including ones whose insert returned -1.
            contador++;
        }
        return contador;
    }

    public long deleteAll(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        try {
            return bd.delete(ListaDePrecios.TABLE_NAME, null, null);
        } finally {
            bd.close();
        }
    }

    //lista de precios.
    public List<ListaDePrecios> list(){
        // "" and -1 are the no-filter values, which lead to the empty where clause and so to every
        // row.
        return list("", -1);
    }

    //lista de precios, filtrada por producto y/o lista de precios.
    public List<ListaDePrecios> list(String codigoProducto, int idListaPrecios){
        // The database is opened before the try, so the outer finally closes it whatever happens
        // while querying.
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(ListaDePrecios.TABLE_NAME);
            // The list id is formatted into the SQL text and the product code goes as a ?
            // parameter. The four cases are: only id, giving "<list column> = 3"; only code,
            // giving "<code column> = ?"; both, giving "<code column> = ? AND <list column> = 3";
            // neither, giving an empty where, so every row.
            String query = queryBuilder.buildQuery(new String[]{ListaDePrecios.COLUMN_NAME_CODIGO_PRODUCTO,
                            ListaDePrecios.COLUMN_NAME_ID_LISTA_PRECIOS, ListaDePrecios.COLUMN_NAME_NOMBRE_LISTA_PRECIOS,
                            ListaDePrecios.COLUMN_NAME_PRECIO_VENTA, ListaDePrecios.COLUMN_NAME_FECHA_ACTUALIZACION},
                    codigoProducto.equals("") & idListaPrecios > -1 ? String.format("%s = %s", ListaDePrecios.COLUMN_NAME_ID_LISTA_PRECIOS, idListaPrecios)
                            : (!codigoProducto.equals("") & idListaPrecios == -1 ? String.format("%s = ?", ListaDePrecios.COLUMN_NAME_CODIGO_PRODUCTO)
                            :(!codigoProducto.equals("") & idListaPrecios > -1 ? String.format("%s = ? AND %s = %s", ListaDePrecios.COLUMN_NAME_CODIGO_PRODUCTO, ListaDePrecios.COLUMN_NAME_ID_LISTA_PRECIOS, idListaPrecios)
                            : "")),
                    null,
                    null,
                    null,
                    null);
            // El codigo de producto va como parametro solo cuando la condicion lo incluye
            String[] selectionArgs = !codigoProducto.equals("") & (idListaPrecios == -1 | idListaPrecios > -1)
                    ? new String[]{codigoProducto} : null;
            // For example, list("A1", 3) runs "<code column> = ? AND <list column> = 3" with A1
            // bound to the ?, while list("", 3) runs with null arguments because the id is already
            // in the text.
            Cursor cursor = bd.rawQuery(query, selectionArgs);
            try {
                List<ListaDePrecios> lista = new ArrayList<ListaDePrecios>();
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes follow the projection order: code, list id, list name, price, update
                    // date.
                    ListaDePrecios listaPrecios = new ListaDePrecios(cursor.getString(0), cursor.getInt(1),
                            cursor.getString(2), cursor.getDouble(3), cursor.getString(4));
                    lista.add(listaPrecios);
                    cursor.moveToNext();
                }
                // The list is complete before the inner finally closes the cursor and the outer
                // one closes the database.
                return lista;
            } finally {

                cursor.close();
            }

        } finally {
            bd.close();
        }
    }
}
