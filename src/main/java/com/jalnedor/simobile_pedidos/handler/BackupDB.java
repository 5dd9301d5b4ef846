/*
 * Stores and reads sales backups in the backup_ventas table of the database opened through
 * SiMobileOpenHelper. Each method opens its own connection, runs one insert, query or delete, and
 * closes that connection at the end. No connection is held between calls, so the methods can be
 * called in any order.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.Backup;

import java.util.ArrayList;
import java.util.List;

public class BackupDB {

    /**
     * Static, so every instance shares it; each method reassigns it to a new connection before
     * use.
     */
    private static SQLiteDatabase bd;

    Context context;

    public BackupDB(Context context){this.context=context;}

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insert(Backup backup){
        ContentValues values=new ContentValues();
        values.put("codigo_vendedor",backup.getVendedor());
        values.put("fecha_venta",backup.getFecha_venta());
        values.put("backup",backup.getBackup());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.insert("backup_ventas",null,values);
        bd.close();
        return result;
    }

    /**
     * Collects every row whose id matches but returns only the first, or null when none matches.
     */
    public Backup get(int id){
        Log.e("BackupDB.get", "traer ventas con id: "+id);
        List<Backup> lista = new ArrayList<Backup>();
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        String[] columns = { "id", "codigo_vendedor", "fecha_venta", "backup" };

        Cursor cursor = bd.query("backup_ventas",columns,"id=?", new String[]{String.valueOf(id)},null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            lista.add(new Backup(cursor.getInt(0),cursor.getString(1), cursor.getString(2),cursor.getString(3)));
            cursor.moveToNext();
        }
        cursor.close();
        bd.close(); //termino la lectura y cierro la conexion
        if(lista.size()>0){return lista.get(0);}
        return null;
    }

    //lista de ventas.
    public List<Backup> list(){
        List<Backup> lista = new ArrayList<Backup>();
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        String[] columns = { "id", "codigo_vendedor", "fecha_venta", "backup" };

        Cursor cursor = bd.query("backup_ventas",columns,null,null,null,null,null);
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            lista.add(new Backup(cursor.getInt(0),cursor.getString(1), cursor.getString(2),cursor.getString(3)));
            cursor.moveToNext();
        }
        cursor.close();
        bd.close(); //termino la lectura y cierro la conexion
        return lista;
    }

    /**
     * Deletes every row and returns the number of rows removed.
     */
    public long deleteAll(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.delete("backup_ventas", null,null);
        bd.close();
        return result;
    }
}
