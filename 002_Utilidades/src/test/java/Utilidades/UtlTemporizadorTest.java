/*
 * Tests UtlTemporizador against in-memory H2 databases built from the classpath script. The static
 * callbacks push into one shared queue, and the tests wait on that queue for the firings and
 * button presses they expect. Each test uses its own database URL. The form test builds the form
 * on the event thread, finds its dialog among all open windows, walks its components, and clicks
 * the button it needs. The last test checks the delay computed for the day after today, the day
 * before today, a time already passed today, and day 8.
 */
package Utilidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Comunicaciones.ComConexion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Trabajos de UtlTemporizador: temporizadores de la tabla y su formulario.
 */
public class UtlTemporizadorTest
{
    /**
     * 86,400,000 ms, one day.
     */
    static final long           DIA         = 1000L * 60 * 60 * 24;
    /**
     * Static because the callbacks are static methods; the queue holds 10 entries, and add throws
     * once it is full.
     */
    static BlockingQueue<String[]>  disparos = new ArrayBlockingQueue<String[]>(10);

    public static void alDispararse( String[] datos ) { disparos.add(datos); }

    /**
     * Records the parameter, the number of values received and the first value, so the test can
     * check what the button passed.
     */
    public static void alPresionar( String parametro, String[] valores )
    {
        disparos.add(new String[]{ parametro, String.valueOf(valores.length), valores[0] });
    }

