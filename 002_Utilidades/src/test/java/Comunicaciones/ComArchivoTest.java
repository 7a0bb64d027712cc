/*
 * JUnit 4 tests that fix the expected behaviour of ComArchivo's static line counting and range
 * reading on small files, plus one check of how ComLeerXML extracts records. crear writes a text
 * as UTF-8 into a new file inside the rule's temporary folder and returns its path. Each test
 * builds its own files, so no test depends on another.
 */
package Comunicaciones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Reglas de lineas de ComArchivo tal como JEvleLio lee sus archivos, y
 * registros de ComLeerXML.
 */
public class ComArchivoTest
{
    /**
     * The rule gives each test a fresh empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder  carpeta = new TemporaryFolder();

    String crear( String nombre, String texto ) throws Exception
    {
        File    f   = carpeta.newFile(nombre);
        Files.write(f.toPath(), texto.getBytes(StandardCharsets.UTF_8));
        return( f.getPath() );
    }

    @Test
    public void confTieneIdiomaYDosFilasDeModelo() throws Exception
    {
        // The file has a language code followed by two model rows, each ending in a newline.
        String  conf    = crear("CONF.JDG", "01\n\"PLUs\",\"6\"\n\"Horarios\",\"2\"\n");
        // JEvleLio: idioma en la linea 1, entidades 1..contar(1,0)-1 con la linea i en la fila i-2
        assertEquals("01", ComArchivo.leerArchivo(conf, 0, 1).substring(0, 2));
        // For three newline-terminated lines the test expects a count of 4, so cantEntidades is 3,
        // and index 3 is then expected to return the last model row.
        int     cantEntidades   = ComArchivo.contarLineasArchivo(conf, 1, 0) - 1;
        assertEquals(3, cantEntidades);
        assertEquals("\"PLUs\",\"6\"\n", ComArchivo.leerArchivo(conf, 2, 2));
        assertEquals("\"Horarios\",\"2\"\n", ComArchivo.leerArchivo(conf, cantEntidades, cantEntidades));
    }

    @Test
    public void infoConCrLfDaComandosSinRetorno() throws Exception
    {
        // The lines end in CRLF, and the second line is empty.
        String  info    = crear("INFO.JDG", "T011001000125ARROZ\r\n\r\nT011002\r\n");
        int     cant    = ComArchivo.contarLineasArchivo(info, 0, 0) - 1;
        String[]    lineas  = new String[cant];
        for( int i=1; i<=cant; i++ )
            lineas[i-1] = ComArchivo.leerArchivo(info, i, i);
        // Each line is expected back with its CR dropped and a single "\n", and the empty line as
        // just "\n".
        assertArrayEquals(new String[]{ "T011001000125ARROZ\n", "\n", "T011002\n" }, lineas);
    }

    @Test
    public void archivoInexistenteNoTieneLineas()
    {
        // This path is never created; the test expects 0 lines and an empty string rather than an
        // exception.
        String  falta   = new File(carpeta.getRoot(), "COM.JDG").getPath();
        assertEquals(0, ComArchivo.contarLineasArchivo(falta, 0, 0));
        assertEquals("", ComArchivo.leerArchivo(falta, 0, 1));
    }

    @Test
    public void logConErroresSuperaLasTresLineasDeCabecera() throws Exception
    {
        String      log     = crear("LOG.JDG", "");
        ComArchivo  archivo = new ComArchivo(log, "rw");
        archivo.escribirLinea("*** cabecera ***");
        archivo.escribirLinea("*** fecha ***");
        archivo.escribirLinea("");
        // After three lines are written, one of them empty, the expected count is 4, and it rises
        // to 5 after the next line.
        assertEquals(4, ComArchivo.contarLineasArchivo(log, 1, 0));
        archivo.escribirLinea("# error");
        archivo.cerrarArchivo();
        assertEquals(5, ComArchivo.contarLineasArchivo(log, 1, 0));
    }

    @Test
    public void xmlDaUnaFilaPorElemento() throws Exception
    {
        String  xml = crear("JEvleLio.xml", "<jevlelio><equipo><nroEquipo>01</nroEquipo><tpoEquipo>K</tpoEquipo></equipo>"
                                          + "<equipo><tpoEquipo>F</tpoEquipo><nroEquipo>02</nroEquipo></equipo></jevlelio>");
        // The second element lists its fields in reverse order; the row is expected in the
        // requested field order, with null for the absent parametro1.
        ComLeerXML  lector  = new ComLeerXML(xml, 0, "equipo", new String[]{ "nroEquipo", "tpoEquipo", "parametro1" });
        assertEquals(2, lector.obtenerCantidadDeRegistros());
        assertArrayEquals(new String[]{ "02", "F", null }, lector.obtenerResultado()[1]);
    }
}
