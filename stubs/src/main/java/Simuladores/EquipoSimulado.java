/*
 * STAND-IN (sustituto) de una balanza o registradora, para probar el driver sin el equipo:
 * escucha en localhost, muestra cada trama que recibe (STX + comando + checksum + EOT) y la
 * responde con BEL + respuesta + checksum + EOT. La respuesta es letra, equipo (2), ultimos dos
 * digitos del codigo (2), codigo de error (2) y datos; con F, solo error y datos.
 * Errores: 10 checksum incorrecto; los codigos 5xxx (y 4xxx con F) son lecturas que responden 01
 * con los datos de la siguiente linea "CODIGO DATOS" del archivo de registros, o 02 si no quedan;
 * todo lo demas responde 01.
 * Uso: java Simuladores.EquipoSimulado <puerto> [registros] [F]
 */
package Simuladores;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EquipoSimulado
{
    static final char           STX         = 2,
                                EOT         = 4,
                                BEL         = 7;
    private ServerSocket        servidor;
    private boolean             formatoF;
    // Lineas "CODIGO DATOS" que aun no se leyeron
    private List<String>        registros   = new ArrayList<String>();
    // Tramas recibidas, sin STX ni EOT
    public List<String>         recibidos   = Collections.synchronizedList(new ArrayList<String>());

    public EquipoSimulado( int puerto, String archivoRegistros, boolean formatoF ) throws IOException
    {
        servidor        = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        this.formatoF   = formatoF;
        if( archivoRegistros != null )
            registros.addAll(Files.readAllLines(Paths.get(archivoRegistros)));
    }

    public int obtenerPuerto()
    {
        return( servidor.getLocalPort() );
    }

    /**
     * Atiende las conexiones, cada una en su hilo, hasta que se cierre el
     * servidor.
     */
    public void atender()
    {
        try
        {
            while( true )
            {
                final Socket    conexion    = servidor.accept();
                new Thread(() -> atenderConexion(conexion)).start();
            }
        } catch( IOException e ){}
    }

    public void cerrar() throws IOException
    {
        servidor.close();
    }

    private void atenderConexion( Socket conexion )
    {
        try( Socket s = conexion )
        {
            Reader          entrada = new InputStreamReader(s.getInputStream());
            OutputStream    salida  = s.getOutputStream();
            StringBuilder   trama   = null;
            int             c;
            while( (c = entrada.read()) != -1 )
            {
                if( c == STX )
                    trama   = new StringBuilder();
                else if( c == EOT && trama != null )
                {
                    System.out.println("Recibe: " + trama);
                    recibidos.add(trama.toString());
                    String  respuesta   = responder(trama.toString());
                    if( respuesta != null )
                    {
                        salida.write(respuesta.getBytes());
                        salida.flush();
                    }
                    trama   = null;
                }
                else if( trama != null )
                    trama.append((char) c);
            }
        } catch( IOException e ){}
    }

    /**
     * Arma la respuesta enmarcada a la trama recibida; null no responde.
     */
    protected String responder( String trama )
    {
        String  comando = trama.length() < 2 ? "" : trama.substring(0, trama.length() - 2),
                error   = "01",
                datos   = "";
        if( comando.length() < 7 || !checkSum(2, comando).equals(trama.substring(trama.length() - 2)) )
            error   = "10";
        else if( comando.charAt(3) == '5' || (formatoF && comando.charAt(3) == '4') )
        {
            datos   = siguienteRegistro(comando.substring(3, 7));
            error   = (datos == null) ? "02" : "01";
        }
        String  cabecera    = comando.length() < 7 ? "" : comando.substring(0, 3) + comando.substring(5, 7);
        return( responderCon(formatoF ? "" : cabecera, error, datos == null ? "" : datos) );
    }

    protected String responderCon( String cabecera, String error, String datos )
    {
        String  respuesta   = cabecera + error + datos;
        return( BEL + respuesta + checkSum(7, respuesta) + EOT );
    }

    private synchronized String siguienteRegistro( String codigo )
    {
        for( Iterator<String> i = registros.iterator(); i.hasNext(); )
        {
            String  registro    = i.next();
            if( registro.startsWith(codigo + " ") )
            {
                i.remove();
                return( registro.substring(5) );
            }
        }
        return( null );
    }

    // (inicio + suma de los codigos de los caracteres) mod 256, en dos digitos hexadecimales
    static String checkSum( int inicio, String texto )
    {
        int suma    = inicio;
        for( char c : texto.toCharArray() )
            suma    += c;
        return( String.format("%02X", suma % 256) );
    }

    public static void main( String[] args ) throws IOException
    {
        EquipoSimulado  equipo  = new EquipoSimulado(   Integer.parseInt(args[0]),
                                                        args.length > 1 && !args[1].equals("F") ? args[1] : null,
                                                        args[args.length - 1].equals("F") );
        System.out.println("Equipo simulado escuchando en localhost:" + equipo.obtenerPuerto());
        equipo.atender();
    }
}
