package Utilidades;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Rutinas generales de conversion y validacion de datos compartidas por los
 * programas del sistema.
 */
public class UtlGeneral
{
    // Carpeta de trabajo en la que se encuentran los archivos del sistema
    public static final String  PATH_SISTEMA    = System.getProperty("user.dir");

    /**
     * Convierte un codigo hexadecimal en su caracter ASCII, por ejemplo "2"
     * devuelve el caracter STX.
     */
    public static String convertirHexaToASCII( String hexa )
    {
        // Parses base 16, so "41" gives 'A' (65). Invalid text throws NumberFormatException.
        // Values above FFFF are truncated by the char cast.
        return( String.valueOf((char) Integer.parseInt(hexa, 16)) );
    }

    /**
     * Devuelve el valor si es un entero valido, de lo contrario el valor por
     * defecto.
     */
    public static String validarInteger( String valor, String porDefecto )
    {
        try
        {
            // The trimmed value is returned, so " 12 " gives "12". Null, "1.5" or values outside
            // int range give the default.
            Integer.parseInt(valor.trim());
            return( valor.trim() );
        } catch( Exception e ){ return( porDefecto ); }
    }

    /**
     * Quita los acentos y demas marcas diacriticas del texto.
     */
    public static String quitarAcentos( String texto )
    {
        // NFD splits "á" into "a" plus a combining accent. Removing \p{M} keeps "a", and likewise
        // "ñ" becomes "n".
        return( Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "") );
    }

    /**
     * Adapta el valor a la cantidad de caracteres indicada; los valores de
     * tipo "INT" se completan con ceros a la izquierda.
     */
    public static String adaptarCantidadCaracteres( String valor, int cantidad, String tipo )
    {
        // Any other type is returned as is, neither padded nor cut.
        if( !tipo.equals("INT") )
            return( valor );
        while( valor.length() < cantidad )
            valor   = "0" + valor;
        // Longer values keep the rightmost characters: ("7", 3) gives "007" and ("12345", 3) gives
        // "345".
        return( valor.substring(valor.length() - cantidad) );
    }

    /**
     * Escribe el mensaje en la consola precedido y seguido por la cantidad de
     * lineas en blanco indicadas.
     */
    public static void escribirMensajeEnConsola(    String  mensaje,
                                                    int     lineasAntes,
                                                    int     lineasDespues,
                                                    boolean saltoDeLinea )
    {
        for( int i=0; i<lineasAntes; i++ )
            System.out.println();
        System.out.print(mensaje + (saltoDeLinea ? System.lineSeparator() : ""));
        for( int i=0; i<lineasDespues; i++ )
            System.out.println();
    }

    /**
     * Fecha actual con formato dd/MM/yyyy.
     */
    public static String obtenerFecha()
    {
        // A new SimpleDateFormat on each call because instances are not thread-safe. The default
        // time zone applies.
        return( new SimpleDateFormat("dd/MM/yyyy").format(new Date()) );
    }

    /**
     * Hora actual con formato HH:mm:ss.
     */
    public static String obtenerHora()
    {
        return( new SimpleDateFormat("HH:mm:ss").format(new Date()) );
    }

    /**
     * Devuelve el arreglo sin sus elementos nulos.
     */
    public static String[] reducirArray( String[] datos )
    {
        // Copied into an ArrayList because the fixed-size list from Arrays.asList throws on
        // removeIf. The input array is left unchanged and order is kept.
        ArrayList<String>   lista   = new ArrayList<String>(Arrays.asList(datos));
        lista.removeIf(d -> d == null);
        return( lista.toArray(new String[0]) );
    }

    /**
     * Devuelve la matriz transpuesta: la columna i pasa a ser la fila i.
     */
    public static String[][] invertirMatriz( String[][] matriz )
    {
        // The column count comes from the first row. Shorter later rows throw, and extra cells in
        // longer rows are dropped. An empty matrix gives an empty result.
        int         columnas    = (matriz.length == 0) ? 0 : matriz[0].length;
        String[][]  invertida   = new String[columnas][matriz.length];
        for( int i=0; i<matriz.length; i++ )
            for( int j=0; j<columnas; j++ )
                invertida[j][i] = matriz[i][j];
        return( invertida );
    }

    /**
     * Devuelve el mayor de los dos valores.
     */
    public static int obtenerMaximo( int a, int b )
    {
        return( Math.max(a, b) );
    }

    /**
     * Devuelve la hora con formato "hh:mm" completando con ceros, o "00:00"
     * si el valor no es una hora valida.
     */
    public static String validarHora( String hora )
    {
        try
        {
            // A missing minutes part throws and ends in "00:00". The length check rejects "9:5:1".
            // Example: "9:5" gives "09:05".
            String[]    partes  = hora.trim().split(":");
            int         h       = Integer.parseInt(partes[0]),
                        m       = Integer.parseInt(partes[1]);
            if( partes.length == 2 && h >= 0 && h < 24 && m >= 0 && m < 60 )
                return( String.format("%02d:%02d", h, m) );
        } catch( Exception e ){}
        return( "00:00" );
    }
}
