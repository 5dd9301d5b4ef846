/*
 * Builds the list of orders to upload from the local SQLite database, and removes them once the
 * server has processed them. getPendientes walks the rutas rows whose visit state differs from
 * Ruta.AVisitar and turns each row into a Pedidos object. It attaches the product lines of the
 * same client through getPedidosProductos, which reuses the same open database handle. A row
 * without a valid UUID gets a new one written back, so later sends reuse it. setProcesados is the
 * follow-up call that deletes the sales of each order the server accepted.
 */
package com.jalnedor.simobile_pedidos.handler.JSonEntidades;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.jalnedor.simobile_pedidos.handler.PedidosDB;
import com.jalnedor.simobile_pedidos.handler.RutasDB;
import com.jalnedor.simobile_pedidos.handler.SiMobileOpenHelper;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.Pedidos;
import com.jalnedor.simobile_pedidos.model.JSonEntidades.PedidosProductos;
import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.Ruta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class PedidosJsonDB {
    /**
     * Returns an empty list when no row matches, because moveToFirst on an empty cursor leaves
     * isAfterLast true and the loop never runs.
     */
    public List<Pedidos> getPendientes(Context context){

        List<Pedidos> pedidos = new ArrayList<>();

        String vendedor = new PedidosDB(context).getVendedor();

        // The seller code must be numeric; a non-numeric or null value makes parseInt throw before
        // the database is opened.
        Integer IdVendedor = Integer.parseInt(vendedor);

        SQLiteDatabase db = new SiMobileOpenHelper(context).getReadableDatabase();
        SQLiteQueryBuilder queryBuilder  = new SQLiteQueryBuilder();
        queryBuilder.setTables("rutas");

        String[] columns = {
                "id",
                "orden",
                "id_cliente",
                "id_estado_visita",
                "observaciones",
                "fecha_visita",
                Ruta.COLUMN_NAME_ID_PLAZO_ENTREGA,
                Ruta.COLUMN_NAME_UUID
        };

        // Selects every route row except those still in the to-visit state, ordered by the
        // fecha_visita column.
        String sWhere = "id_estado_visita != ?";
        String[] sWhereArgs = {String.valueOf(Ruta.AVisitar)};

        Cursor cursor = queryBuilder.query(
                db,
                columns,
                sWhere,
                sWhereArgs,
                null,
                null,
                "fecha_visita"
        );

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Date FechaVisita;
        // Taken once before the loop, so every order in this batch shares the same FechaEnvioWeb
        // and the same fallback visit date.
        Date FechaOrdenActual = Calendar.getInstance().getTime();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            Pedidos pedido = new Pedidos();


            Integer IdPedido = cursor.getInt(cursor.getColumnIndex(Ruta.COLUMN_NAME_ID));

            try {
                String fecha = cursor.getString(cursor.getColumnIndex("fecha_visita"));
                // The text must match day/month/year hour:minute in that layout; a null or
                // differently shaped value throws, and the catch substitutes the batch timestamp.
                FechaVisita = dateFormat.parse(fecha);
            }catch (Exception ex){
                FechaVisita = FechaOrdenActual;
            }

            String observaciones = cursor.getString(cursor.getColumnIndex("observaciones"));
            if (observaciones == null){
                observaciones = "";
            }

            UUID IdUnico;
            try {
                // A null or malformed stored value makes fromString throw. The catch then creates
                // a random UUID and saves it on the route row by its id, so the next call sends
                // the same identifier.
                String IdUnicoP = cursor.getString(cursor.getColumnIndex(Ruta.COLUMN_NAME_UUID));
                IdUnico = UUID.fromString(IdUnicoP);
            }catch (Exception ex){
                //Creo un UUID y lo guardo.
                IdUnico = UUID.randomUUID();
                RutasDB rdb = new RutasDB(context);
                rdb.updateIdentificadorUnico(IdPedido,IdUnico.toString());
            }

            pedido.IdPedidoMovil = IdPedido;
            // IdRuta carries the seller code read above, not the route row id, which goes in
            // IdPedidoMovil.
            pedido.IdRuta = IdVendedor;
            pedido.FechaPedido = FechaVisita;
            pedido.CodigoCliente = cursor.getLong(cursor.getColumnIndex("id_cliente"));
            pedido.IdEstadoVisita = cursor.getInt(cursor.getColumnIndex("id_estado_visita"));
            pedido.Observacion = observaciones;
            pedido.IdPlazoEntrega = cursor.getInt(cursor.getColumnIndex(Ruta.COLUMN_NAME_ID_PLAZO_ENTREGA));
            pedido.FechaEnvioWeb = FechaOrdenActual;
            pedido.IdUnicoPedidos = IdUnico;

            // Product lines are chosen by client code alone, using the shared db handle that is
            // closed only after the loop ends.
            pedido.PedidosProductos = getPedidosProductos(db,pedido.CodigoCliente);
            pedidos.add(pedido);

            cursor.moveToNext();
        }
        cursor.close();
        // The handle is closed here, after every call to getPedidosProductos, so that method must
        // leave it open.
        db.close();

        return pedidos;
        
    }
    
    /**
     * Deletes, one by one through PedidosDB.deleteVentas, the sales stored under each processed
     * order's IdPedidoMovil; an empty list deletes nothing.
     */
    public void setProcesados(Context context, List<Pedidos> listaProcesados){
        PedidosDB db = new PedidosDB(context);
        for (Pedidos procesado: listaProcesados
             ) {
            db.deleteVentas(procesado.IdPedidoMovil);
        }
    }

    private ArrayList<PedidosProductos> getPedidosProductos(SQLiteDatabase db, long CodigoCliente){
        ArrayList<PedidosProductos> pedidosProductoses = new ArrayList<>();
        SQLiteQueryBuilder queryBuilder  = new SQLiteQueryBuilder();
        // The inner join returns only order lines whose id_producto matches a product code in
        // productos.
        queryBuilder.setTables("pedidos ped inner join productos pr on (ped.id_producto = pr.codigo)");

        String where = "ped.id_cliente = ? ";
        String[] whereArgs = {String.valueOf(CodigoCliente)};


        Cursor cursor = queryBuilder.query(db,columnspedido,where,whereArgs,null,null,null);
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()){
            PedidosProductos pedidosProductos = new PedidosProductos();
            // The line's own price (ped.precio, read as precio_pedido) wins; when it is null the
            // catalogue price pr.precio is used. If both are null, parseDouble receives null and
            // throws.
            String PrecioPedido = cursor.getString(cursor.getColumnIndex("precio_pedido"));
            if (PrecioPedido == null){
                PrecioPedido = cursor.getString(cursor.getColumnIndex("precio"));
            }

            pedidosProductos.Orden = i++;
            pedidosProductos.IdProducto = cursor.getString(cursor.getColumnIndex("id_producto"));
            pedidosProductos.Cantidad = cursor.getDouble(cursor.getColumnIndex("cantidad"));
            pedidosProductos.Precio = Double.parseDouble(PrecioPedido);
            pedidosProductos.IdPlazoEntrega = cursor.getInt(cursor.getColumnIndex("id_plazo_entrega"));
            pedidosProductos.IdListaPrecios = cursor.getInt(cursor.getColumnIndex("id_lista_precios"));
            pedidosProductos.CantidadCambio = cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO));
            pedidosProductos.CantidadBonif = cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF));
            pedidosProductos.NotaCambio = cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO));
            pedidosProductos.NotaBonif = cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF));
            pedidosProductoses.add(pedidosProductos);
            cursor.moveToNext();
        }
        cursor.close();

        return pedidosProductoses;
    }

    /**
     * Both price columns are requested; the alias keeps ped.precio apart from pr.precio when the
     * loop reads columns by name.
     */
    private static final String[] columnspedido = {
            "ped.fecha_pedido",
            "ped.id_cliente",
            "ped.id_producto",
            "pr.precio",
            "ped.cantidad",
            "ped.precio AS precio_pedido",
            "ped.id_plazo_entrega",
            "ped.id_lista_precios",
            "ped." + Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
            "ped." + Pedido.COLUMN_NAME_CANTIDAD_BONIF,
            "ped." + Pedido.COLUMN_NAME_NOTA_CAMBIO,
            "ped." + Pedido.COLUMN_NAME_NOTA_BONIF
    };
}
