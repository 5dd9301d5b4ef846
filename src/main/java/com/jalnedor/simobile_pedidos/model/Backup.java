package com.jalnedor.simobile_pedidos.model;

/**
 * One row of backup: the text of a sales export, by seller and date.
 */
public class Backup {
    private int id;
    private String vendedor;
    private String fecha_venta;
    private String backup;

    public Backup(int id, String vendedor, String fecha_venta, String backup) {
        this.id = id;
        this.vendedor = vendedor;
        this.fecha_venta = fecha_venta;
        this.backup = backup;
    }

    public String getVendedor() {
        return vendedor;
    }

    public String getFecha_venta() {
        return fecha_venta;
    }

    public String getBackup() {
        return backup;
    }
}
