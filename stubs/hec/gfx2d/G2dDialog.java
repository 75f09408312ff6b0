/*
 * Stand-in for the outside plotting library's graph window: a frame with File, Edit and View
 * menus that act on the graph panel it shows.
 */
package hec.gfx2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * A window showing a graph. Subclasses put their content in the window and hand its graph panel
 * to {@link #_gfxPanel}; the menu commands act on that panel. The File menu holds, in order:
 * print, a separator, four image formats, a separator, page setup, a fifth image format,
 * properties, refresh, a separator and close. The Edit menu holds properties, reset axes, a
 * separator and the legend and title switches; the View menu holds refresh and reset axes.
 */
public class G2dDialog extends JFrame implements ActionListener
{
    /** The graph the menu commands act on; null until a subclass sets it. */
    protected G2dPanel _gfxPanel;

    /** The File menu. */
    private final JMenu fileMenu = new JMenu("File");

    /** The Edit menu. */
    private final JMenu editMenu = new JMenu("Edit");

    /** The View menu. */
    private final JMenu viewMenu = new JMenu("View");

    /** The page layout for printing, null until page setup is used. */
    private PageFormat pageFormat;

    /**
     * Creates the window and its menus.
     */
    public G2dDialog()
    {
        fileMenu.add(item("Print...", "print"));
        fileMenu.addSeparator();
        fileMenu.add(item("Save as PNG...", "save:png"));
        fileMenu.add(item("Save as JPEG...", "save:jpg"));
        fileMenu.add(item("Save as BMP...", "save:bmp"));
        fileMenu.add(item("Save as GIF...", "save:gif"));
        fileMenu.addSeparator();
        fileMenu.add(item("Page Setup...", "pageSetup"));
        fileMenu.add(item("Save as TIFF...", "save:tif"));
        fileMenu.add(item("Properties...", "properties"));
        fileMenu.add(item("Refresh", "refresh"));
        fileMenu.addSeparator();
        fileMenu.add(item("Close", "close"));

        editMenu.add(item("Properties...", "properties"));
        editMenu.add(item("Reset Axes", "resetAxes"));
        editMenu.addSeparator();
        editMenu.add(check("Show Legend", "legend"));
        editMenu.add(check("Show Title", "title"));

        viewMenu.add(item("Refresh", "refresh"));
        viewMenu.add(item("Reset Axes", "resetAxes"));

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        setJMenuBar(menuBar);
    }

    /**
     * @return the File menu
     */
    public JMenu getFileMenu()
    {
        return fileMenu;
    }

    /**
     * @return the Edit menu
     */
    public JMenu getEditMenu()
    {
        return editMenu;
    }

    /**
     * @return the View menu
     */
    public JMenu getViewMenu()
    {
        return viewMenu;
    }

    /**
     * Closes the window.
     */
    public void close()
    {
        setVisible(false);
        dispose();
    }

    /**
     * Carries out a menu command on the graph panel; commands wait until a panel is set.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if ("close".equals(command))
        {
            close();
            return;
        }
        if (_gfxPanel == null || command == null)
        {
            return;
        }
        if (command.startsWith("save:"))
        {
            saveImage(command.substring(5));
            return;
        }
        switch (command)
        {
            case "print":
                print();
                break;
            case "pageSetup":
                PrinterJob job = PrinterJob.getPrinterJob();
                pageFormat = job.pageDialog(pageFormat != null ? pageFormat : job.defaultPage());
                break;
            case "properties":
                PlotPropertiesDialog dialog = new PlotPropertiesDialog(this, true);
                dialog.setTitle("Graph Properties");
                dialog.setG2dPanel(_gfxPanel);
                dialog.pack();
                dialog.setLocationRelativeTo(this);
                dialog.setVisible(true);
                break;
            case "refresh":
                _gfxPanel.revalidate();
                _gfxPanel.paintGfx();
                break;
            case "resetAxes":
                _gfxPanel.resetAxes();
                break;
            case "legend":
                _gfxPanel.setLegendVisible(((JCheckBoxMenuItem) e.getSource()).isSelected());
                break;
            case "title":
                _gfxPanel.getTitlePanel().setVisible(((JCheckBoxMenuItem) e.getSource()).isSelected());
                _gfxPanel.revalidate();
                break;
            default:
                break;
        }
    }

    /**
     * Prints the graph after the print dialog.
     */
    private void print()
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        if (pageFormat != null)
        {
            job.setPrintable(_gfxPanel, pageFormat);
        }
        else
        {
            job.setPrintable(_gfxPanel);
        }
        if (job.printDialog())
        {
            try
            {
                job.print();
            }
            catch (PrinterException ex)
            {
                JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Saves the graph as an image of its size on screen, in a file the user picks.
     *
     * @param format the image format's name for the image writers
     */
    private void saveImage(String format)
    {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
        {
            return;
        }
        File file = chooser.getSelectedFile();
        if (!file.getName().toLowerCase(Locale.ROOT).endsWith("." + format))
        {
            file = new File(file.getPath() + "." + format);
        }
        BufferedImage image = new BufferedImage(Math.max(1, _gfxPanel.getWidth()),
                Math.max(1, _gfxPanel.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        _gfxPanel.paintGfx(g);
        g.dispose();
        try
        {
            if (!ImageIO.write(image, format, file))
            {
                throw new IOException("No writer for " + format + " images");
            }
        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds a menu item that reports its command to this window.
     */
    private JMenuItem item(String text, String command)
    {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    /**
     * Builds a switch, on at first, that reports its command to this window.
     */
    private JCheckBoxMenuItem check(String text, String command)
    {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, true);
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }
}
