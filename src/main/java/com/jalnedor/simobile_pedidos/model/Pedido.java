/*
 * Holds one order line: a product id and an optional in-memory Producto, a quantity and a price,
 * ids for route, client, delivery term and price list, and separate quantities and notes for
 * exchanges and bonuses. Every field except fecha_pedido comes from the single constructor, and
 * fecha_pedido stays null until setFecha_pedido is called. Unlike the other models in this
 * package, the setters return void, so calls can't be chained.
 */
package com.jalnedor.simobile_pedidos.model;

public class Pedido {

    public static String TABLE_NAME = "pedidos";
    public static String COLUMN_NAME_ID = "id";
    public static String COLUMN_NAME_FECHA_PEDIDO = "fecha_pedido";
    public static String COLUMN_NAME_ID_RUTA = "id_ruta";
    public static String COLUMN_NAME_ID_PRODUCTO = "id_producto";
    public static String COLUMN_NAME_CANTIDAD = "cantidad";
    public static String COLUMN_NAME_PRECIO = "precio";
    public static String COLUMN_NAME_ID_CLIENTE = "id_cliente";
    public static String COLUMN_NAME_ID_PLAZO_ENTREGA = "id_plazo_entrega";
    public static String COLUMN_NAME_ID_LISTA_PRECIOS = "id_lista_precios";
    public static String COLUMN_NAME_CAMBIO = "cambio";
    public static String COLUMN_NAME_CANTIDAD_CAMBIO = "cantidad_cambio";
    public static String COLUMN_NAME_NOTA_CAMBIO = "nota_cambio";
    public static String COLUMN_NAME_CANTIDAD_BONIF = "cantidad_bonif";
    public static String COLUMN_NAME_NOTA_BONIF = "nota_bonif";
    public static String COLUMN_NAME_DESCUENTO = "descuento";

    private int id;
    private int idRuta;
    private String idProducto;
    private Producto producto; //solo en memoria
    private double cantidad;
    private double precio;
    private String descCorta;
    /**
     * idCliente is an int here, whereas CtaCteCliente stores its client id as a String, so values
     * passed between the two need converting.
     */
    private int idCliente;
    private String idFamilia;
    private String fecha_pedido;
    private int idPlazoEntrega;
    private int idListaPrecios;
    private double cantidadCambio;
    private double cantidadBonif;
    private String notaCambio;
    private String notaBonif;



    /**
     * Parameters alternate quantity and note (cantidadCambio, notaCambio, cantidadBonif,
     * notaBonif), and many are adjacent ints or doubles, so a swapped argument compiles silently.
     * idProducto and producto are stored independently, with no check that producto's code matches
     * idProducto.
     */
    public Pedido(int id, int idRuta, String idProducto, Producto producto, double cantidad, double precio, String descCorta, int idCliente, String idFamilia, int idPlazoEntrega, int idListaPrecios, double cantidadCambio, String notaCambio, double cantidadBonif, String notaBonif) {

        this.id = id;
        this.idRuta = idRuta;
        this.idProducto = idProducto;
        this.producto = producto;
        this.cantidad = cantidad;
        this.precio = precio;
        this.descCorta = descCorta;
        this.idCliente = idCliente;
        this.idFamilia = idFamilia;
        this.idPlazoEntrega = idPlazoEntrega;
        this.idListaPrecios = idListaPrecios;
        this.cantidadCambio = cantidadCambio;
        this.cantidadBonif = cantidadBonif;
        this.notaCambio = notaCambio;
        this.notaBonif = notaBonif;
    }

    /**
     * Widens the int id to long; setId still takes an int, so ids stay within the int range.
     */
    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * idRuta, idProducto, descCorta, idCliente and idFamilia have getters but no setters, so they
     * are fixed once the object is constructed.
     */
    public int getIdRuta() {
        return idRuta;
    }

    public String getIdProducto() {
        return idProducto;
    }

    public double getCantidad() {
        return cantidad;
    }

    public void setCantidad(double cantidad) {
        this.cantidad = cantidad;
    }

    public String getDescCorta() {
        return descCorta;
    }

    /**
     * precio is held per order line, separate from the Producto's own prices, so setPrecio changes
     * this line without touching producto.
     */
    public double getPrecio() {
        return precio;
    }

    public void setPrecio(double precio) {
        this.precio = precio;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public String getIdFamilia() {
        return idFamilia;
    }

    public String getFecha_pedido() {
        return fecha_pedido;
    }

    public void setFecha_pedido(String fecha_pedido) {
        this.fecha_pedido = fecha_pedido;
    }

    public int getIdPlazoEntrega() {
        return idPlazoEntrega;
    }

    public void setIdPlazoEntrega(int idPlazoEntrega) {
        this.idPlazoEntrega = idPlazoEntrega;
    }

    public int getIdListaPrecios() {
        return idListaPrecios;
    }

    public void setIdListaPrecios(int idListaPrecios) {
        this.idListaPrecios = idListaPrecios;
    }

    public double getCantidadCambio() {
        return cantidadCambio;
    }

    public void setCantidadCambio(double cantidadCambio) {
        this.cantidadCambio = cantidadCambio;
    }

    public double getCantidadBonif() {
        return cantidadBonif;
    }

    public void setCantidadBonif(double cantidadBonif) {
        this.cantidadBonif = cantidadBonif;
    }

    public String getNotaCambio() {
        return notaCambio;
    }

    public void setNotaCambio(String notaCambio) {
        this.notaCambio = notaCambio;
    }

    public String getNotaBonif() {
        return notaBonif;
    }

    public void setNotaBonif(String notaBonif) {
        this.notaBonif = notaBonif;
    }

    /**
     * Returns whatever Producto the constructor or setProducto supplied, which may be null since
     * neither checks it.
     */
    public Producto getProducto() {
        return producto;
    }

    public void setProducto(Producto producto) {
        this.producto = producto;
    }
}
