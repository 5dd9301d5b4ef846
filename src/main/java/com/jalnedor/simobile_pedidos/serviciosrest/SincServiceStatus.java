/*
 * Lists the states a synchronization step passes through, each with the integer code sent in
 * broadcasts and a display name. fromInteger returns PENDIENTE for an unknown code, so a broadcast
 * without CURRENT_STATUS also reads as PENDIENTE.
 */
package com.jalnedor.simobile_pedidos.serviciosrest;

public enum SincServiceStatus
{
    PENDIENTE(0,"PENDIENTE"),
    EJECUTANDO(1,"EJECUTANDO"),
    EXITOSO(2,"EXITOSO"),
    FALLIDO(3,"FALLIDO");

    private final int valor;
    private final String nombre;

    private SincServiceStatus(int valorOpcion, String nombreOpcion){
        valor = valorOpcion;
        nombre = nombreOpcion;
    }

    public int valor() {return valor;}

    public boolean Compare(int numero) { return valor == numero; }

    public static SincServiceStatus fromInteger(int numero)
    {
        for (SincServiceStatus item : SincServiceStatus.values()) {
            if (item.Compare(numero))
                return item;
        }

        return PENDIENTE;
    }

    public String ToString()
    {
        return nombre;
    }
}
