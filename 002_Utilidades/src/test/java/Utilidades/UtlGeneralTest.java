/*
 * Tests that pin validarHora's padding and fallback, and the transpose-then-drop-nulls step used
 * to turn per-command rows into per-equipment lists.
 */
package Utilidades;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Reglas de UtlGeneral en las que se apoyan el driver y el temporizador.
 */
public class UtlGeneralTest
{
    @Test
    public void validarHoraCompletaODevuelveCero()
    {
        // "9:5" is padded to "09:05"; hour 25 is out of range and "hora" fails to parse, so both
        // give "00:00".
        assertEquals("09:05", UtlGeneral.validarHora("9:5"));
        assertEquals("00:00", UtlGeneral.validarHora("25:00"));
        assertEquals("00:00", UtlGeneral.validarHora("hora"));
    }

    @Test
    public void comandosPorEquipoComoLosArmaJEvleLio()
    {
        // Filas: comandos en orden; columnas: equipos
        String[][]  comandos    = { { "T011001", "T021001" }, { null, "T021002" }, { null, null } };
        // Transposing turns column 1 into row 1, and reducirArray then drops its nulls while
        // keeping the order.
        assertArrayEquals(  new String[]{ "T021001", "T021002" },
                            UtlGeneral.reducirArray(UtlGeneral.invertirMatriz(comandos)[1]) );
        assertArrayEquals(  new String[]{ "T011001" },
                            UtlGeneral.reducirArray(UtlGeneral.invertirMatriz(comandos)[0]) );
    }
}
