/*
 * STAND-IN (sustituto) de la API javax.comm, de la que no hay un jar servido que funcione aqui:
 * cada puerto serie se puentea a la direccion TCP host:puerto dada por la propiedad del sistema
 * javax.comm.<nombre del puerto>, por ejemplo -Djavax.comm./dev/ttyS2=localhost:9101.
 * Solo tiene los miembros que usa EvleLio.Comunicacion.
 */
package javax.comm;

import java.util.EventObject;

/**
 * Evento de un puerto serie.
 */
public class SerialPortEvent extends EventObject
{
    public static final int DATA_AVAILABLE  = 1;
    private int             tipo;

    public SerialPortEvent( SerialPort fuente, int tipo )
    {
        super(fuente);
        this.tipo   = tipo;
    }

    public int getEventType()
    {
        return( tipo );
    }
}
