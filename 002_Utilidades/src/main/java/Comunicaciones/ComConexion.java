package Comunicaciones;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Conexion JDBC a la base de datos del sistema.
 */
public class ComConexion
{
    private Connection      conexion;
    // Resultado de la ultima consulta ejecutada
    public ResultSet        rs;

    /**
     * Constructor de la clase, abre la conexion con la base de datos.
     */
    public ComConexion( String url, String usuario, String clave ) throws SQLException
    {
        // DriverManager chooses the driver from the URL.
        conexion    = DriverManager.getConnection(url, usuario, clave);
    }

    /**
     * Ejecuta la consulta y deja su resultado en rs.
     */
    public void ejecutarQuery( String query ) throws SQLException
    {
        // Each call replaces rs, so read the previous result before running the next query.
        rs  = conexion.createStatement().executeQuery(query);
    }
}
