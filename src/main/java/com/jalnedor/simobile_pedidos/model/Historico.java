/*
 * Read-only record of how much one client bought of one product, with the product's short
 * description; the constructor fixes every value and the getters only return them.
 */
package com.jalnedor.simobile_pedidos.model;

/**
 * One row of historico: the quantities a client bought of a product in the last four periods.
 */
public class Historico {
    private int id;
    private int idCliente;
    private String codigoProducto;
    /**
     * The four quantities are separate ints rather than an array, so callers pick a period by its
     * getter; nothing here orders, checks or sums them.
     */
    private int cantidad1;
    private int cantidad2;
    private int cantidad3;
    private int cantidad4;
    private String descCorta;

    public Historico(int id, int idCliente, String codigoProducto, int cantidad1, int cantidad2,
                     int cantidad3, int cantidad4, String descCorta) {
        this.id = id;
        this.idCliente = idCliente;
        this.codigoProducto = codigoProducto;
        this.cantidad1 = cantidad1;
        this.cantidad2 = cantidad2;
        this.cantidad3 = cantidad3;
        this.cantidad4 = cantidad4;
        this.descCorta = descCorta;
    }

    public int getId() {
        return id;
    }

    public int getIdCliente() {
        return idCliente;
    }

    public String getCodigoProducto() {
        return codigoProducto;
    }

    public int getCantidad1() {
        return cantidad1;
    }

    public int getCantidad2() {
        return cantidad2;
    }

    public int getCantidad3() {
        return cantidad3;
    }

    public int getCantidad4() {
        return cantidad4;
    }

    public String getDescCorta() {
        return descCorta;
    }
}
