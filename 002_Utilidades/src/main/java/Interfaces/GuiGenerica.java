package Interfaces;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Formulario generico armado a partir de la definicion de sus componentes,
 * sus parametros, las listas relacionadas y las acciones de cada uno.
 */
public class GuiGenerica extends JDialog
{
    /**
     * A component is enabled only when par[4] equals this value. It is static and not final, so a
     * change affects every form built afterwards.
     */
    static String                   si          = "0";
    static final int                ETIQUETA    = 1,
                                    TEXTO       = 2,
                                    NUMERICO    = 3,
                                    AREA        = 6,
                                    COMBO       = 7;
    // Componentes de ingreso de datos en el orden del formulario
    private ArrayList<JComponent>   entradas    = new ArrayList<JComponent>();

    /**
     * Constructor de la clase. obj[2] lista los tipos de componentes hasta un
     * 0, parObj[2] sus parametros (x, y, ancho, alto, habilitado, texto...),
     * objRelacionados los items de cada combo, acciones[2] la accion de cada
     * componente de ingreso y acciones[3] y acciones[4] las filas de botones.
     */
    public GuiGenerica( JFrame          f,
                        int             idioma,
                        int[][]         obj,
                        String[][][]    parObj,
                        Object[][][]    objRelacionados,
                        String[][][]    acciones,
                        String[]        opcGen,
                        boolean         visible )
    {
        super(f, opcGen[0]);
        JPanel  panel       = new JPanel(new GridBagLayout());
        int     idxCombo    = 0;
        // obj[2] must end with a 0, or the loop runs past the end of the array.
        for( int k=0; obj[2][k] != 0; k++ )
        {
            // parObj[2][k] holds the parameters of the k-th entry of obj[2]. Indexes 0 to 3 set
            // the grid cell and index 4 the enabled flag.
            String[]    par     = parObj[2][k];
            JComponent  comp    = null,
                        vista   = null;
            if( obj[2][k] == ETIQUETA )
                comp    = new JLabel(par[5]);
            else if( obj[2][k] == TEXTO || obj[2][k] == NUMERICO )
            {
                // par[5] is the initial text, par[7] the column count and par[6] the tooltip.
                // Non-numeric sizes throw NumberFormatException.
                comp    = new JTextField(par[5], Integer.parseInt(par[7]));
                comp.setToolTipText(par[6]);
            }
            else if( obj[2][k] == AREA )
            {
                // par[6] and par[7] give rows and columns, par[8] the tooltip, and par[9] to
                // par[11] the font family, style and size. Any style other than BOLD or ITALIC
                // becomes PLAIN.
                comp    = new JTextArea(par[5], Integer.parseInt(par[6]), Integer.parseInt(par[7]));
                comp.setToolTipText(par[8]);
                int estilo  = par[10].equals("BOLD") ? Font.BOLD : par[10].equals("ITALIC") ? Font.ITALIC : Font.PLAIN;
                comp.setFont(new Font(par[9], estilo, Integer.parseInt(par[11])));
                // The scroll pane goes into the layout, but the area itself stays in entradas so
                // its text can be read.
                vista   = new JScrollPane(comp);
            }
            else if( obj[2][k] == COMBO )
            {
                JComboBox<Object>   combo   = new JComboBox<Object>();
                // idxCombo counts combos only: the n-th combo of the form takes its items from
                // objRelacionados[n][0]. Null items are skipped.
                for( Object item : objRelacionados[idxCombo++][0] )
                    if( item != null )
                        combo.addItem(item);
                combo.setToolTipText(par[6]);
                comp    = combo;
            }
            // comp is set only for the types listed above, so obj[2] must hold nothing else.
            comp.setEnabled(par[4].equals(si));
            panel.add(  vista != null ? vista : comp,
                        new GridBagConstraints( Integer.parseInt(par[0]), Integer.parseInt(par[1]),
                                                Integer.parseInt(par[2]), Integer.parseInt(par[3]),
                                                0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                                                new Insets(2, 2, 2, 2), 0, 0) );

            // Los componentes de ingreso ejecutan su accion con Enter o al
            // cambiar la seleccion
            if( obj[2][k] != ETIQUETA )
            {
                // idx is the position among input components only, since labels are skipped. For
                // label, text, combo, the text field is idx 0 and the combo idx 1, matching
                // acciones[2] and the order of valores.
                int idx = entradas.size();
                entradas.add(comp);
                if( acciones[2] != null && idx < acciones[2].length && acciones[2][idx] != null )
                {
                    final String[]  accion  = acciones[2][idx];
                    // A JTextArea has no action listener, so an action defined for an area is
                    // never bound.
                    if( comp instanceof JTextField )
                        ((JTextField) comp).addActionListener(e -> ejecutarAccion(accion));
                    else if( comp instanceof JComboBox )
                        ((JComboBox<?>) comp).addActionListener(e -> ejecutarAccion(accion));
                }
            }
        }

        // Filas de botones, uno por cada accion definida
        JPanel  botones = new JPanel(new GridLayout(0, 1));
        for( int fila=3; fila<=4; fila++ )
        {
            JPanel  filaBotones = new JPanel(new FlowLayout());
            // acciones[3] and acciones[4] must be non-null. Null entries are skipped. accion[1] is
            // both the button caption and the method name.
            for( final String[] accion : acciones[fila] )
            {
                if( accion == null )
                    continue;
                JButton boton   = new JButton(accion[1]);
                boton.addActionListener(e -> ejecutarAccion(accion));
                filaBotones.add(boton);
            }
            botones.add(filaBotones);
        }
        getContentPane().add(panel, BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(f);
        setVisible(visible);
    }

    /**
     * Invoca el metodo estatico metodo(String parametro, String[] valores) de
     * la clase de la accion con los valores del formulario; el valor de un
     * combo es el indice seleccionado.
     */
    private void ejecutarAccion( String[] accion )
    {
        // Values are in entradas order, which is the same order used to index acciones[2].
        String[]    valores = new String[entradas.size()];
        for( int i=0; i<valores.length; i++ )
        {
            JComponent  comp    = entradas.get(i);
            if( comp instanceof JComboBox )
                valores[i]  = String.valueOf(((JComboBox<?>) comp).getSelectedIndex());
            else
                valores[i]  = ((JTextComponent) comp).getText();
        }
        try
        {
            // The method must be public and static with parameters (String, String[]). Any failure
            // is only printed, and the form stays open.
            Class.forName(accion[0]).getMethod(accion[1], String.class, String[].class).invoke(null, accion[2], valores);
        } catch( Exception e ){ e.printStackTrace(); }
    }
}
