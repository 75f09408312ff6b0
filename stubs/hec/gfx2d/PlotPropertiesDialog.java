/*
 * Stand-in for the outside plotting library's plot properties dialog: edits a graph's title and
 * the drawing order of its curves.
 */
package hec.gfx2d;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Edits a graph's title and moves curves up or down in their viewport's drawing order; a curve
 * drawn later lies on top. Its content pane is a plain panel of panels, and the move buttons are
 * named "curve_up" and "curve_down" so callers can give them icons.
 */
public class PlotPropertiesDialog extends JDialog
{
    /** The graph edited. */
    private G2dPanel panel;

    /** The title text. */
    private final JTextField titleField = new JTextField(30);

    /** The curves of every viewport, top viewport first. */
    private final JList<String> curveList = new JList<>();

    /** The curves in the order of the list. */
    private final List<G2dGlyph> curves = new ArrayList<>();

    /**
     * Creates the dialog.
     *
     * @param owner the owning frame, or null
     * @param modal whether the dialog blocks its owner
     */
    public PlotPropertiesDialog(Frame owner, boolean modal)
    {
        super(owner, modal);
        JPanel content = (JPanel) getContentPane();
        content.setLayout(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JPanel titleRow = new JPanel(new BorderLayout(6, 0));
        titleRow.add(new JLabel("Title"), BorderLayout.WEST);
        titleRow.add(titleField, BorderLayout.CENTER);
        content.add(titleRow, BorderLayout.NORTH);

        curveList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton up = new JButton("Up");
        up.setName("curve_up");
        up.addActionListener(e -> moveSelected(-1));
        JButton down = new JButton("Down");
        down.setName("curve_down");
        down.addActionListener(e -> moveSelected(1));
        JPanel moves = new JPanel(new GridLayout(2, 1, 0, 4));
        moves.add(up);
        moves.add(down);
        JPanel movesColumn = new JPanel(new BorderLayout());
        movesColumn.add(moves, BorderLayout.NORTH);
        JPanel curveRow = new JPanel(new BorderLayout(6, 0));
        curveRow.add(new JScrollPane(curveList), BorderLayout.CENTER);
        curveRow.add(movesColumn, BorderLayout.EAST);
        content.add(curveRow, BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(e ->
        {
            if (panel != null)
            {
                panel.setTitle(titleField.getText());
                panel.paintGfx();
            }
            dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        content.add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Sets the graph edited and shows its title and curves.
     *
     * @param panel the graph
     */
    public void setG2dPanel(G2dPanel panel)
    {
        this.panel = panel;
        titleField.setText(panel.getTitlePanel().getText());
        loadCurves();
    }

    /**
     * Lists the graph's curves.
     */
    private void loadCurves()
    {
        curves.clear();
        Vector<String> names = new Vector<>();
        for (Viewport viewport : panel.getViewports())
        {
            for (G2dGlyph glyph : viewport.getGlyphVector())
            {
                curves.add(glyph);
                names.add(glyph.getLine().getName());
            }
        }
        curveList.setListData(names);
    }

    /**
     * Moves the selected curve one place within its viewport's drawing order; it stays at the
     * first or last place of its viewport.
     *
     * @param step -1 for up, 1 for down
     */
    private void moveSelected(int step)
    {
        int index = curveList.getSelectedIndex();
        if (panel == null || index < 0)
        {
            return;
        }
        G2dGlyph glyph = curves.get(index);
        for (Viewport viewport : panel.getViewports())
        {
            Vector<G2dGlyph> glyphs = viewport.getGlyphVector();
            int position = glyphs.indexOf(glyph);
            int target = position + step;
            if (position >= 0 && target >= 0 && target < glyphs.size())
            {
                glyphs.set(position, glyphs.get(target));
                glyphs.set(target, glyph);
                viewport.plotChanged();
                loadCurves();
                curveList.setSelectedIndex(curves.indexOf(glyph));
                return;
            }
        }
    }
}
