package Comunicaciones;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Manejo de archivos de texto del sistema (UTF-8). Las lineas se numeran
 * desde 1 y son los tramos entre los saltos de linea, por lo que un archivo
 * que termina en salto tiene una ultima linea vacia. Un "\r" antes del "\n"
 * forma parte del salto.
 */
public class ComArchivo
{
    public static final String  SEPARADOR   = File.separator;
    private RandomAccessFile    archivo;

    /**
     * Constructor de la clase, abre el archivo para agregarle lineas al final.
     */
    public ComArchivo( String nombre, String modo ) throws IOException
    {
        archivo = new RandomAccessFile(nombre, modo);
        // Writes always go to the end of the file, even when it is opened in "rw" mode.
        archivo.seek(archivo.length());
    }

    /**
     * Agrega el texto y un salto de linea al final del archivo.
     */
    public void escribirLinea( String texto ) throws IOException
    {
        // The line break is always "\n", whatever the platform.
        archivo.write((texto + "\n").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Cierra el archivo.
     */
    public void cerrarArchivo() throws IOException
    {
        archivo.close();
    }

    /**
     * Devuelve las lineas desde..hasta, cada una con su salto; desde 0 es la
     * primera y hasta 0 la ultima. Un archivo que no se puede leer no tiene
     * lineas.
     */
    private static List<String> obtenerLineas( String nombre, int desde, int hasta )
    {
        List<String>    lineas;
        try
        {
            String  texto   = new String(Files.readAllBytes(Paths.get(nombre)), StandardCharsets.UTF_8);
            // "\r\n" is turned into "\n" before splitting. The lookbehind keeps each "\n" on its
            // own line, and -1 keeps the last piece. For example, "a\nb\n" gives "a\n", "b\n" and
            // "".
            lineas  = Arrays.asList(texto.replace("\r\n", "\n").split("(?<=\n)", -1));
        } catch( IOException e ){ return( Collections.emptyList() ); }
        int     inicio  = Math.max(desde, 1),
                fin     = (hasta == 0) ? lineas.size() : Math.min(hasta, lineas.size());
        if( inicio > fin )
            return( Collections.emptyList() );
        // The result is a read-only view of the split lines.
        return( lineas.subList(inicio - 1, fin) );
    }

    /**
     * Cantidad de lineas desde..hasta del archivo.
     */
    public static int contarLineasArchivo( String nombre, int desde, int hasta )
    {
        return( obtenerLineas(nombre, desde, hasta).size() );
    }

    /**
     * Texto de las lineas desde..hasta del archivo, o "" si no se puede leer.
     */
    public static String leerArchivo( String nombre, int desde, int hasta )
    {
        return( String.join("", obtenerLineas(nombre, desde, hasta)) );
    }

    /**
     * Elimina el archivo.
     */
    public static void eliminarArchivo( String nombre )
    {
        // The result of delete is ignored, so a missing file is not reported.
        new File(nombre).delete();
    }

    /**
     * Crea el archivo vacio si no existe.
     */
    public static void crearArchivo( String nombre )
    {
        try
        {
            new File(nombre).createNewFile();
        } catch( IOException e ){ e.printStackTrace(); }
    }
}
