package com.jalnedor.simobile_pedidos.model;

/**
 * One row of emails: the addresses the sales export is sent to.
 */
public class Email {
    public static String TABLE_NAME = "emails";
    public static String COLUMN_NAME_ID = "codigo";
    public static String COLUMN_NAME_NOMBRE = "desc";

    private int codigo;
    private String desc;

    public Email(int codigo, String desc) {
        this.codigo = codigo;
        this.desc = desc;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getDesc() {
        return desc;
    }
}
