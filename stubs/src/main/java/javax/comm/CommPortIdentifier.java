/*
 * STAND-IN (sustituto) de la API javax.comm, de la que no hay un jar servido que funcione aqui:
 * cada puerto serie se puentea a la direccion TCP host:puerto dada por la propiedad del sistema
 * javax.comm.<nombre del puerto>, por ejemplo -Djavax.comm./dev/ttyS2=localhost:9101.
 * Solo tiene los miembros que usa EvleLio.Comunicacion.
 */
package javax.comm;

import java.io.IOException;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identificador de un puerto serie.
 */
public class CommPortIdentifier
{
    // Puertos abiertos en este momento
    private static final Set<String>    abiertos    = ConcurrentHashMap.newKeySet();
    private String                      nombre,
                                        direccion;

    private CommPortIdentifier( String nombre, String direccion )
    {
        this.nombre     = nombre;
        this.direccion  = direccion;
    }

    /**
     * Busca el puerto por su nombre en las propiedades del sistema.
     */
    public static CommPortIdentifier getPortIdentifier( String nombre ) throws NoSuchPortException
    {
        String  direccion   = System.getProperty("javax.comm." + nombre);
        if( direccion == null || direccion.indexOf(':') < 0 )
            throw new NoSuchPortException(nombre);
        return( new CommPortIdentifier(nombre, direccion) );
    }

    /**
     * Abre el puerto conectandose a su direccion; falla si ya esta abierto.
     */
    public SerialPort open( String duenio, int espera ) throws PortInUseException
    {
        // The owner name and the wait time are ignored here; javax.comm waits up to that many
        // milliseconds for the port to free.
        if( !abiertos.add(nombre) )
            throw new PortInUseException(nombre);
        int     separador   = direccion.lastIndexOf(':');
        try
        {
            Socket  socket  = new Socket(   direccion.substring(0, separador),
                                            Integer.parseInt(direccion.substring(separador + 1)) );
            return( new SerialPort(socket, () -> abiertos.remove(nombre)) );
        } catch( IOException e )
        {
            abiertos.remove(nombre);
            throw new IllegalStateException("No responde el equipo del puerto " + nombre + " (" + direccion + ")", e);
        }
    }
}
