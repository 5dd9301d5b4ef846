/*
 * Keeps the working copy of a visit's order lines in the SQLite table temp_pedidos. The first
 * listing of a route and client seeds that table from PedidosDB and joins every product with its
 * line. Edits go through an update-or-insert step for one product. Closing copies the lines back
 * to PedidosDB, empties the table and writes the visit state into the route through RutasDB. Each
 * method opens its own database through SiMobileOpenHelper and closes it before returning, keeping
 * the handle in one static field.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;

import java.util.ArrayList;
import java.util.List;

public class TempPedidosDB {
    /**
     * Static, so every instance and method shares and overwrites the same handle. When one method
     * calls another, as list calls insert and set calls get, bd ends up pointing at a database the
     * callee already closed, which is why list assigns it again after seeding.
     */
    private static SQLiteDatabase bd;
    private Context context;

    public TempPedidosDB(Context context){
        this.context = context;
    }

    /**
     * The first call for a route and client seeds temp_pedidos from PedidosDB. The result has one
     * line per product, with order fields zero or null where the product has no line.
     */
    public List<Pedido> list(int idRuta, int idCliente){
        List<Pedido> pedidos = new ArrayList<Pedido>();

        SiMobileOpenHelper openHelper = new SiMobileOpenHelper(context);
        bd = openHelper.getReadableDatabase();

        String selection = "id_ruta=? AND id_cliente=?";

        String[] columnasId = new String[]{"id"};
        String[] selectionArgs = { String.valueOf(idRuta),String.valueOf(idCliente) };
        // Only the id column is read: this cursor serves just to test whether this route and
        // client already have rows in the temp table.
        Cursor cursorID = bd.query("temp_pedidos", columnasId, selection, selectionArgs,
                null,null,null);

        //Si no habia pedidos, copiarlos desde pedidosdb
        if (!cursorID.moveToFirst()) {
            PedidosDB pedidosDB = new PedidosDB(context);
            List<Pedido> pedidosListOriginal = pedidosDB.list(idRuta, idCliente);
            // Each insert opens and closes its own writable database and leaves out the id column,
            // so the copied lines do not keep the ids they had in PedidosDB.
            for (int i = 0; i < pedidosListOriginal.size(); i++) {
                this.insert(pedidosListOriginal.get(i));
                Log.e("TempPedidosDB.list", "insertando pedido: " + String.valueOf(i));
            }
        }
        cursorID.close();

        // Reassigned because insert overwrote the static bd with a handle it closed; without this,
        // the query below would run on a closed database whenever seeding happened.
        bd = openHelper.getReadableDatabase();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        // Left join from productos: each product yields one row, or one per matching temp line,
        // and products with no line for this route and client still appear with empty ped columns.
        // Example: 200 products and 3 lines on different products give 200 rows.
        builder.setTables("productos pr left JOIN (select * from temp_pedidos" +
                " where id_ruta = '" +idRuta+"' AND id_cliente = '"+ idCliente + "')" +
                " ped ON (pr.codigo = ped.id_producto)");

        // ped.precio is aliased to precio_pedido because pr.precio is also selected, and otherwise
        // both would carry the column name precio for getColumnIndex.
        String[] sqlSelect = new String[]{"ped.id",
                "ped.id_ruta",
                "pr.codigo",
                "ped.cantidad",
                "pr.precio",
                "pr.desc_corta",
                "ped.id_cliente",
                "pr.id_familia",
                "ped.precio AS precio_pedido",
                "ped.id_plazo_entrega",
                "ped.id_lista_precios",
                "ped." + Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                "ped." + Pedido.COLUMN_NAME_NOTA_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_NOTA_BONIF
        };

        Cursor c = null;

        String order_by = null;
        // Any setting other than the two handled here leaves order_by null, and the rows come back
        // in whatever order SQLite produces.
        SettingsHelper.OrdenProductos orden = SettingsHelper.ordenarProductosPor(context);
        if (orden == SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_DESCRIPCION)
            order_by = "pr.desc_corta ASC";
        else if (orden == SettingsHelper.OrdenProductos.ORDENAR_PRODUCTO_CODIGO)
            order_by = "pr.codigo ASC";
        c = builder.query(bd, sqlSelect, null, null, null, null,
                 order_by);




        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();


        while(c.isAfterLast() == false) {
            // The line's own price wins, and a stored price of 0 falls back to the catalog price.
            // Example: precio_pedido 0 with pr.precio 12.5 gives 12.5, while precio_pedido 11
            // keeps 11.
            double precio = c.getDouble(c.getColumnIndex("precio_pedido"));
            if (precio == 0)
                precio = c.getDouble(c.getColumnIndex("precio"));

            String sCodigoProducto = c.getString(c.getColumnIndex("codigo"));
            // Every row loads the full Producto by its code through ProductosDB, one lookup per
            // product listed.
            ProductosDB dbProductos = new ProductosDB(context);
            Producto producto = dbProductos.get(sCodigoProducto);
            // The constructor takes the change quantity and note before the bonus quantity and
            // note, unlike their order in sqlSelect; each value is read by column name, so only
            // the argument order has to match.
            Pedido pedido = new Pedido(c.getInt(c.getColumnIndex("id")),
                                        idRuta,
                                        sCodigoProducto,
                                        producto,
                                        c.getDouble(c.getColumnIndex("cantidad")),
                                        precio,
                                        c.getString(c.getColumnIndex("desc_corta")),
                                        idCliente,
                                        c.getString(c.getColumnIndex("id_familia")),
                                        c.getInt(c.getColumnIndex("id_plazo_entrega")),
                                        c.getInt(c.getColumnIndex("id_lista_precios")),
                                            c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO)),
                                            c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO)),
                                           c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF)),
                        c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF)));


            // Si el pedido no tiene plazo de entrega se usa el plazo por defecto
            if (pedido.getIdPlazoEntrega() == 0)
                pedido.setIdPlazoEntrega(SettingsHelper.plazoEntregaDefault(context));

            pedidos.add(pedido);
            c.moveToNext();
        }
        c.close();


        bd.close();


        return pedidos;
    }

    /* Método para indicar si se inserta o se modifica el dato parámetro.
    Si ya hay un registro para la ruta y el producto se actualiza; si no, se inserta*/
    public long set(Pedido dato){
        // The lookup keys on route and product only, so dato's client is not compared. An existing
        // line keeps its own client and fecha_pedido, which update writes back unchanged.
        Pedido temp = get(String.valueOf(dato.getIdRuta()),
                String.valueOf(dato.getIdProducto()));

        if (temp != null) {
            //Solo se actualiza la cantidad y los valores que vienen con él
            temp.setCantidad(dato.getCantidad());
            temp.setIdPlazoEntrega(dato.getIdPlazoEntrega());
            temp.setPrecio(dato.getPrecio());
            temp.setIdListaPrecios(dato.getIdListaPrecios());
            temp.setCantidadCambio(dato.getCantidadCambio());
            temp.setCantidadBonif(dato.getCantidadBonif());
            temp.setNotaCambio(dato.getNotaCambio());
            temp.setNotaBonif(dato.getNotaBonif());

            // Returns the number of rows changed; a line whose quantities are all set to 0 stays
            // in the table with zeros rather than being removed.
            return this.update(temp);
        } else { //el registro no existe
            // A new line is stored only when at least one of quantity, change quantity or bonus
            // quantity is positive; otherwise nothing is written and 0 is returned. Example:
            // cantidad 0, cambio 0 and bonif 2 inserts a line, while all three at 0 returns 0.
            if ((dato.getCantidad() > 0) | (dato.getCantidadCambio() > 0) | dato.getCantidadBonif()>0)
                return this.insert(dato);
            else
                return 0;
        }
    }

    /*Método para setear los valores del ContentValues en base a los valores de pedido*/
    private void cargaValoresDeEntidad(ContentValues values, Pedido pedido, Boolean bConId)  {
        if (bConId) //Solo se incluye el id cuando se actualiza
            values.put(Pedido.COLUMN_NAME_ID,pedido.getId());
        values.put(Pedido.COLUMN_NAME_ID_PRODUCTO, pedido.getIdProducto());
        values.put(Pedido.COLUMN_NAME_ID_RUTA, pedido.getIdRuta());
        values.put(Pedido.COLUMN_NAME_ID_CLIENTE, pedido.getIdCliente());
        values.put(Pedido.COLUMN_NAME_CANTIDAD, pedido.getCantidad());
        values.put(Pedido.COLUMN_NAME_FECHA_PEDIDO, pedido.getFecha_pedido());
        values.put(Pedido.COLUMN_NAME_PRECIO,pedido.getPrecio());
        values.put(Pedido.COLUMN_NAME_ID_PLAZO_ENTREGA,pedido.getIdPlazoEntrega());

        values.put(Pedido.COLUMN_NAME_ID_LISTA_PRECIOS,pedido.getIdListaPrecios());
        values.put(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,pedido.getCantidadCambio());
        values.put(Pedido.COLUMN_NAME_NOTA_CAMBIO,pedido.getNotaCambio());
        values.put(Pedido.COLUMN_NAME_CANTIDAD_BONIF,pedido.getCantidadBonif());
        values.put(Pedido.COLUMN_NAME_NOTA_BONIF,pedido.getNotaBonif());
    }



    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 if the row could not be
     * stored; the entity's own id is not written.
     */
    public long insert(Pedido dato){
        ContentValues values = new ContentValues();
        cargaValoresDeEntidad(values,dato,false);


        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long id = bd.insert("temp_pedidos", null, values);
        bd.close();
        return id;
    }

    public long update(Pedido dato){
        ContentValues values = new ContentValues();
        cargaValoresDeEntidad(values,dato,true);

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        // Matches the row by id alone and returns how many rows changed, 0 when no row has that
        // id.
        String where = "id = ? ";
        String[] whereArgs = { String.valueOf(dato.getId()) };
        long resultado = bd.update("temp_pedidos", values, where, whereArgs);
        bd.close();
        return resultado;
    }



    public long delete(long id_pedido){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        String where = "id = ?";
        String[] whereArgs = { String.valueOf(id_pedido) };
        // Returns the number of rows removed, 0 when the id is absent.
        long resultado = bd.delete("temp_pedidos", where, whereArgs);
        bd.close();
        return resultado;
    }

    public long deleteVisita(int idRuta, int idCliente){
        bd = new SiMobileOpenHelper(context).getWritableDatabase();

        // Se borra toda la tabla temporal de pedidos
        String where = null;

        // idRuta and idCliente play no part in the delete; the return value is the number of rows
        // removed across all visits.
        long resultado = bd.delete("temp_pedidos", where, null);
        bd.close();
        return resultado;
    }

    /**
     * Returns the first line of the route and product, or
     * null when there is none.
     */
    public Pedido get(String idRuta, String id_producto){
        List<Pedido> pedidos = new ArrayList<Pedido>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        String[] columnas = new String[]{"id",
                "id_ruta",
                "id_cliente",
                "id_producto",
                "cantidad",
                "precio",
                "id_plazo_entrega",
                "id_lista_precios",
                Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                Pedido.COLUMN_NAME_NOTA_CAMBIO,
                Pedido.COLUMN_NAME_NOTA_BONIF,
                Pedido.COLUMN_NAME_FECHA_PEDIDO
        };


        String[]selectionArgs = { idRuta, id_producto };
        String selection = "id_ruta =? AND id_producto =?";

        // No ordering is given, so when several lines share a route and product, the one returned
        // is whichever SQLite yields first.
        Cursor c = bd.query("temp_pedidos", columnas, selection, selectionArgs, null, null, null);


        c.moveToFirst();

        while(c.isAfterLast() == false) {
            String sCodigoProducto = c.getString(c.getColumnIndex("id_producto"));
            ProductosDB dbProductos = new ProductosDB(context);
            Producto productoRelacionado = dbProductos.get(sCodigoProducto);
            // La descripción y la familia quedan vacías
            Pedido pedido = new Pedido(c.getInt(c.getColumnIndex("id")),
                    c.getInt(c.getColumnIndex("id_ruta")),
                    sCodigoProducto,
                    productoRelacionado,
                    c.getDouble(c.getColumnIndex("cantidad")),
                    c.getDouble(c.getColumnIndex("precio")),
                    "",
                    c.getInt(c.getColumnIndex("id_cliente")),
                    "",
                    c.getInt(c.getColumnIndex("id_plazo_entrega")),
                    c.getInt(c.getColumnIndex("id_lista_precios")),
                    c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO)),
                    c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO)),
                    c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF)),
                    c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF)));
            // fecha_pedido is read here so that set, which updates the object that get returns,
            // writes the stored date back instead of an unset one.
            pedido.setFecha_pedido(c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_FECHA_PEDIDO)));


            pedidos.add(pedido);

            c.moveToNext();
        }
        c.close();


        bd.close();

        if (pedidos.size() > 0)
            return pedidos.get(0);
        else
            return null;
    }


    public void cerrar(int idRuta, int idCliente, int idEstadoPedido) {

        // Lines are read before deleteVisita runs, since that call empties temp_pedidos; each line
        // is then handed to PedidosDB.set.
        List<Pedido> entidades = cierrelist(idRuta,idCliente);

        PedidosDB pedidosdb = new PedidosDB(context);
        for (int i=0; i<entidades.size(); i++)
            pedidosdb.set(entidades.get(i));

        this.deleteVisita(idRuta,idCliente);

        RutasDB rutasdb = new RutasDB(context);
        // The route is fetched by its id as a string and saved with idEstadoPedido as its visit
        // state. This comes last, after the lines are stored and the temp table is cleared.
        Ruta rut = rutasdb.get(String.valueOf(idRuta));
        rut.setIdEstadoVisita(idEstadoPedido);
        rutasdb.update(rut);

    }

    /**
     * Same mapping as get(), fecha_pedido included, but for a whole route and client, so the
     * date survives when cerrar copies the lines.
     */
    public List<Pedido> cierrelist(int idRuta, int idCliente){
        List<Pedido> pedidos = new ArrayList<Pedido>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        String[] columnas = new String[]{"id",
                "id_ruta",
                "id_cliente",
                "id_producto",
                "cantidad",
                "fecha_pedido",
                "precio",
                "id_plazo_entrega",
                "id_lista_precios",
                Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                Pedido.COLUMN_NAME_NOTA_CAMBIO,
                Pedido.COLUMN_NAME_NOTA_BONIF
        };


        String[]selectionArgs = { String.valueOf(idRuta ), String.valueOf(idCliente) };
        String selection = "id_ruta =? AND id_cliente =?";

        Cursor c = bd.query("temp_pedidos", columnas, selection, selectionArgs,null,null,null);


        c.moveToFirst();

        while(c.isAfterLast() == false) {
            String sCodigoProducto = c.getString(c.getColumnIndex("id_producto"));

            ProductosDB dbProductos = new ProductosDB(context);
            Producto productoRelacionado = dbProductos.get(sCodigoProducto);
            // La descripción y la familia quedan vacías
            Pedido pedido = new Pedido(c.getInt(c.getColumnIndex("id")),
                    c.getInt(c.getColumnIndex("id_ruta")),
                    sCodigoProducto,
                    productoRelacionado,
                    c.getDouble(c.getColumnIndex("cantidad")),
                    c.getDouble(c.getColumnIndex("precio")),
                    "",
                    c.getInt(c.getColumnIndex("id_cliente")),
                    "",
                    c.getInt(c.getColumnIndex("id_plazo_entrega")),
                    c.getInt(c.getColumnIndex("id_lista_precios")),
                    c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO)),
                    c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO)),
                    c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF)),
                    c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF)));

            // Index 5 is fecha_pedido only because of its place in columnas, after id, id_ruta,
            // id_cliente, id_producto and cantidad; reordering that array would read another
            // column.
            pedido.setFecha_pedido(c.getString(5)); // columna fecha_pedido


            pedidos.add(pedido);

            c.moveToNext();
        }
        c.close();


        bd.close();


        return pedidos;
    }


    public double sum()
    {
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        Cursor c = null;
        double total = 0.0;

        // Sums quantity over every row of temp_pedidos with no route or client filter; change and
        // bonus quantities are not counted.
        String t = "select sum(cantidad) from temp_pedidos ";

        c = bd.rawQuery(t , null);

        c.moveToFirst();


        total = c.getDouble(0);


        c.close();


        bd.close();
        return total;
    }

    public double total()
    {
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        Cursor c = null;
        double total = 0.0;

        // Multiplies each line's own stored price by its quantity, and the inner join drops lines
        // whose product is not in productos. Example: lines of 3 × 12.5 and 2 × 4 total 45.5. A
        // line stored with price 0 adds nothing, even though list shows it at the catalog price.
        String t = "select sum(t.precio * t.cantidad) from temp_pedidos t inner join productos p on t.id_producto = p.codigo";

        c = bd.rawQuery(t , null);

        c.moveToFirst();


        total = c.getDouble(0);


        c.close();


        bd.close();
        return total;
    }

}
