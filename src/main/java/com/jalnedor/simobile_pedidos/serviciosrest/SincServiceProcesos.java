/*
 * Lists the synchronization steps, each with the integer code sent in SincService broadcasts and a
 * display name. fromInteger scans all constants and falls back to NONE, so codes must stay
 * distinct; they need not follow declaration order, as CONFIGURACIONES is 500. ToString is a
 * separate method from toString.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

public enum SincServiceProcesos
{
    NONE(0,"NONE"),
    PEDIDOS(1000,"PEDIDOS"),
    CONFIGURACIONES(500,"CONFIGURACIONES"),
    RUTAS(2000,"RUTAS"),
    CLIENTES(2100,"CLIENTES"),
    RUTASCLIENTES(2200,"RUTASCLIENTES"),
    CUENTASCORRIENTES(2300,"CUENTASCORRIENTES"),
    RUBROS(3000,"RUBROS"),
    PRODUCTOS(3100,"PRODUCTOS"),
    PRODUCTOSPRECIOS(3200,"PRODUCTOSPRECIOS");

    private final int valor;
    private final String nombre;

    private SincServiceProcesos(int valorOpcion, String nombreOpcion){
        valor = valorOpcion;
        nombre = nombreOpcion;
    }

    public int valor() {return valor;}

    public boolean Compare(int numero) { return valor == numero; }

    public static SincServiceProcesos fromInteger(int numero)
    {
        for (SincServiceProcesos item : SincServiceProcesos.values()) {
            if (item.Compare(numero))
                return item;
        }

        return NONE;
    }

    public String ToString()
    {
        return nombre;
    }
}
