/*
 * STAND-IN (sustituto) de la API javax.comm, de la que no hay un jar servido que funcione aqui:
 * cada puerto serie se puentea a la direccion TCP host:puerto dada por la propiedad del sistema
 * javax.comm.<nombre del puerto>, por ejemplo -Djavax.comm./dev/ttyS2=localhost:9101.
 * Solo tiene los miembros que usa EvleLio.Comunicacion.
 */
package javax.comm;

public class PortInUseException extends Exception
{
    public PortInUseException( String puerto )
    {
        super(puerto);
    }
}
