/*
 * Represents one product's sale price within a named price list, with the date that price was last
 * updated, and carries the table and column names for it as static fields. The String-date
 * constructor parses the date with Util.StringToCalendar and passes the result to the Calendar
 * constructor, which does the assignments. Setters return this to allow chained calls.
 */
package com.jalnedor.simobile_pedidos.model;

import com.jalnedor.simobile_pedidos.util.Util;

import java.util.Calendar;

public class ListaDePrecios {
    public static String TABLE_NAME = "lista_precios";
    public static String COLUMN_NAME_CODIGO_PRODUCTO = "codigo_producto";
    public static String COLUMN_NAME_ID_LISTA_PRECIOS = "id_lista_precios";
    public static String COLUMN_NAME_NOMBRE_LISTA_PRECIOS = "nombre_lista_precios";
    public static String COLUMN_NAME_PRECIO_VENTA = "precio_venta";
    public static String COLUMN_NAME_FECHA_ACTUALIZACION = "fecha_actualizacion";

    private String codigoProducto;
    private int idListaPrecios;
    private String nombreListaPrecios;
    private double precioVenta;
    private Calendar fechaActualizacion;

    /**
     * Private and empty, so it is reachable only through this() in the Calendar constructor, and
     * outside code can't build an instance with every field at its default.
     */
    private ListaDePrecios(){}

    public ListaDePrecios(String codigoProducto, int idListaPrecios, String nombreListaPrecios, double precioVenta, Calendar fechaActualizacion){
        this();
        this.codigoProducto = codigoProducto;
        this.idListaPrecios = idListaPrecios;
        this.nombreListaPrecios = nombreListaPrecios;
        this.precioVenta = precioVenta;
        this.fechaActualizacion = fechaActualizacion;
    }

    /**
     * The two public constructors differ only in the last parameter's type, so passing a String
     * selects this one and the date is parsed before any field is set.
     */
    public ListaDePrecios(String codigoProducto, int idListaPrecios, String nombreListaPrecios, double precioVenta, String fechaActualizacion){
        this(codigoProducto, idListaPrecios, nombreListaPrecios, precioVenta, Util.StringToCalendar(fechaActualizacion));
    }

    public String getCodigoProducto() {
        return codigoProducto;
    }

    public ListaDePrecios setCodigoProducto(String codigoProducto) {
        this.codigoProducto = codigoProducto;
        return this;
    }

    public int getIdListaPrecios() {
        return idListaPrecios;
    }

    public ListaDePrecios setIdListaPrecios(int idListaPrecios) {
        this.idListaPrecios = idListaPrecios;
        return this;
    }

    public String getNombreListaPrecios() {
        return nombreListaPrecios;
    }

    public ListaDePrecios setNombreListaPrecios(String nombreListaPrecios) {
        this.nombreListaPrecios = nombreListaPrecios;
        return this;
    }

    public double getPrecioVenta() {
        return precioVenta;
    }

    public ListaDePrecios setPrecioVenta(double precioVenta) {
        this.precioVenta = precioVenta;
        return this;
    }

    /**
     * Returns the stored Calendar itself, so changing it through the returned reference also
     * changes this object.
     */
    public Calendar getFechaActualizacion() {
        return fechaActualizacion;
    }

    public ListaDePrecios setFechaActualizacion(Calendar fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
        return this;
    }
}
