package Comunicaciones;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Lectura de un archivo XML: cada elemento con la etiqueta indicada es un
 * registro y el texto de sus hijos nombrados en campos son sus columnas.
 */
public class ComLeerXML
{
    private static final String[]   TXT_ERROR   = { "No se pudo leer el archivo ", "Could not read file " };
    /**
     * The array starts empty so a failed read gives zero records instead of null.
     */
    private String[][]              resultado   = new String[0][0];

    /**
     * Constructor de la clase, lee los registros del archivo.
     */
    public ComLeerXML( String archivo, int idioma, String etiqueta, String[] campos )
    {
        try
        {
            // Elements with the tag are found at any depth, in document order.
            NodeList    nodos   = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                    .parse(new File(archivo)).getElementsByTagName(etiqueta);
            // Rows are allocated before they are filled, so an exception partway leaves the later
            // rows with null cells.
            resultado   = new String[nodos.getLength()][campos.length];
            for( int i=0; i<nodos.getLength(); i++ )
            {
                for( int j=0; j<campos.length; j++ )
                {
                    NodeList    hijos   = ((Element) nodos.item(i)).getElementsByTagName(campos[j]);
                    // Only the first child with the field name is used, with its text trimmed. A
                    // missing field leaves the cell null.
                    if( hijos.getLength() > 0 )
                        resultado[i][j] = hijos.item(0).getTextContent().trim();
                }
            }
        } catch( Exception e ){ System.err.println(TXT_ERROR[idioma] + archivo + ": " + e.getMessage()); }
    }

    /**
     * Registros leidos, una fila por elemento y una columna por campo.
     */
    public String[][] obtenerResultado()
    {
        return( resultado );
    }

    /**
     * Cantidad de registros leidos.
     */
    public int obtenerCantidadDeRegistros()
    {
        return( resultado.length );
    }
}
