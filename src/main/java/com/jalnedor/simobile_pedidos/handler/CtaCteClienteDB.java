/*
 * Manages customer current-account entries, each row holding idCliente, comprobante, fecha,
 * importe and saldo. Entries are listed for all customers or for one, inserted, updated and
 * deleted by id, and a customer's balance is summed in SQL. Every method opens a connection
 * through SiMobileOpenHelper and closes it in a finally block, so the connection is released even
 * when a query throws. Cursors are closed the same way.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.model.CtaCteCliente;
import com.jalnedor.simobile_pedidos.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CtaCteClienteDB {
    /**
     * Static, so every instance shares it; each method assigns a fresh connection before use.
     */
    private static SQLiteDatabase bd;

    /**
     * "%1s" is a width of 1, not a positional index, so it just inserts the id column name, giving
     * "<id column> = ?"; update and delete share this clause.
     */
    private static String idSelection = String.format("%1s = ?", CtaCteCliente.COLUMN_NAME_ID);

    Context context;

    public CtaCteClienteDB(Context context){this.context=context;}

    public List<CtaCteCliente> list(){
        return list(null);
    }

    //lista de Cuentas Corrientes.
    public List<CtaCteCliente> list(Integer idCliente){
        List<CtaCteCliente> lista = new ArrayList<CtaCteCliente>();
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(CtaCteCliente.TABLE_NAME);
            // Without a client (list()) there is no filter, so every account is listed.
            Cursor cursor = queryBuilder.query(bd, new String[]{CtaCteCliente.COLUMN_NAME_ID, CtaCteCliente.COLUMN_NAME_ID_CLIENTE,
                            CtaCteCliente.COLUMN_NAME_COMPROBANTE, CtaCteCliente.COLUMN_NAME_FECHA,CtaCteCliente.COLUMN_NAME_IMPORTE,
                            CtaCteCliente.COLUMN_NAME_SALDO},
                    idCliente == null ? null : String.format("%1s = ?", CtaCteCliente.COLUMN_NAME_ID_CLIENTE),
                    idCliente == null ? null : new String[]{String.valueOf(idCliente)},
                    null,
                    null,
                    null);
            // The inner finally closes the cursor before the outer one closes the database.
            try {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index order follows the projection: id, client id, comprobante, fecha,
                    // importe, saldo; the date is read back as the text stored by insert.
                    lista.add(new CtaCteCliente(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getDouble(4),cursor.getDouble(5)));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
            }
        } finally {
            bd.close();
        }
        return lista;
    }

    /**
     * No id value is supplied, and the date is stored as the text from Util.CalendarToString;
     * returns the new row id, or -1 on failure.
     */
    public long insert(CtaCteCliente ctaCteCliente){
        ContentValues values=new ContentValues();
        values.put(CtaCteCliente.COLUMN_NAME_ID_CLIENTE,ctaCteCliente.getIdCliente());
        values.put(CtaCteCliente.COLUMN_NAME_COMPROBANTE, ctaCteCliente.getComprobante());
        values.put(CtaCteCliente.COLUMN_NAME_FECHA, Util.CalendarToString(ctaCteCliente.getFecha()));
        values.put(CtaCteCliente.COLUMN_NAME_IMPORTE, ctaCteCliente.getImporte());
        values.put(CtaCteCliente.COLUMN_NAME_SALDO, ctaCteCliente.getSaldo());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        try {
            return bd.insert(CtaCteCliente.TABLE_NAME, null, values);
        } finally {
            bd.close();
        }
    }

    /**
     * Overwrites every column except the id for the row whose id equals getId(); returns how many
     * rows changed, which is 0 when that id is absent.
     */
    public long update(CtaCteCliente ctaCteCliente) {
        ContentValues values=new ContentValues();

        values.put(CtaCteCliente.COLUMN_NAME_ID_CLIENTE,ctaCteCliente.getIdCliente());
        values.put(CtaCteCliente.COLUMN_NAME_COMPROBANTE, ctaCteCliente.getComprobante());
        values.put(CtaCteCliente.COLUMN_NAME_FECHA, Util.CalendarToString(ctaCteCliente.getFecha()));
        values.put(CtaCteCliente.COLUMN_NAME_IMPORTE, ctaCteCliente.getImporte());
        values.put(CtaCteCliente.COLUMN_NAME_SALDO, ctaCteCliente.getSaldo());

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        try {
            return bd.update(CtaCteCliente.TABLE_NAME, //tabla a actualizar
                    values, //Objeto con nuevos valores
                    idSelection, //WHERE de identificacion
                    new String[]{ String.valueOf(ctaCteCliente.getId()) }); //posicion de los '?' de "idSelection"
        } finally {
            bd.close();
        }
    }

    public long delete(int id){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        try {
            // The id is turned into the single text argument for the ? in idSelection.
            return bd.delete(CtaCteCliente.TABLE_NAME, idSelection, new String[]{"" + id});
        } finally {
            bd.close();
        }
    }

    public long deleteAll(){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        try {
            return bd.delete(CtaCteCliente.TABLE_NAME, null, null);
        } finally {
            bd.close();
        }
    }


    //Obtiene el Saldo del cliente
    public Double getSaldoCliente(int idCliente){
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        // Starts as null so the finally block can tell whether rawQuery produced a cursor to
        // close.
        Cursor cursor = null;
        Double saldo = 0.0;
        try {
            // Positional specifiers order the format as table (1), saldo column (2) and client
            // column (3); for example, a client with entries whose saldo is 150.0 and -40.0 gets
            // 110.0.
            String sql = String.format("SELECT SUM(%2$s) FROM %1$s WHERE %3$s = ?",
                    CtaCteCliente.TABLE_NAME, CtaCteCliente.COLUMN_NAME_SALDO, CtaCteCliente.COLUMN_NAME_ID_CLIENTE);

            cursor = bd.rawQuery(sql, new String[]{String.valueOf(idCliente)});
            cursor.moveToFirst();
            saldo = cursor.getDouble(0);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            bd.close();
        }

        return saldo;
    }
}
