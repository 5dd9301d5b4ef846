/*
 * Stores order lines in the SQLite table "pedidos", joins them to "productos" for prices and
 * descriptions, and uses "rutas" for visit state when exporting or resetting. Each method that
 * touches the database opens a fresh handle through SiMobileOpenHelper, keeps it in the static
 * field and closes it before returning. set() looks up an existing line with get() and then
 * chooses between update(), deleteProducto() and insert(). listventas() turns visited routes and
 * their lines into delimited export text, and marcarVentasEmail() later flags those routes as sent
 * so the EMAIL mode skips them. deleteVentas() resets visited routes and clears the stored lines.
 */
package com.jalnedor.simobile_pedidos.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.jalnedor.simobile_pedidos.model.Pedido;
import com.jalnedor.simobile_pedidos.model.PlazoEntrega;
import com.jalnedor.simobile_pedidos.model.Producto;
import com.jalnedor.simobile_pedidos.model.Ruta;
import com.jalnedor.simobile_pedidos.model.Ventas;
import com.jalnedor.simobile_pedidos.util.SettingsHelper;
import com.jalnedor.simobile_pedidos.util.TipoExportacion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PedidosDB {

    /**
     * Shared by every PedidosDB instance; each method overwrites it with a new handle and closes
     * it at the end, so nothing in it survives between calls.
     */
    private static SQLiteDatabase bd;
    //Contexto
    Context context;

    /**
     * The context is used to build SiMobileOpenHelper, ProductosDB and RutasDB, and to read
     * settings in listventas().
     */
    public PedidosDB(Context c) {
        this.context = c;
    }

    /**
     * Returns the order lines of one route and client, each joined with its catalog row; the inner
     * join leaves out lines whose product code has no match in productos.
     */
    public List<Pedido> list(int idRuta, int idCliente) {
        List<Pedido> pl = new ArrayList<>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        SQLiteQueryBuilder sql = new SQLiteQueryBuilder();
        sql.setTables("pedidos ped inner join productos pr ON (pr.codigo = ped.id_producto) " );

        // The order price is aliased as precio_pedido because both tables have a precio column,
        // and getColumnIndex("precio") below must find the catalog price.
        String col[]={"ped.id", "ped.id_ruta", "pr.codigo", "ped.cantidad", "pr.precio", "pr.desc_corta",
                "ped.id_cliente", "pr.id_familia", "ped.precio AS precio_pedido", "ped.id_plazo_entrega",
                "ped.id_lista_precios", "ped." + Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                "ped." + Pedido.COLUMN_NAME_NOTA_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_NOTA_BONIF};

        Cursor cursor = sql.query(bd, col, "id_ruta =? AND id_cliente =?",
                new String[]{String.valueOf(idRuta), String.valueOf(idCliente)}, null, null, null);


        // On an empty result the cursor is already past the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            // A stored price of 0 falls back to the catalog price, e.g. precio_pedido 0 and
            // pr.precio 12.5 give 12.5.
            double precio = cursor.getDouble(cursor.getColumnIndex("precio_pedido"));
            if (precio == 0)
                precio = cursor.getDouble(cursor.getColumnIndex("precio"));

            String codprod = cursor.getString(cursor.getColumnIndex("codigo"));
            // A full Producto is fetched with a separate lookup for every row, so this costs one
            // extra query per line.
            Producto prod = new ProductosDB(context).get(codprod);

            Pedido p = new Pedido(cursor.getInt(cursor.getColumnIndex("id")),
                    idRuta, codprod,
                    prod, cursor.getDouble(cursor.getColumnIndex("cantidad")), precio,
                    cursor.getString(cursor.getColumnIndex("desc_corta")),
                    idCliente, cursor.getString(cursor.getColumnIndex("id_familia")),
                    cursor.getInt(cursor.getColumnIndex("id_plazo_entrega")),
                    cursor.getInt(cursor.getColumnIndex("id_lista_precios")),
                    cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO)),
                    cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO)),
                    cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF)),
                    cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF)));

            pl.add(p);
            cursor.moveToNext();
        }

        cursor.close();
        bd.close();
        return pl;
    }

    /**
     * Returns codigo_vendedor from the first row of temp_variables, or an empty string when that
     * table has no rows.
     */
    public String getVendedor() {
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        Cursor c = bd.query("temp_variables", new String[]{"codigo_vendedor"}, null,
                null, null, null, null);
        c.moveToFirst();
        String codigoVendedor = "";
        if (!c.isAfterLast()) {
            codigoVendedor = c.getString(0);
        }
        c.close();
        bd.close();

        return codigoVendedor;
    }

    /**
     * Builds export text that starts with the seller code and adds one block per client whose
     * route row is not in the AVisitar state. Each block is two CRLFs, then
     * "fecha;cliente;estado;", then one
     * "codigo#cantidad#precio#plazo#lista#cambio#bonif#notaCambio#notaBonif;" per line, then the
     * observations, "*", and ";" followed by the route's delivery term id.
     */
    String listventas(TipoExportacion modo, int idRuta, Calendar calendar) {
        StringBuilder sb;
        int idPlazoEntregaRuta;
        String fecha_venta, observaciones;
        // getVendedor() runs before the handle is opened because it reassigns and closes the same
        // static field; called after the next line, it would leave this method with a closed
        // handle.
        sb = new StringBuilder(getVendedor());
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("rutas");

        String cl[] = {"id", "orden", "max(id_cliente)", "id_estado_visita", "observaciones", "fecha_visita", PlazoEntrega.COLUMN_NAME_ID};
        String where = "id_estado_visita != ?";
        // EMAIL mode leaves out routes already flagged with enviado = 1 by marcarVentasEmail().
        if (modo.equals(TipoExportacion.EMAIL))
            where = where + " AND enviado != 1";
        // Only INDIVIDUAL mode with a positive route id narrows the export to that single route;
        // the int is appended straight into the clause.
        if (modo.equals(TipoExportacion.INDIVIDUAL)  & idRuta > 0)
            where = where + " AND id == " + idRuta;

        // The one bound argument fills the "?" of the visit state test, and the rows come sorted
        // by fecha_visita.
        Cursor ctmp = qb.query(bd, cl, where, new String[]{String.valueOf(Ruta.AVisitar)}, "id_cliente", null, "fecha_visita");

        SQLiteQueryBuilder qbp = new SQLiteQueryBuilder();
        // This builder is reused for every client; only its selection argument changes on each
        // pass.
        qbp.setTables("pedidos ped inner join productos pr on (ped.id_producto = pr.codigo)");
        String cp[] = {"ped.fecha_pedido", "ped.id_cliente", "ped.id_producto", "pr.precio",
                "ped.cantidad", "ped.precio AS precio_pedido", "ped.id_plazo_entrega", "ped.id_lista_precios",
                "ped." + Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                "ped." + Pedido.COLUMN_NAME_NOTA_CAMBIO,
                "ped." + Pedido.COLUMN_NAME_NOTA_BONIF};

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);

        ctmp.moveToFirst();    // Un registro por cliente
        while (!ctmp.isAfterLast()) {
            ctmp.getString(ctmp.getColumnIndex("id"));
            String estadoVisita = ctmp.getString(ctmp.getColumnIndex("id_estado_visita"));
            observaciones = ctmp.getString(ctmp.getColumnIndex("observaciones"));

            // When the setting is on, every block carries the export time passed in, formatted as
            // dd/MM/yyyy HH:mm; otherwise it carries the route's own fecha_visita text.
            if (SettingsHelper.usaFechaExportacion(context))
                fecha_venta = sdf.format(calendar.getTime());
            else {
                fecha_venta = ctmp.getString(ctmp.getColumnIndex("fecha_visita"));
            }

            String id_cliente = ctmp.getString(2);
            idPlazoEntregaRuta = ctmp.getInt(ctmp.getColumnIndex(PlazoEntrega.COLUMN_NAME_ID));

            // Lines are matched on the client alone, so every stored line for that client lands in
            // this block, whatever its route.
            Cursor c = qbp.query(bd, cp, "ped.id_cliente = ? ",
                    new String[]{String.valueOf(id_cliente)}, null, null, null);

            sb.append("\r\n");
            sb.append("\r\n");
            sb.append(fecha_venta);
            sb.append(";");
            sb.append(id_cliente);
            sb.append(";");
            sb.append(estadoVisita);
            sb.append(";");

            c.moveToFirst();
            String codigoProducto = "";

            while (!c.isAfterLast()) {   // Productos pedidos en esa visita
                // Only a NULL order price falls back to the catalog price here; any stored value,
                // including zero, is exported as read.
                String precio = c.getString(c.getColumnIndex("precio_pedido"));
                if (precio == null)
                    precio = c.getString(c.getColumnIndex("precio"));

                codigoProducto = c.getString(c.getColumnIndex("id_producto"));
                String cantidad = c.getString(c.getColumnIndex("cantidad"));
                int idPlazoEntrega = c.getInt(c.getColumnIndex("id_plazo_entrega"));
                // A line with delivery term 0 inherits the term of its route row.
                if (idPlazoEntrega == 0){
                    idPlazoEntrega = idPlazoEntregaRuta;
                }
                int idListaPrecios = c.getInt(c.getColumnIndex("id_lista_precios"));
                double cantidadCambio = c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO));
                double cantidadBonif = c.getDouble(c.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF));
                String notaCambio = c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO));
                // Line breaks become spaces so that a note cannot split a record of the
                // CRLF-separated export.
                notaCambio = notaCambio.replaceAll("\\r\\n|\\r|\\n", " ");
                String notaBonif = c.getString(c.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF));
                notaBonif = notaBonif.replaceAll("\\r\\n|\\r|\\n", " ");

                // %.2f follows the device locale, so a bonus quantity of 1.5 prints as "1,50" on a
                // Spanish device and as "1.50" on a US one; the other fields are written as read.
                sb.append(String.format(Locale.getDefault(), "%s#%s#%s#%s#%s#%.2f#%.2f#%s#%s;",
                        codigoProducto, cantidad, precio, idPlazoEntrega,
                        idListaPrecios, cantidadCambio, cantidadBonif, notaCambio, notaBonif));

                c.moveToNext();
            }
            c.close();

            // A missing observation becomes an empty string, so the "*" marker still follows it.
            if (observaciones == null)
                observaciones = "";

            observaciones = observaciones.replaceAll("\\r\\n|\\r|\\n", " ");
            sb.append(observaciones);
            sb.append("*");
            // The route's delivery term closes the block, e.g. "sin novedad*;4" for term id 4.
            sb.append(String.format(";%1$s", idPlazoEntregaRuta));
            ctmp.moveToNext();
        }
        ctmp.close();

        bd.close();

        return sb.toString();
    }

    /**
     * Puts every route row not in AVisitar or Pendiente back to AVisitar and clears its sent flag,
     * observations and unique identifier. It then deletes the order lines of the given route, or
     * of all routes when idruta is 0 or less, and always empties temp_pedidos.
     */
    public void deleteVentas(int idruta) {
        SiMobileOpenHelper smh = new SiMobileOpenHelper(context);
        bd = smh.getReadableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables("rutas rut");
        String col[] = {"id"};
        String whcl = "id_estado_visita != ? AND id_estado_visita != ?";
        if (idruta > 0)
            whcl = whcl + " AND id == " + idruta;

        // The two bound values fill the two state tests, and the route filter, when present, is
        // appended as a literal.
        Cursor cursor = sqb.query(bd, col, whcl,
                new String[]{String.valueOf(Ruta.AVisitar), String.valueOf(Ruta.Pendiente)}, null, null, null);

        RutasDB rutas = new RutasDB(context);
        String idx;
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            idx = cursor.getString(0);
            // Each route is reloaded through RutasDB and written back in full, so only the four
            // fields set below change.
            Ruta ruta = rutas.get(idx);
            ruta.setIdEstadoVisita(Ruta.AVisitar);
            ruta.setEnviado(0);
            ruta.setObservaciones("");
            ruta.setIdentificadorUnico(null);
            rutas.update(ruta);
            cursor.moveToNext();
        }

        cursor.close();
        bd.close();
        bd = smh.getWritableDatabase();
        // A null where clause makes SQLiteDatabase.delete remove every row of pedidos.
        String sids = null;
        if (idruta > 0)
            sids = "id_ruta = " + String.valueOf(idruta);
        bd.delete("pedidos", sids, null);
        bd.close();

        // temp_pedidos is cleared completely whatever idruta was.
        bd = smh.getWritableDatabase();
        bd.delete("temp_pedidos", null, null);
        bd.close();
    }

    /**
     * Upserts a line keyed on route and product. An existing line takes the new quantity, price,
     * term, list and change and bonus values, but keeps its own id, client and date. It is updated
     * while any quantity is non-zero and deleted otherwise: an existing cantidad 5 set to 0 with
     * no change or bonus is removed. A new line is inserted only if something is ordered. A
     * non-zero cantidad counts even when negative, while change and bonus counts must be positive.
     */
    void set(Pedido p) {
        Pedido temp = this.get(p.getIdRuta(), p.getIdProducto());
        if (temp != null) {
            temp.setCantidad(p.getCantidad());
            temp.setIdPlazoEntrega(p.getIdPlazoEntrega());
            temp.setPrecio(p.getPrecio());
            temp.setIdListaPrecios(p.getIdListaPrecios());
            temp.setCantidadCambio(p.getCantidadCambio());
            temp.setCantidadBonif(p.getCantidadBonif());
            temp.setNotaCambio(p.getNotaCambio());
            temp.setNotaBonif(p.getNotaBonif());

            if (temp.getCantidad() != 0 | p.getCantidadCambio() > 0 | p.getCantidadBonif() > 0) {
                this.update(temp);
            } else {
                this.deleteProducto(temp.getIdRuta(), temp.getIdProducto());
            }

        } else if (p.getCantidad() != 0 | p.getCantidadCambio() > 0 | p.getCantidadBonif() > 0) {
            this.insert(p);
        }
    }

    /**
     * The id column is only added for update, so an insert supplies no id value.
     */
    private void cargaValoresDeEntidad(ContentValues args, Pedido p, Boolean update){
        if (update) {
            args.put(Pedido.COLUMN_NAME_ID, p.getId());
        }
        args.put(Pedido.COLUMN_NAME_ID_PRODUCTO, p.getIdProducto());
        args.put(Pedido.COLUMN_NAME_ID_RUTA, p.getIdRuta());
        args.put(Pedido.COLUMN_NAME_ID_CLIENTE, p.getIdCliente());
        args.put(Pedido.COLUMN_NAME_CANTIDAD, p.getCantidad());
        args.put(Pedido.COLUMN_NAME_FECHA_PEDIDO, p.getFecha_pedido());
        args.put(Pedido.COLUMN_NAME_PRECIO, p.getPrecio());
        args.put(Pedido.COLUMN_NAME_ID_PLAZO_ENTREGA, p.getIdPlazoEntrega());
        args.put(Pedido.COLUMN_NAME_ID_LISTA_PRECIOS, p.getIdListaPrecios());
        args.put(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO, p.getCantidadCambio());
        args.put(Pedido.COLUMN_NAME_NOTA_CAMBIO, p.getNotaCambio());
        args.put(Pedido.COLUMN_NAME_CANTIDAD_BONIF, p.getCantidadBonif());
        args.put(Pedido.COLUMN_NAME_NOTA_BONIF, p.getNotaBonif());
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
     */
    public long insert(Pedido p) {
        ContentValues args = new ContentValues();
        cargaValoresDeEntidad(args, p, false);

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.insert("pedidos", null, args);
        bd.close();

        return result;
    }

    /**
     * Matches on the line's id and returns the number of rows changed.
     */
    public long update(Pedido p) {
        ContentValues args = new ContentValues();
        cargaValoresDeEntidad(args, p, true);

        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.update("pedidos", args, "id = ?", new String[]{String.valueOf(p.getId())});
        bd.close();

        return result;
    }

    /**
     * Removes every line of one route and client, and returns how many rows were removed.
     */
    public long delete(int idRuta, int idCliente) {
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.delete("pedidos", "id_ruta = ? AND id_cliente = ?", new String[]{"" + idRuta, "" + idCliente});
        bd.close();
        return result;
    }

    /**
     * Removes the product's lines for the route whatever their client; set() uses this when a line
     * drops to zero.
     */
    private void deleteProducto(int idRuta, String idProducto) {
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        bd.delete("pedidos", "id_ruta = ? AND id_producto = ?", new String[]{"" + idRuta, idProducto});
        bd.close();
    }

    public long deleteAll() {
        bd = new SiMobileOpenHelper(context).getWritableDatabase();
        long result = bd.delete("pedidos", null, null);
        bd.close();
        return result;
    }

    /**
     * Returns the first line for the route and product, or null when none exists. It reads pedidos
     * without a join, so the description and family are passed as empty strings.
     */
    public Pedido get(int idRuta, String idProducto) {
        List<Pedido> pl = new ArrayList<Pedido>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        String[] columns = new String[]{"id", "id_ruta", "id_cliente", "id_producto",
                "cantidad", "fecha_pedido", "precio",
                "id_plazo_entrega", "id_lista_precios",
                Pedido.COLUMN_NAME_CANTIDAD_CAMBIO,
                Pedido.COLUMN_NAME_CANTIDAD_BONIF,
                Pedido.COLUMN_NAME_NOTA_CAMBIO,
                Pedido.COLUMN_NAME_NOTA_BONIF};

        Cursor cursor = bd.query("pedidos", columns, "id_ruta =? AND id_producto =?",
                new String[]{String.valueOf(idRuta), String.valueOf(idProducto)}, null, null, null);

        cursor.moveToFirst();
        Pedido p;

        // Por cada pedido, agregar a la lista
        while (!cursor.isAfterLast()) {
            String codprod = cursor.getString(cursor.getColumnIndex("id_producto"));
            Producto prod = new ProductosDB(context).get(codprod);
            p = new Pedido(
                    cursor.getInt(cursor.getColumnIndex("id")),
                    cursor.getInt(cursor.getColumnIndex("id_ruta")),
                    codprod,
                    prod,
                    cursor.getDouble(cursor.getColumnIndex("cantidad")),
                    cursor.getDouble(cursor.getColumnIndex("precio")),
                    "",
                    cursor.getInt(cursor.getColumnIndex("id_cliente")), "",
                    cursor.getInt(cursor.getColumnIndex("id_plazo_entrega")),
                    cursor.getInt(cursor.getColumnIndex("id_lista_precios")),
                    cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_CAMBIO)),
                    cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_CAMBIO)),
                    cursor.getDouble(cursor.getColumnIndex(Pedido.COLUMN_NAME_CANTIDAD_BONIF)),
                    cursor.getString(cursor.getColumnIndex(Pedido.COLUMN_NAME_NOTA_BONIF)));

            // Index 5 is "fecha_pedido" in the columns array above; reordering that array would
            // change which value is read here.
            p.setFecha_pedido(cursor.getString(5));
            pl.add(p);
            cursor.moveToNext();
        }

        cursor.close();
        bd.close();

        if (pl.size() > 0)
            return pl.get(0);
        else
            return null;
    }

    /**
     * Takes each family that has at least one ordered product and sums the ordered quantity over
     * every catalog product of that family, valuing it at the catalog price. For example, product
     * A at 10 with 3 ordered and B at 2.5 with 4 ordered give a total of 40 and a quantity of 7.
     */
    public List<Ventas> ventasPorFamilia() {
        int family_qty;
        double total;

        ArrayList<Ventas> list = new ArrayList<Ventas>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        // Select family distinct by products on orders
        Cursor cfamilia = bd.rawQuery("select distinct pr.id_familia " +
                "from productos pr inner join pedidos ped on " +
                "(pr.codigo = ped.id_producto)", null);

        Log.d("Ventas por familia: ", "familias por productos pedidos: " + cfamilia.getCount());

        cfamilia.moveToFirst();
        while (!cfamilia.isAfterLast()) {
            family_qty = 0;
            total = 0.00;

            // Select products by family selected before
            Cursor cprod = bd.rawQuery("select codigo, precio from productos where id_familia=?",
                    new String[]{cfamilia.getString(0)});
            cprod.moveToFirst();
            while (!cprod.isAfterLast()) {
                // Select sum of quantity of products ordered
                Cursor csumPedidos = bd.rawQuery("select sum(cantidad) from pedidos " +
                        "where id_producto=?", new String[]{cprod.getString(0)});
                csumPedidos.moveToFirst();

                // Each sum is read as an int, so fractional quantities lose their decimals before
                // they are priced.
                int product_qty = csumPedidos.getInt(0);

                total += product_qty * cprod.getDouble(1);
                family_qty += product_qty;

                csumPedidos.close();
                cprod.moveToNext();
            }
            cprod.close();

            // The family code is read from the same column twice, once as int and once as text.
            list.add(new Ventas(0, cfamilia.getInt(0),
                    cfamilia.getString(0),
                    0, "", family_qty, total));
            cfamilia.moveToNext();
        }
        cfamilia.close();

        bd.close();
        return list;
    }

    /**
     * Builds one entry per ordered product, with the summed quantity times the catalog price; 4
     * units at 2.5 give 10.
     */
    public List<Ventas> ventasPorProducto() {
        ArrayList<Ventas> list = new ArrayList<Ventas>();

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        // Select product distinct on orders
        Cursor cprod = bd.rawQuery("select distinct pr.codigo from productos pr inner join pedidos ped "
                + "on (pr.codigo = ped.id_producto)", null);

        cprod.moveToFirst();
        while (!cprod.isAfterLast()) {
            // Select price and descripcion of product
            Cursor cprecio = bd.rawQuery("select precio, desc_corta from productos where codigo=?",
                    new String[]{cprod.getString(0)});
            // Select sum of quantity of products ordered
            Cursor csumPedidos = bd.rawQuery("select sum(cantidad) from pedidos where id_producto=?",
                    new String[]{cprod.getString(0)});
            cprecio.moveToFirst();
            csumPedidos.moveToFirst();

            list.add(new Ventas(0, 0, "", cprod.getInt(0),
                    cprecio.getString(1), csumPedidos.getInt(0), csumPedidos.getInt(0) * cprecio.getDouble(0)));
            csumPedidos.close();
            cprecio.close();
            cprod.moveToNext();
        }

        cprod.close();
        bd.close();
        return list;
    }

    /**
     * Unlike the per-family and per-product totals, this uses the price stored on each line, so a
     * line saved with price 0 adds nothing; the join still drops lines with no catalog product.
     */
    public double vendido() {

        bd = new SiMobileOpenHelper(context).getReadableDatabase();

        // Total of ordered price times quantity
        Cursor cprod = bd.rawQuery("select sum(ped.precio * ped.cantidad) from productos pr inner join pedidos ped " + "on (pr.codigo = ped.id_producto)", null);

        double result = 0.00;
        cprod.moveToFirst();
        result = cprod.getDouble(0);

        cprod.close();
        bd.close();

        return result;
    }

    /**
     * Sets enviado to 1 on each visited route (not AVisitar or Pendiente) still marked '0', so the
     * next EMAIL export from listventas() skips them.
     */
    void marcarVentasEmail() {
        bd = new SiMobileOpenHelper(context).getReadableDatabase();
        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables("rutas");
        String cl[] = {"id", "orden", "id_cliente", "id_estado_visita", "observaciones"};
        String where = "id_estado_visita != ? AND id_estado_visita != ? AND enviado = '0'";
        Cursor ctmp = sqb.query(bd, cl, where,
                new String[]{String.valueOf(Ruta.AVisitar), String.valueOf(Ruta.Pendiente)}, null, null, null);

        RutasDB rutas = new RutasDB(context);
        String idx;
        Ruta ruta;

        ctmp.moveToFirst();
        while (!ctmp.isAfterLast()) {
            idx = ctmp.getString(0);
            ruta = rutas.get(idx);
            ruta.setEnviado(1);
            rutas.update(ruta);
            ctmp.moveToNext();
        }
        ctmp.close();
        bd.close();
    }
}
