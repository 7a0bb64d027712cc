/*
 * STAND-IN (sustituto) de la API javax.comm, de la que no hay un jar servido que funcione aqui:
 * cada puerto serie se puentea a la direccion TCP host:puerto dada por la propiedad del sistema
 * javax.comm.<nombre del puerto>, por ejemplo -Djavax.comm./dev/ttyS2=localhost:9101.
 * Solo tiene los miembros que usa EvleLio.Comunicacion.
 */
package javax.comm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Puerto serie abierto: sus flujos son los del socket y su oyente recibe
 * DATA_AVAILABLE una vez por cada llegada de bytes nuevos.
 */
public class SerialPort
{
    public static final int DATABITS_8          = 8,
                            STOPBITS_2          = 2,
                            PARITY_NONE         = 0,
                            FLOWCONTROL_NONE    = 0;
    private Socket          socket;
    private Runnable        alCerrar;
    private InputStream     entrada;
    // Bytes ya leidos de la entrada: leidos + disponibles son los bytes llegados
    private volatile long   leidos  = 0;

    SerialPort( Socket socket, Runnable alCerrar ) throws IOException
    {
        this.socket     = socket;
        this.alCerrar   = alCerrar;
        entrada         = new FilterInputStream(socket.getInputStream())
        {
            @Override
            public int read() throws IOException
            {
                int c   = super.read();
                if( c >= 0 )
                    leidos++;
                return( c );
            }

            @Override
            public int read( byte[] b, int desde, int cantidad ) throws IOException
            {
                int n   = super.read(b, desde, cantidad);
                if( n > 0 )
                    leidos  += n;
                return( n );
            }
        };
    }

    // La configuracion de la linea no aplica sobre TCP: se acepta sin efecto
    public void setSerialPortParams( int baudios, int bitsDatos, int bitsParada, int paridad ) {}
    public void setFlowControlMode( int modo ) {}
    /**
     * This is ignored, so the listener gets DATA_AVAILABLE whether or not it was called;
     * javax.comm sends it only after notifyOnDataAvailable(true).
     */
    public void notifyOnDataAvailable( boolean activar ) {}
    public void notifyOnBreakInterrupt( boolean activar ) {}
    public void notifyOnOutputEmpty( boolean activar ) {}

    public InputStream getInputStream() throws IOException
    {
        return( entrada );
    }

    public OutputStream getOutputStream() throws IOException
    {
        return( socket.getOutputStream() );
    }

    /**
     * Registra el oyente: un hilo del puerto le avisa cada vez que llegan
     * bytes nuevos, y no otra vez mientras esperan sin leerse.
     */
    public void addEventListener( final SerialPortEventListener oyente )
    {
        // A second listener just starts another thread here, where javax.comm throws
        // TooManyListenersException.
        Thread  hilo    = new Thread(() ->
        {
            long    llegados    = 0;
            try
            {
                while( !socket.isClosed() )
                {
                    // leidos antes que available(): una lectura en medio solo resta
                    long    total   = leidos;
                    total   += entrada.available();
                    if( total > llegados )
                    {
                        llegados    = total;
                        oyente.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
                    }
                    Thread.sleep(5);
                }
            } catch( Exception e ){}
        });
        hilo.setDaemon(true);
        hilo.start();
    }

    /**
     * Cierra el puerto y lo deja libre.
     */
    public void close()
    {
        try
        {
            socket.close();
        } catch( IOException e ){}
        alCerrar.run();
    }
}
