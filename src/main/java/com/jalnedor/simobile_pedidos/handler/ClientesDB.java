/*
 * Keeps the local copy of customers in the clientes table and email addresses in the emails table.
 * Customers arrive either one at a time or as an array of ClientesJSon, which is mapped field by
 * field into Cliente objects and inserted one by one. They are read back by id. Every method opens
 * its own connection through SiMobileOpenHelper and closes it at the end, so no call depends on
 * another having run first.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.Cliente;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.ClientesJSon;

import java.util.ArrayList;
import java.util.List;

/**
 * Base de datos: Clientes
 */
public class ClientesDB {
    /**
     * Static, so every instance shares it; each method replaces it with a fresh connection.
     */
    private static SQLiteDatabase bd;

    Context context;

    public ClientesDB(Context context){this.context=context;}

    /**
     * Writes the customer's id explicitly into the id column instead of leaving it to the
     * database; returns the row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Cliente client){
        ContentValues values=new ContentValues();
        values.put("id",client.getId());
        values.put("cuit",client.getCuit());
        values.put("dir",client.getDir());
        values.put("iva",client.getIva());
        values.put("iva_desc",client.getIvaDesc());
        values.put("nombre", client.getNombre());
        values.put("num_dir",client.getNumDir());
        values.put("observaciones",client.getObservaciones());
        values.put("email", client.getEmail());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.insert("clientes",null,values);
        bd.close();
        return result;
    }

    // Inserta en la BD interna los clientes de un array de ClientesJSon
    public long insert(ClientesJSon[] clientes) {
        long contador = 0;
        for (ClientesJSon clientesJSon : clientes) {
            // Arguments follow the order read back in get(): id, dir, num_dir (left empty here),
            // observaciones, nombre, iva, iva_desc, cuit, email. CodigoCliente and
            // IdCategoriaFiscal are turned into text with toString, so they must not be null.
            Cliente cliente = new Cliente(clientesJSon.CodigoCliente.toString(),
                                            clientesJSon.Direccion,
                                            "",
                                            clientesJSon.Observacion,
                                            clientesJSon.NombreCliente,
                                            clientesJSon.IdCategoriaFiscal.toString(),
                                            clientesJSon.NombreCategoriaFiscal,
                                            clientesJSon.Cuit,
                                            clientesJSon.CorreoElectronico);
            insert(cliente);
            // Counts elements processed, not rows written: an insert that returns -1 still adds
            // one, so an array of 3 returns 3.
            contador++;
        }
        return contador;
    }

    public long delete(long id){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        // Returns the number of rows deleted, which is 0 when no customer has that id.
        long result = bd.delete("clientes","id = ?",new String[]{String.valueOf(id)}); //delete where id = ?
        bd.close();
        return result;
    }

    public long deleteAll(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.delete("clientes",null,null);
        bd.close();
        return result;
    }

    public Cliente get(int id){
        Log.e("ClientesDB.get", "traer cliente con id: "+id);
        List<Cliente> lista = new ArrayList<Cliente>();
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        String[] columns = { "id", "dir", "num_dir"
                ,"observaciones"
                ,"nombre","iva","iva_desc"
                ,"cuit", "email"};
        // Columns are listed in the same order as the Cliente constructor parameters used below,
        // so indexes 0 to 8 map one to one.
        Cursor cursor = bd.query("clientes",columns,"id=?", new String[]{String.valueOf(id)},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            lista.add(new Cliente(cursor.getString(0),cursor.getString(1), cursor.getString(2)
                    ,cursor.getString(3),cursor.getString(4),cursor.getString(5),cursor.getString(6)
                    ,cursor.getString(7), cursor.getString(8)));
            cursor.moveToNext();
        }
        cursor.close();
        bd.close(); //termino la lectura y cierro la conexion
        // Only the first match is returned; null means no customer has that id.
        if(lista.size()>0){
            return lista.get(0);
        }
        return null;
    }
    
    public long insert(Email email){
        ContentValues values=new ContentValues();
        values.put("codigo",email.getCodigo());
        values.put("desc",email.getDesc());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.insert("emails",null,values);
        bd.close();
        return result;
    }

    /**
     * Borra la tabla Email.
     */
    public void deleteEmails(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        bd.delete("emails", null, null);
        bd.close();
    }

    // Devuelve la lista de emails de la BD interna
    public List<String> listemail() {
        List<String> lista = new ArrayList<String>();
        String nombre;

        bd = new SiMobileOpenHelper(context).getReadableDatabase(); //bd en lectura
        // The positional specifiers put the column (argument 2) before the table (argument 1),
        // giving SELECT <column> FROM <table>.
        String sql = String.format("SELECT %2$s FROM %1$s", Email.TABLE_NAME, Email.COLUMN_NAME_NOMBRE);

        Cursor cursor = bd.rawQuery(sql,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            // Each value is trimmed and blank ones are dropped, so "  " adds nothing; trim is
            // called directly, so stored values must not be null.
            nombre = cursor.getString(0).trim();
            if(!TextUtils.isEmpty(nombre)) {
                lista.add(nombre);
            }

            cursor.moveToNext();
        }
        cursor.close();
        bd.close(); //cierro la base de datos
        return lista;
    }
}
