/*
 * Runnable demo that creates an in-memory H2 database from the classpath script and inserts two
 * timer rows set to the current minute. It passes the connection to UtlTemporizador with mostrar
 * as the callback, then opens the timer form with every class entry set to this class and every
 * method entry set to presionar. Both callbacks are public and static and only print what they
 * receive; presionar takes a (String, String[]) pair.
 */
package Utilidades;

import Comunicaciones.ComConexion;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Ejemplo de uso de UtlTemporizador sobre una base H2 en memoria: un
 * temporizador de mensaje, otro que invoca un metodo cada minuto y el
 * formulario de temporizadores.
 */
public class EjemploTemporizador
{
    public static void mostrar( String[] datos )
    {
        System.out.println("Temporizador: " + Arrays.toString(datos));
    }

    public static void presionar( String parametro, String[] valores )
    {
        System.out.println(parametro + " " + Arrays.toString(valores));
    }

    public static void main( String[] args ) throws Exception
    {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs, so the later
        // ComConexion on the same URL sees the inserted rows. The HH:mm time makes both rows due
        // at the current minute.
        String      url     = "jdbc:h2:mem:ejemplo;DB_CLOSE_DELAY=-1",
                    hora    = new SimpleDateFormat("HH:mm").format(new Date());
        Connection  c       = DriverManager.getConnection(url, "sa", "");
        c.createStatement().execute("RUNSCRIPT FROM 'classpath:Temporizador.sql'");
        // The sixth and ninth columns are fixed at 0 and 1; each row's seven values fill the other
        // placeholders in order.
        PreparedStatement   ps  = c.prepareStatement("INSERT INTO Temporizador VALUES (?,?,?,?,?,0,?,?,1)");
        Object[][]  filas   = { { 1, "Aviso", 0, hora, 0, "Hola", 0 }, { 2, "Cada minuto", 9, hora, 1, "", 1 } };
        for( Object[] fila : filas )
        {
            for( int i=0; i<fila.length; i++ )
                ps.setObject(i+1, fila[i]);
            ps.executeUpdate();
        }
        UtlTemporizador.obtenerTemporizadores(  null, new ComConexion(url, "sa", ""), 0, EjemploTemporizador.class,
                                                EjemploTemporizador.class.getMethod("mostrar", String[].class) );
        // Eleven entries, each naming this class and presionar.
        String[]    clase   = new String[11],
                    metodo  = new String[11];
        Arrays.fill(clase, EjemploTemporizador.class.getName());
        Arrays.fill(metodo, "presionar");
        UtlTemporizador.instanciarABMTemporizador(  null, "Temporizadores", 0, "Temporizador", "", clase, metodo,
                                                    new String[]{ "Mostrar mensaje", "Invocar metodo" },
                                                    new String[][]{ { "Ninguna", "None" } },
                                                    new String[][]{ { "Todos", "All" } } );
    }
}
