package com.jalnedor.simobile_pedidos.model;

/**
 * One row of familias (rubros). The family spinner shows toString, that is the description.
 */
public class Familia {
    public static String TABLE_NAME = "familias";
    public static String COLUMN_NAME_ID = "codigo";
    public static String COLUMN_NAME_NOMBRE = "desc";

    private String codigo;
    private String desc;

    public Familia(String codigo, String desc) {
        this.codigo = codigo;
        this.desc = desc;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
