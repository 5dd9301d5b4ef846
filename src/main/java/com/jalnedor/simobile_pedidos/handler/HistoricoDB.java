/*
 * Stores per-customer product history rows with four quantities each. It reads them back joined to
 * the productos table, so each listed row also carries the product's short description. Each
 * method opens a connection through SiMobileOpenHelper, does one operation and closes the
 * connection at the end.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.model.Historico;

import java.util.ArrayList;
import java.util.List;

public class HistoricoDB {

    /**
     * Static, so every instance shares it; each method assigns a fresh connection before use.
     */
    private static SQLiteDatabase bd;

    Context context;

    public HistoricoDB(Context context){this.context=context;}

    //lista de historico
    public List<Historico> list(int idcliente){
        List<Historico> lista = new ArrayList<Historico>();
        bd = new SiMobileOpenHelper(context).getReadableDatabase(); //bd en lectura
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Inner join on h.codigo_producto = p.codigo: a history row whose product code has no
        // match in productos is left out of the list.
        queryBuilder.setTables("historico h inner JOIN productos p ON (h.codigo_producto = p.codigo)");
        String[] columns = {"h.id","h.id_cliente","h.codigo_producto","h.cantidad1","h.cantidad2","h.cantidad3","h.cantidad4","p.desc_corta"
        };
        Cursor cursor = queryBuilder.query(bd, columns, "id_cliente =?", new String[]{String.valueOf(idcliente)}, null, null, null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Indexes follow the columns array; index 7 is the product's desc_corta taken from the
            // join.
            lista.add(new Historico(cursor.getInt(0),cursor.getInt(1),cursor.getString(2)
                    ,cursor.getInt(3),cursor.getInt(4),cursor.getInt(5)
                    ,cursor.getInt(6),cursor.getString(7)));
            cursor.moveToNext();
        }
        cursor.close();
        bd.close(); //termino la lectura y cierro la conexion
        return lista;
    }

    public long insert(Historico historico){
        ContentValues values=new ContentValues();
        values.put("id_cliente",historico.getIdCliente());
        values.put("codigo_producto", historico.getCodigoProducto());
        values.put("cantidad1",historico.getCantidad1());
        values.put("cantidad2",historico.getCantidad2());
        values.put("cantidad3", historico.getCantidad3());
        values.put("cantidad4",historico.getCantidad4());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        // No id is supplied; returns the new row id, or -1 on failure.
        long result = bd.insert("historico",null,values);
        bd.close();
        return result;
    }

    /**
     * Returns the short description of the product with that code, or an empty string when no
     * product matches.
     */
    public String productobycodigo(int codigo){
        String product="";
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        String sql="select desc_corta from productos where codigo = ? ";

        Cursor cursor = bd.rawQuery(sql,new String[]{String.valueOf(codigo)});
        if(cursor.moveToFirst()) {
            product = cursor.getString(0);
        }
        cursor.close();
        bd.close(); //cierro la base de datos
        return product;
    }

    public long deleteAll(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.delete("historico",null,null);
        bd.close();
        return result;
    }
}
