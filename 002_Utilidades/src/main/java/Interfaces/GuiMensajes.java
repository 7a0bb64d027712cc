/*
 * Shows modal dialogs for validation warnings, information messages with an optional detail, and
 * long read-only text. Each public method builds its content and hands it to mostrar, which opens
 * a single-button JOptionPane. The button label, and the validation title, come from TXT_MSJ,
 * which is indexed by the language, so idioma must be 0 (Spanish) or 1 (English). Because mostrar
 * either runs the dialog directly on the event thread or waits for it with invokeAndWait, every
 * public method returns only after the user has closed its dialog.
 */
package Interfaces;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Ventanas modales de mensajes: validaciones, informacion y textos extensos.
 */
public class GuiMensajes
{
    // Textos de las ventanas, { Español, Ingles }
    private static final String[][] TXT_MSJ =
    {
        { "Validación", "Validation" },
        { "Aceptar", "Accept" }
    };

    /**
     * Muestra un aviso de validacion y luego devuelve el foco al componente
     * indicado.
     */
    public static void abrirMensajeValidacion(  JFrame      f,
                                                int         idioma,
                                                String      mensaje,
                                                Component   foco    )
    {
        // The title is looked up before anything is shown, so an idioma other than 0 or 1 throws
        // an index exception and no dialog opens.
        mostrar(f, idioma, TXT_MSJ[0][idioma], mensaje, JOptionPane.WARNING_MESSAGE);
        // This runs only after mostrar returns, which happens once the modal dialog is closed, so
        // focus goes back to the field after the user dismisses the warning.
        if( foco != null )
            foco.requestFocus();
    }

    /**
     * Muestra un mensaje de informacion con su detalle debajo, si lo tiene.
     */
    public static void abrirMensajeInfo(    JFrame  f,
                                            int     idioma,
                                            String  titulo,
                                            String  mensaje,
                                            String  detalle )
    {
        Object  contenido   = mensaje;
        // A null or empty detail leaves the message alone; otherwise a two-element array makes
        // JOptionPane stack the message above the detail.
        if( detalle != null && detalle.length() > 0 )
            contenido   = new Object[]{ mensaje, detalle };
        mostrar(f, idioma, titulo, contenido, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Muestra un texto extenso en un area de solo lectura con desplazamiento.
     */
    public static void mostrarTextoExtendido(   JFrame  f,
                                                int     idioma,
                                                String  titulo,
                                                String  subtitulo,
                                                String  texto   )
    {
        // The area is read-only and sits in a scroll pane fixed at 600x300, so a long text scrolls
        // instead of stretching the dialog; the subtitle is shown above it.
        JTextArea   area    = new JTextArea(texto);
        area.setEditable(false);
        JScrollPane panel   = new JScrollPane(area);
        panel.setPreferredSize(new Dimension(600, 300));
        mostrar(f, idioma, titulo, new Object[]{ subtitulo, panel }, JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Abre la ventana modal en el hilo de eventos con el boton de aceptar.
     */
    private static void mostrar(    final JFrame    f,
                                    final int       idioma,
                                    final String    titulo,
                                    final Object    contenido,
                                    final int       tipo    )
    {
        // The options array holds one label, which is also the initial value, so the dialog has
        // exactly one button; the chosen index is not used.
        Runnable    ventana = () -> JOptionPane.showOptionDialog(   f,
                                                                    contenido,
                                                                    titulo,
                                                                    JOptionPane.DEFAULT_OPTION,
                                                                    tipo,
                                                                    null,
                                                                    new Object[]{ TXT_MSJ[1][idioma] },
                                                                    TXT_MSJ[1][idioma]  );
        try
        {
            // invokeAndWait cannot be called from the event thread itself, so that case runs the
            // dialog inline; from any other thread the caller blocks until the dialog closes, and
            // interruption or invocation errors are only printed.
            if( SwingUtilities.isEventDispatchThread() )
                ventana.run();
            else
                SwingUtilities.invokeAndWait(ventana);
        } catch( Exception e ){ e.printStackTrace(); }
    }
}
