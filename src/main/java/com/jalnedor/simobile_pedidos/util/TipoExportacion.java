/*
 * Lists the five kinds of export as plain constants with no behaviour of their own.
 */
package com.jalnedor.simobile_pedidos.util;

public enum TipoExportacion {
    NORMAL,
    EMAIL,
    REENVIO_EMAIL,
    BACKUP,
    INDIVIDUAL;
}
