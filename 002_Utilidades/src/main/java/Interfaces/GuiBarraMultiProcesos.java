package Interfaces;

import javax.swing.JFrame;

/**
 * Ventana de progreso de una transmision a varios equipos: una barra con su
 * titulo y su linea de texto por equipo.
 */
public class GuiBarraMultiProcesos extends Thread
{
    /**
     * A single GuiBarraProceso holds one bar per equipment, in the order of titulos.
     */
    private GuiBarraProceso barras;

    /**
     * Constructor de la clase.
     */
    public GuiBarraMultiProcesos( JFrame f, int idioma, int cantidad, String[] titulos )
    {
        barras  = new GuiBarraProceso(f, idioma, cantidad, titulos);
    }

    /**
     * Muestra la ventana.
     */
    @Override
    public void run()
    {
        // The window runs on this thread only when it is started with start(). Calling run()
        // directly uses the caller's thread.
        barras.run();
    }

    public void cambiarTitulo( String[] titulo )
    {
        barras.cambiarTitulo(titulo);
    }

    /**
     * Actualiza la barra del proceso idx, como GuiBarraProceso.valorizaBarra.
     */
    public void valorizaBarra( int idx, int porcentaje, String texto )
    {
        // idx selects the equipment's bar, by its position in titulos.
        barras.valorizaBarra(idx, porcentaje, texto);
    }

    public boolean estaActiva()
    {
        return( barras.estaActiva() );
    }

    public void cerrar()
    {
        barras.cerrar();
    }
}
