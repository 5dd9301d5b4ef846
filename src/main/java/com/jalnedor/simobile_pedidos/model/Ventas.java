/*
 * Holds one sales summary line; the family and product ids are stored but have no getters, so only
 * id, descriptions, quantity and total can be read back.
 */
package com.jalnedor.simobile_pedidos.model;

/**
 * A sales summary line: per family or per product, with the quantity and the total sold.
 */
public class Ventas {
    private int id;
    private int idFamilia;
    private String descFamilia;
    private int idProducto;
    private String descProducto;
    private int cantidad;
    /**
     * A double, so totals keep their fractional part, subject to the usual binary rounding.
     */
    private double total;

    public Ventas(int id, int idFamilia, String descFamilia, int idProducto, String descProducto,
                  int cantidad, double total) {
        this.id = id;
        this.idFamilia = idFamilia;
        this.descFamilia = descFamilia;
        this.idProducto = idProducto;
        this.descProducto = descProducto;
        this.cantidad = cantidad;
        this.total = total;
    }

    public int getId() {
        return id;
    }

    public String getDescFamilia() {
        return descFamilia;
    }

    public String getDescProducto() {
        return descProducto;
    }

    public int getCantidad() {
        return cantidad;
    }

    public double getTotal() {
        return total;
    }
}
