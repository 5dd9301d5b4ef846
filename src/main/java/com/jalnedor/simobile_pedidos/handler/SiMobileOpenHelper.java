/*
 * Creates and rebuilds the local SQLite database "simobile" through Android's SQLiteOpenHelper.
 * Each table's CREATE TABLE statement is a static string, most of them assembled with
 * String.format from column-name constants on the model classes. onCreate runs those statements
 * one after another, then seeds a single settings row in temp_variables and a default delivery
 * term in plazo_entrega. onUpgrade drops the listed tables and calls onCreate again, so changing
 * VERSION discards their contents instead of migrating them. Other classes open the database by
 * constructing this helper and calling getWritableDatabase or getReadableDatabase, which trigger
 * these callbacks when needed.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.jalnedor.simobile_pedidos.model.CtaCteCliente;
import com.jalnedor.simobile_pedidos.model.Email;
import com.jalnedor.simobile_pedidos.model.Familia;
import com.jalnedor.simobile_pedidos.model.ListaDePrecios;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;

public class SiMobileOpenHelper extends SQLiteOpenHelper {
    //Constantes de la base de datos
    private static final String NOMBREBD = "simobile";
    /**
     * Stored in the database file by SQLiteOpenHelper; when an installed file carries a lower
     * number, onUpgrade runs and wipes every table it drops, so raising this value clears orders,
     * routes and settings on the device.
     */
    private static final int VERSION = 18070401 ;

    //Tabla rutas
    private static final String sqlCreateRutas = String.format(
            "CREATE TABLE %1s (" +
                    "%2s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "%3s INTEGER, " +
                    "%4s TEXT, " +
                    "%5s INTEGER, " +
                    "%6s TEXT, " +
                    "%7s INTEGER, " +
                    "%8s TEXT, " +
                    "%9s TEXT, " +
                    "%10s INTEGER, " +
                    "%11s INTEGER, " +
                    "%12s TEXT);",
            Ruta.TABLE_NAME,
            Ruta.COLUMN_NAME_ID,
            Ruta.COLUMN_NAME_ORDEN,
            Ruta.COLUMN_NAME_ID_CLIENTE,
            Ruta.COLUMN_NAME_ID_ESTADO_VISITA,
            Ruta.COLUMN_NAME_OBSERVACIONES,
            Ruta.COLUMN_NAME_DIA,
            Ruta.COLUMN_NAME_FECHA_VISITA,
            Ruta.COLUMN_NAME_FECHA_PARA,
            Ruta.COLUMN_NAME_ENVIADO,
            Ruta.COLUMN_NAME_ID_PLAZO_ENTREGA,
            Ruta.COLUMN_NAME_UUID);

    // tabla clientes
    private static final String sqlCreateClientes = "CREATE TABLE clientes (id TEXT, dir TEXT, num_dir TEXT, cuit TEXT, nro_cuit TEXT, nombre TEXT, observaciones TEXT, iva TEXT, iva_desc TEXT, email TEXT);";

    //Tabla productos
    private static final String sqlCreateProductos = String.format(
            "CREATE TABLE %1s (" +
                    "%2s TEXT, " +
                    "%3s TEXT, " +
                    "%4s TEXT, " +
                    "%5s TEXT, " +
                    "%6s REAL, " +
                    "%7s REAL, " +
                    "%8s INTEGER, " +
                    "%9s TEXT, " +
                    "%10s INTEGER, " +
                    "%11s INTEGER);",
            Producto.TABLE_NAME,
            Producto.COLUMN_NAME_ID,
            Producto.COLUMN_NAME_ID_RUBRO,
            Producto.COLUMN_NAME_NOMBRE,
            Producto.COLUMN_NAME_NOMBRE_CORTO,
            Producto.COLUMN_NAME_PRECIO,
            Producto.COLUMN_NAME_PRECIO_SIN_IVA,
            Producto.COLUMN_NAME_CAMBIO,
            Producto.COLUMN_NAME_PRESENTACION,
            Producto.COLUMN_NAME_CAMBIABLE,
            Producto.COLUMN_NAME_BONIFICABLE
    );

    // tabla familias
    private static final String sqlCreateFamilias = String.format(
            "CREATE TABLE %1s (" +
                    "%2s TEXT, " +
                    "%3s TEXT);",
            Familia.TABLE_NAME,
            Familia.COLUMN_NAME_ID,
            Familia.COLUMN_NAME_NOMBRE
    );

    //tabla emails
    private static final String sqlCreateEmails = String.format(
            "CREATE TABLE %1s (" +
                    "%2s TEXT, " +
                    "%3s TEXT);",
            Email.TABLE_NAME,
            Email.COLUMN_NAME_ID,
            Email.COLUMN_NAME_NOMBRE
    );

    //Tabla pedidos
    private static final String sqlCreatePedidos = String.format(
            "CREATE TABLE %1s (" +
                    "%2s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "%3s INTEGER, " +
                    "%4s TEXT, " +
                    "%5s TEXT, " +
                    "%6s REAL, " +
                    "%7s TEXT, " +
                    "%8s INTEGER, " +
                    "%9s INTEGER, " +
                    "%10s REAL, " +
                    "%11s INTEGER, " +
                    "%12s INTEGER, " +
                    "%13s REAL, " +
                    "%14s REAL, " +
                    "%15s TEXT, " +
                    "%16s TEXT);",
            Pedido.TABLE_NAME,
            Pedido.COLUMN_NAME_ID,
            Pedido.COLUMN_NAME_ID_RUTA,
            Pedido.COLUMN_NAME_ID_CLIENTE,
            Pedido.COLUMN_NAME_ID_PRODUCTO,
            Pedido.COLUMN_NAME_CANTIDAD,
            Pedido.COLUMN_NAME_FECHA_PEDIDO,
            Pedido.COLUMN_NAME_CAMBIO,
            Pedido.COLUMN_NAME_DESCUENTO,
            Pedido.COLUMN_NAME_PRECIO,
            Pedido.COLUMN_NAME_ID_PLAZO_ENTREGA,
            Pedido.COLUMN_NAME_ID_LISTA_PRECIOS,
            Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
            Pedido.COLUMN_NAME_CANTIDAD_BONIF,
            Pedido.COLUMN_NAME_NOTA_CAMBIO,
            Pedido.COLUMN_NAME_NOTA_BONIF);

    /**
     * Written as a literal rather than from model constants, so its column names have to be kept
     * in step by hand with any query on historico.
     */
    private static final String sqlCreateHistorico = "CREATE TABLE historico (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_cliente INTEGER, codigo_producto TEXT, cantidad1 INTEGER, cantidad2 INTEGER, cantidad3 INTEGER, cantidad4 INTEGER);";

    //Tabla temp_pedidos
    private static final String sqlCreateTempPedidos = String.format(
            "CREATE TABLE temp_%1s (" +
                    "%2s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "%3s INTEGER, " +
                    "%4s TEXT, " +
                    "%5s TEXT, " +
                    "%6s REAL, " +
                    "%7s TEXT, " +
                    "%8s INTEGER, " +
                    "%9s INTEGER, " +
                    "%10s REAL, " +
                    "%11s INTEGER, " +
                    "%12s INTEGER, " +
                    "%13s REAL, " +
                    "%14s REAL, " +
                    "%15s TEXT, " +
                    "%16s TEXT);",
            Pedido.TABLE_NAME,
            Pedido.COLUMN_NAME_ID,
            Pedido.COLUMN_NAME_ID_RUTA,
            Pedido.COLUMN_NAME_ID_CLIENTE,
            Pedido.COLUMN_NAME_ID_PRODUCTO,
            Pedido.COLUMN_NAME_CANTIDAD,
            Pedido.COLUMN_NAME_FECHA_PEDIDO,
            Pedido.COLUMN_NAME_CAMBIO,
            Pedido.COLUMN_NAME_DESCUENTO,
            Pedido.COLUMN_NAME_PRECIO,
            Pedido.COLUMN_NAME_ID_PLAZO_ENTREGA,
            Pedido.COLUMN_NAME_ID_LISTA_PRECIOS,
            Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
            Pedido.COLUMN_NAME_CANTIDAD_BONIF,
            Pedido.COLUMN_NAME_NOTA_CAMBIO,
            Pedido.COLUMN_NAME_NOTA_BONIF);

    //Tabla temp_variables
    private static final String sqlCreateTempVariables = "CREATE TABLE temp_variables (codigo_vendedor TEXT, directorio_sincro TEXT, busqueda TEXT, email1 TEXT, email2 TEXT, email3 TEXT);";

    //Tabla backup_ventas
    private static final String sqlCreateBackupVentas = "CREATE TABLE backup_ventas (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, codigo_vendedor TEXT, fecha_venta TEXT, backup TEXT);";

    //Tabla plazo_entrega
    private static final String sqlCreatePlazoEntrega = String.format(
        "CREATE TABLE %1s (" +
            "%2s INTEGER PRIMARY KEY NOT NULL, " +
            "%3s TEXT, " +
            "%4s INTEGER);",
            PlazoEntrega.TABLE_NAME,
            PlazoEntrega.COLUMN_NAME_ID,
            PlazoEntrega.COLUMN_NAME_NOMBRE,
            PlazoEntrega.COLUMN_NAME_DIAS
    );

    /**
     * Placeholders are filled by position from the arguments that follow, so adding a column needs
     * a new "%Ns TYPE" fragment and a new constant at the same position in the argument list.
     */
    private static final String sqlCreateCtaCteCliente = String.format ("CREATE TABLE %1s (" +
                    "%2s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "%3s TEXT, " +
                    "%4s TEXT, " +
                    "%5s TEXT, " +
                    "%6s REAL, " +
                    "%7s REAL);",
            CtaCteCliente.TABLE_NAME,
            CtaCteCliente.COLUMN_NAME_ID,
            CtaCteCliente.COLUMN_NAME_ID_CLIENTE,
            CtaCteCliente.COLUMN_NAME_COMPROBANTE,
            CtaCteCliente.COLUMN_NAME_FECHA,
            CtaCteCliente.COLUMN_NAME_IMPORTE,
            CtaCteCliente.COLUMN_NAME_SALDO
    );
    /**
     * The other statements use "%Ns", where N is only a minimum width and arguments are consumed
     * in order; "%10s" merely left-pads a name shorter than 10 characters, which SQL ignores. This
     * one uses "%N$s" explicit indices instead, which lets the product code (2) and price-list id
     * (3) be reused in the composite PRIMARY KEY, so each product has at most one price per list.
     */
    private static final String sqlCreateListaDePrecios = String.format(
        "CREATE TABLE %1$s (" +
            "%2$s TEXT NOT NULL, " +
            "%3$s INTEGER NOT NULL, " +
            "%4$s TEXT NOT NULL, " +
            "%5$s REAL, " +
            "%6$s TEXT NOT NULL, " +
            "PRIMARY KEY (%2$s, %3$s));",
            ListaDePrecios.TABLE_NAME,
            ListaDePrecios.COLUMN_NAME_CODIGO_PRODUCTO,
            ListaDePrecios.COLUMN_NAME_ID_LISTA_PRECIOS,
            ListaDePrecios.COLUMN_NAME_NOMBRE_LISTA_PRECIOS,
            ListaDePrecios.COLUMN_NAME_PRECIO_VENTA,
            ListaDePrecios.COLUMN_NAME_FECHA_ACTUALIZACION
    );

    //Constructor
    public SiMobileOpenHelper (Context ctx){
        // The null cursor factory selects the default cursors; the database file is not opened
        // until the first getWritableDatabase or getReadableDatabase call.
        super(ctx, NOMBREBD, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No statement declares a foreign key, so table order matters only for the seeds at the
        // end: temp_variables and plazo_entrega must exist before their inserts run.
        db.execSQL(sqlCreateRutas);
        db.execSQL(sqlCreateClientes);
        db.execSQL(sqlCreateProductos);
        db.execSQL(sqlCreateFamilias);
        db.execSQL(sqlCreateEmails);
        db.execSQL(sqlCreatePedidos);
        db.execSQL(sqlCreateHistorico);
        db.execSQL(sqlCreateTempPedidos);
        db.execSQL(sqlCreateTempVariables);
        // backup_ventas is not among the tables onUpgrade drops, so when onCreate is reached from
        // onUpgrade this CREATE TABLE fails because the table already exists. Catching that lets
        // the remaining tables and seeds still be created and keeps the stored backup rows.
        try {
            db.execSQL(sqlCreateBackupVentas);
        }catch (Exception e){e.printStackTrace();}

        db.execSQL(sqlCreatePlazoEntrega);
        db.execSQL(sqlCreateCtaCteCliente);
        db.execSQL(sqlCreateListaDePrecios);
        // Seeds the single temp_variables row; SincDB updates it with no WHERE clause and reads
        // only the first row, so its setters change nothing and its getters return "" if this row
        // is missing.
        ContentValues cvarray = new ContentValues();
        // The sync directory starts as the absolute path of the public Downloads folder with a
        // trailing "/", and the seller code starts as "0"; email1 to email3 start as NULL.
        cvarray.put("directorio_sincro", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/");
        cvarray.put("codigo_vendedor", "0");

        db.insert("temp_variables", null, cvarray);

        //Inserto el plazo por defecto
        String sql = String.format("INSERT INTO %1s (%2s, %3s, %4s) "+
                    "VALUES (%5s, '%6s', %7s)",
                PlazoEntrega.TABLE_NAME,
                PlazoEntrega.COLUMN_NAME_ID,
                PlazoEntrega.COLUMN_NAME_NOMBRE,
                PlazoEntrega.COLUMN_NAME_DIAS,
                1,
                "Normal",
                1
            );
        // Produces an INSERT of id 1, name 'Normal' and 1 day, the fixed default delivery term.
        // The name sits inside quotes in the template, so a replacement shorter than 6 characters
        // would be padded with spaces by %6s inside the stored text.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: every upgrade drops these tables whatever the
        // starting version, including temp_variables, so the sync directory and email addresses
        // return to the onCreate defaults.
        db.execSQL("DROP TABLE IF EXISTS rutas");
        db.execSQL("DROP TABLE IF EXISTS pedidos");
        db.execSQL("DROP TABLE IF EXISTS temp_pedidos");
        db.execSQL("DROP TABLE IF EXISTS familias");
        db.execSQL("DROP TABLE IF EXISTS productos");
        db.execSQL("DROP TABLE IF EXISTS historico");
        db.execSQL("DROP TABLE IF EXISTS clientes");
        db.execSQL("DROP TABLE IF EXISTS emails");
        db.execSQL("DROP TABLE IF EXISTS temp_variables");
        db.execSQL("DROP TABLE IF EXISTS " + PlazoEntrega.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CtaCteCliente.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ListaDePrecios.TABLE_NAME);

        // Rebuilds the dropped tables and re-inserts both seed rows; the existing backup_ventas is
        // kept because its create error is caught.
        onCreate(db);
    }
}
