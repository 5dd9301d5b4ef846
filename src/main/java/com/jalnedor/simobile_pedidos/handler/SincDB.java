/*
 * Exports pending sales to a text file and reads or writes the settings kept in the single
 * temp_variables row. exportar asks PedidosDB for the sales text and seller code, builds a
 * timestamped file name, saves a Backup row, then writes the file in ISO-8859-1 under the external
 * "sinergia" folder. Depending on the export mode it then deletes or marks the exported sales and
 * writes a second copy under "sinergia_backup". The setting getters and setters each open a new
 * SiMobileOpenHelper, run one query or update on temp_variables and close the database before
 * returning.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.Backup;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SincDB {

    Context context;
    /**
     * Static, so it is shared by every instance; each settings method reassigns it and closes it
     * before returning, so no connection stays open between calls.
     */
    private static SQLiteDatabase bd;

    public SincDB(Context context){
        this.context = context;
    }

    public String exportar(TipoExportacion modo) {
        return exportar(modo, 0);
    }

    /**
     * Returns the file name on success, "ERROR: INDIVIDUAL CON ID 0" for an individual export
     * without a route, "ERROR" when writing or post-processing throws, and "ventas error" when
     * storage is not mounted or an IOException escapes.
     */
    public String exportar(TipoExportacion modo, int id_ruta) {

        // The single & evaluates both operands, but with boolean operands the result equals &&; an
        // individual export always needs a non-zero route id.
        boolean cumple_condiciones = (modo == TipoExportacion.INDIVIDUAL) & id_ruta == 0;
        if (cumple_condiciones) return "ERROR: INDIVIDUAL CON ID 0";

        //variables
        PedidosDB pedidosdb = new PedidosDB(context);
        // One Calendar instance is used both for selecting sales and for the file-name timestamp,
        // so both reflect the same moment.
        Calendar c = Calendar.getInstance();
        String ventas = pedidosdb.listventas(modo,id_ruta,c);

        String vendedor = pedidosdb.getVendedor();

        // Locale.US keeps the digits ASCII whatever the device language; in EMAIL mode the name
        // becomes android-har-group-<vendedor>-<fecha>_email.txt.
        String fecha = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US).format(c.getTime());

        String archivo = "android-har-group-" + vendedor + "-" + fecha;

        if(modo.equals(TipoExportacion.BACKUP))
            archivo = archivo + "_backup";

        if(modo.equals(TipoExportacion.EMAIL))
            archivo = archivo + "_email";
        //TODO si es individual es exportado a e_mail o a descargas?
        if(modo.equals(TipoExportacion.INDIVIDUAL))
            archivo = archivo + "_email" + "_1";

        // NORMAL and REENVIO_EMAIL get no suffix; INDIVIDUAL gets "_email_1".
        archivo = archivo+".txt";
        //grabo en backup
        BackupDB bkdb = new BackupDB(context);
        // The Backup row is stored before storage is checked, so it is kept even when the file
        // write fails or storage is not mounted.
        bkdb.insert(new Backup(0,vendedor,fecha,ventas));

        try {
            String estado = Environment.getExternalStorageState();
            Log.e("estado external: ",estado);
            if (Environment.MEDIA_MOUNTED.equals(estado)) {
                // Unlike sinergia_backup, the sinergia folder is not created here; if it is
                // absent, opening the stream throws FileNotFoundException, which the outer catch
                // turns into "ventas error".
                Writer osw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Environment.getExternalStorageDirectory()+"/sinergia/"+archivo),"ISO-8859-1"));
                Log.e("ventas: ",ventas);

                try {
                    osw.write(ventas);
                    osw.flush();
                    // Sales are deleted or marked only after the file is written and flushed
                    // without an exception. A failure skips this and returns "ERROR".
                    if (modo.equals(TipoExportacion.NORMAL)){
                        pedidosdb.deleteVentas(0);
                    }else if(modo.equals(TipoExportacion.INDIVIDUAL)){
                        pedidosdb.deleteVentas(id_ruta);
                    }else if (modo.equals(TipoExportacion.EMAIL) | modo.equals(TipoExportacion.REENVIO_EMAIL) ){
                        //TODO el archivo de email se puede borrar si se marcan como enviadas las ventas?
                        pedidosdb.marcarVentasEmail();
                        File datasd = new File(Environment.getExternalStorageDirectory() + "/sinergia_backup");
                        if (!datasd.isDirectory()) {
                            datasd.mkdir();
                        }
                        Writer ow = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Environment.getExternalStorageDirectory()+"/sinergia_backup/"+archivo),"ISO-8859-1"));
                        try {
                            ow.write(ventas);
                        } finally {
                            ow.close();
                        }
                    }

                    // A separate check: BACKUP mode only writes the extra copy and leaves the
                    // sales neither deleted nor marked.
                    if(modo.equals(TipoExportacion.BACKUP)){
                        File datasd = new File(Environment.getExternalStorageDirectory() + "/sinergia_backup");
                        if (!datasd.isDirectory()) {
                            datasd.mkdir();
                        }
                        Writer ow = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Environment.getExternalStorageDirectory()+"/sinergia_backup/"+archivo),"ISO-8859-1"));
                        try {
                            ow.write(ventas);
                        } finally {
                            ow.close();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return "ERROR";
                } finally {
                    // If this close throws, its IOException replaces the pending return value and
                    // reaches the outer catch, giving "ventas error".
                    osw.close();
                }

                return archivo;
            }
        } catch (IOException e) {
            Log.e("error ventas", e.toString());
        }

        return "ventas error";
    }

    /**
     * Despite the name, this updates every temp_variables row instead of inserting one; it returns
     * the number of rows changed, 1 after onCreate's seed and 0 if the table is empty.
     */
    public long insertDirectorio(String directorio){
        ContentValues cvarray = new ContentValues();
        cvarray.put("directorio_sincro",directorio);
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getWritableDatabase();
        long r = 0;
        r = bd.update("temp_variables", cvarray, null, null);
        bd.close();
        return r;
    }

    /**
     * The loop body runs at most once because of the break, so this reads only the first row and
     * returns "" when the table has no rows.
     */
    public String getDirectorio(){
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getReadableDatabase();
        Cursor cursor = bd.query("temp_variables",
                new String[]{"directorio_sincro"},
                null,null,null,null,null
        );
        cursor.moveToFirst();
        String directorio = "";
        while (!cursor.isAfterLast()){
            directorio = cursor.getString(0);

            break;
        }
        cursor.close();
        bd.close();
        return directorio;
    }

    /**
     * Same pattern as insertDirectorio: overwrites email1 in every row and returns the count of
     * rows updated.
     */
    public long insertEmail1(String email){
        ContentValues cvarray = new ContentValues();
        cvarray.put("email1",email);
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getWritableDatabase();
        long r = 0;
        r = bd.update("temp_variables", cvarray, null, null);
        bd.close();
        return r;
    }

    /**
     * email1 is not seeded by onCreate, so its value stays NULL until insertEmail1 has run.
     */
    public String getEmail1(){
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getReadableDatabase();
        Cursor cursor = bd.query("temp_variables",
                new String[]{"email1"},
                null,null,null,null,null
        );
        cursor.moveToFirst();
        String email = "";
        while (!cursor.isAfterLast()){
            email = cursor.getString(0);

            break;
        }
        cursor.close();
        bd.close();
        return email;
    }

    public long insertEmail2(String email2){
        ContentValues cvarray = new ContentValues();
        cvarray.put("email2",email2);
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getWritableDatabase();
        long r = 0;
        r = bd.update("temp_variables", cvarray, null, null);
        bd.close();
        return r;
    }

    public String getEmail2(){
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getReadableDatabase();
        Cursor cursor = bd.query("temp_variables",
                new String[]{"email2"},
                null,null,null,null,null
        );
        cursor.moveToFirst();
        String email2 = "";
        while (!cursor.isAfterLast()){
            email2 = cursor.getString(0);

            break;
        }
        cursor.close();
        bd.close();
        return email2;
    }

    public long insertEmail3(String email3){
        ContentValues cvarray = new ContentValues();
        cvarray.put("email3",email3);
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getWritableDatabase();
        long r = 0;
        r = bd.update("temp_variables", cvarray, null, null);
        bd.close();
        return r;
    }

    public String getEmail3(){
        SiMobileOpenHelper siMobileManagerDBHelper = new SiMobileOpenHelper(context);
        bd = siMobileManagerDBHelper.getReadableDatabase();
        Cursor cursor = bd.query("temp_variables",
                new String[]{"email3"},
                null,null,null,null,null
        );
        cursor.moveToFirst();
        String email3 = "";
        while (!cursor.isAfterLast()){
            email3 = cursor.getString(0);

            break;
        }
        cursor.close();
        bd.close();
        return email3;
    }

}
