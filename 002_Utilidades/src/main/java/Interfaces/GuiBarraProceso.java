package Interfaces;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Ventana de progreso de una transmision: una barra (0-100) y una linea de
 * texto por proceso. Cerrar la ventana cancela la transmision. Los componentes
 * se tocan siempre en el hilo de eventos.
 */
public class GuiBarraProceso implements Runnable
{
    private int                 idxIdioma;
    private JDialog             ventana;
    private JProgressBar[]      barras;
    private JLabel[]            textos;
    /**
     * Volatile because it is written on the event thread (window closing) and by cerrar from any
     * thread, and estaActiva reads it from the transmission thread.
     */
    private volatile boolean    activa  = true;

    /**
     * Constructor de la clase, ventana de una sola barra.
     */
    public GuiBarraProceso( JFrame f, int idioma )
    {
        // A one-element array holding null, so no title label is added above the single bar.
        this(f, idioma, 1, new String[1]);
    }

    /**
     * Ventana con una barra por proceso, cada una bajo su titulo.
     */
    GuiBarraProceso( final JFrame f, int idioma, final int cantidad, final String[] titulos )
    {
        idxIdioma   = idioma;
        barras      = new JProgressBar[cantidad];
        textos      = new JLabel[cantidad];
        // The arrays are created before this task is queued. invokeLater runs tasks in order, so a
        // later run or valorizaBarra from the same thread finds the window and bars already built.
        SwingUtilities.invokeLater(() ->
        {
            ventana = new JDialog(f);
            ventana.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            ventana.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing( WindowEvent e )
                {
                    activa  = false;
                }
            });
            JPanel  panel   = new JPanel(new GridLayout(0, 1, 4, 4));
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            for( int i=0; i<cantidad; i++ )
            {
                // titulos needs at least cantidad entries. A null title adds only the bar and its
                // text line.
                if( titulos[i] != null )
                    panel.add(new JLabel(titulos[i]));
                barras[i]   = new JProgressBar(0, 100);
                barras[i].setStringPainted(true);
                barras[i].setPreferredSize(new Dimension(460, 20));
                // A single space rather than an empty string, so pack reserves a line of height
                // for texts set later.
                textos[i]   = new JLabel(" ");
                panel.add(barras[i]);
                panel.add(textos[i]);
            }
            ventana.getContentPane().add(panel);
            ventana.pack();
            ventana.setLocationRelativeTo(null);
        });
    }

    /**
     * Muestra la ventana.
     */
    @Override
    public void run()
    {
        // If the window was closed or cerrar ran before this task, activa is false and the window
        // stays hidden.
        SwingUtilities.invokeLater(() -> ventana.setVisible(activa));
    }

    /**
     * Cambia el titulo de la ventana por el del idioma configurado.
     */
    public void cambiarTitulo( final String[] titulo )
    {
        // titulo needs one entry per language; it is indexed by the language given to the
        // constructor.
        SwingUtilities.invokeLater(() -> ventana.setTitle(titulo[idxIdioma]));
    }

    /**
     * Actualiza la barra con el porcentaje (-1 la deja como esta) y el texto
     * (null conserva el anterior).
     */
    public void valorizaBarra( int porcentaje, String texto )
    {
        valorizaBarra(0, porcentaje, texto);
    }

    void valorizaBarra( final int idx, final int porcentaje, final String texto )
    {
        SwingUtilities.invokeLater(() ->
        {
            // Any negative percentage leaves the bar as it is, not only -1.
            if( porcentaje >= 0 )
                barras[idx].setValue(porcentaje);
            if( texto != null )
                textos[idx].setText(texto);
        });
    }

    /**
     * Indica si la ventana sigue abierta, es decir si la transmision no fue
     * cancelada por el usuario.
     */
    public boolean estaActiva()
    {
        return( activa );
    }

    /**
     * Cierra la ventana.
     */
    public void cerrar()
    {
        activa  = false;
        SwingUtilities.invokeLater(() -> ventana.dispose());
    }
}