    @Test
    public void temporizadorDeMetodoSeDisparaDesdeLaTabla() throws Exception
    {
        String  url = "jdbc:h2:mem:temporizadores;DB_CLOSE_DELAY=-1";
        try( Connection c = DriverManager.getConnection(url, "sa", "") )
        {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:Temporizador.sql'");
            PreparedStatement   ps  = c.prepareStatement("INSERT INTO Temporizador VALUES (?,?,?,?,?,?,?,?,?)");
            String      ahora   = new SimpleDateFormat("HH:mm").format(new Date());
            // Rows 0 and 1 are due at the current minute, and row 2 at 00:00, which has already
            // passed today.
            Object[][]  filas   =
            {
                { 0, "Sin unidades", 8, ahora, 1, 0, "", 0, 0 },
                { 1, "Cada minuto", 9, ahora, 1, 2, "", 1, 3 },
                { 2, "Suspendido", 10, "00:00", 1, 0, "", 0, 0 }
            };
            for( Object[] fila : filas )
            {
                for( int i=0; i<fila.length; i++ )
                    ps.setObject(i+1, fila[i]);
                ps.executeUpdate();
            }
        }
        UtlTemporizador.obtenerTemporizadores(  null, new ComConexion(url, "sa", ""), 0, UtlTemporizadorTest.class,
                                                UtlTemporizadorTest.class.getMethod("alDispararse", String[].class) );
        // Waits up to five seconds for each firing; a null second result means fewer than two
        // timers fired.
        String[]    uno     = disparos.poll(5, TimeUnit.SECONDS),
                    dos     = disparos.poll(5, TimeUnit.SECONDS);
        assertNotNull("el temporizador no se disparo", dos);
        // Sin unidades se repite cada dia, y no impide programar las demas filas
        String[]    datos   = uno[0].equals("1") ? uno : dos;
        assertEquals("0", (datos == uno ? dos : uno)[0]);
        // The callback is expected to receive the row's columns as strings in table order: the
        // first three inserted values here, and the ninth as datos[8].
        assertArrayEquals(new String[]{ "1", "Cada minuto", "9" }, new String[]{ datos[0], datos[1], datos[2] });
        assertEquals("3", datos[8]);
        // No third firing is expected, so the 00:00 row must stay quiet for at least one more
        // second.
        assertEquals(null, disparos.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void recargarConTodosLosLugaresOcupados() throws Exception
    {
        String  url = "jdbc:h2:mem:llenos;DB_CLOSE_DELAY=-1";
        try( Connection c = DriverManager.getConnection(url, "sa", "") )
        {
            c.createStatement().execute("RUNSCRIPT FROM 'classpath:Temporizador.sql'");
            // Every row is identical except its key, so the table fills all MAX_CANT_TEMP places.
            PreparedStatement   ps  = c.prepareStatement("INSERT INTO Temporizador VALUES (?,'Manana',0,'00:00',1,0,'',0,0)");
            for( int i=0; i<UtlTemporizador.MAX_CANT_TEMP; i++ )
            {
                ps.setInt(1, i);
                ps.executeUpdate();
            }
        }
        ComConexion cx      = new ComConexion(url, "sa", "");
        Method      metodo  = UtlTemporizadorTest.class.getMethod("alDispararse", String[].class);
        UtlTemporizador.obtenerTemporizadores(null, cx, 0, UtlTemporizadorTest.class, metodo);
        // The second load runs with every place already taken, and the index is still expected to
        // stop at MAX_CANT_TEMP.
        UtlTemporizador.obtenerTemporizadores(null, cx, 0, UtlTemporizadorTest.class, metodo);
        assertEquals(UtlTemporizador.MAX_CANT_TEMP, UtlTemporizador.idxObjeto);
    }

    @Test
    public void formularioLlamaAlMetodoDelBoton() throws Exception
    {
        // Only entry 10 names an existing method; the others name accion0 to accion9, which this
        // class does not define.
        String[]    clase   = new String[11],
                    metodo  = new String[11];
        for( int i=0; i<11; i++ )
        {
            clase[i]    = UtlTemporizadorTest.class.getName();
            metodo[i]   = i == 10 ? "alPresionar" : "accion" + i;
        }
        // Mas opciones de importador que dias, acciones y grupos
        String[][]  opciones    = new String[12][];
        for( int i=0; i<opciones.length; i++ )
            opciones[i] = new String[]{ "Opcion " + i, "Option " + i };
        // The form is built on the event thread, and invokeAndWait returns only once it exists.
        SwingUtilities.invokeAndWait(() -> UtlTemporizador.instanciarABMTemporizador(
                null, "ABM Temporizadores", 1, "Temporizador", "", clase, metodo,
                new String[]{ "Mensaje", "Metodo" }, opciones,
                new String[][]{ { "Todos", "All" }, { "Uno", "One" } } ));
        JDialog     ventana = null;
        for( Window w : Window.getWindows() )
            if( w instanceof JDialog && "ABM Temporizadores".equals(((JDialog) w).getTitle()) )
                ventana = (JDialog) w;
        assertNotNull(ventana);
        ArrayList<Component>    comps   = new ArrayList<Component>();
        listar(ventana, comps);
        ArrayList<Integer>      items   = new ArrayList<Integer>();
        JButton                 buscar  = null;
        for( Component c : comps )
        {
            if( c instanceof JComboBox )
                items.add(((JComboBox<?>) c).getItemCount());
            // The button is found by its label, which the test expects to be the method name.
            if( c instanceof JButton && "alPresionar".equals(((JButton) c).getText()) )
                buscar  = (JButton) c;
        }
        // Expected item counts of the combos in the order they appear in the component tree.
        assertEquals("[11, 2, 12, 2]", items.toString());
        final JButton   boton   = buscar;
        // Clicking on the event thread runs the button's action there; the result comes back
        // through the queue.
        SwingUtilities.invokeAndWait(() -> boton.doClick());
        String[]    rta = disparos.poll(5, TimeUnit.SECONDS);
        // The first value passed is expected to be a SELECT query, followed by nine form values.
        assertTrue(rta[0], rta[0].startsWith("SELECT codTemp AS \"Code\""));
        assertEquals("9", rta[1]);
        ventana.dispose();
    }

    /**
     * Depth-first walk that adds every descendant, including containers themselves.
     */
    static void listar( Container c, ArrayList<Component> comps )
    {
        for( Component hijo : c.getComponents() )
        {
            comps.add(hijo);
            if( hijo instanceof Container )
                listar((Container) hijo, comps);
        }
    }

    @Test
    public void tiempoFaltanteSegunDiaYHora()
    {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int     hoy     = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String  ahora   = new SimpleDateFormat("HH:mm").format(new Date());
        // Mañana a esta hora: un dia, menos los segundos ya corridos del minuto
        long    t       = UtlTemporizador.obtenerTiempoFaltante(hoy % 7 + 1, ahora);
        assertTrue(String.valueOf(t), t > DIA - 61000 && t < DIA + 1000);
        // Ayer a esta hora: faltan seis dias
        t   = UtlTemporizador.obtenerTiempoFaltante(hoy == 1 ? 7 : hoy - 1, ahora);
        assertTrue(String.valueOf(t), t > 6 * DIA - 61000 && t < 6 * DIA + 1000);
        // Hoy a las 00:00 ya paso: negativo, el llamador suma una semana
        assertTrue(UtlTemporizador.obtenerTiempoFaltante(hoy, "00:00") <= 0);
        // Cada X horas con la hora ya pasada arranca enseguida
        assertEquals(0, UtlTemporizador.obtenerTiempoFaltante(8, "00:00"));
    }
}
