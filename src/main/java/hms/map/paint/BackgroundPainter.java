package hms.map.paint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * BackgroundPainter paints in background for LayerPainter
 * Do not use this in the public API
 *
 * @see LayerPainter#startRender(java.awt.Graphics, boolean)
 */
public class BackgroundPainter implements Runnable {
	/**
	 * Declare a static logger
	 */
	private static Logger logger = Logger.getLogger(BackgroundPainter.class.getName());

	private final LayerPainter layerPainter;
	private int version;
	private BufferedImage offscreen;
	private ArrayDeque<BufferedImage> pendingImages;

	/**
	 * Captures the painter's paint version. Allocates an offscreen image sized to the buffer at
	 * this moment and fills it with the background color. A later resize does not resize it.
	 */
	public BackgroundPainter(int id, LayerPainter owner, ArrayDeque<BufferedImage> imageQueue) {
		offscreen = null;
		this.layerPainter = owner;
		version = this.layerPainter.getPaintVersion();
		pendingImages = imageQueue;
		offscreen = this.layerPainter.getBufferGraphics().getDeviceConfiguration().createCompatibleImage(
				this.layerPainter.getBufferImage().getWidth(),
				this.layerPainter.getBufferImage().getHeight());
		Graphics2D bg = offscreen.createGraphics();
		try {
			bg.setColor(this.layerPainter.getBackgroundColor());
			bg.fillRect(0, 0, offscreen.getWidth(), offscreen.getHeight());
		} catch (Exception e) {
			logger.log(Level.WARNING, e, e::getMessage);
		} finally {
			bg.dispose();
		}
	}

	/**
	 * Drains the queue head first, stacking each image onto the offscreen image. Then draws the
	 * offscreen image and the current snapshot to the target. Returns true only if at least one
	 * image was drained. Synchronized so two flushes cannot interleave.
	 */
	boolean flushPending() {
		boolean result = false;
		synchronized (this) {
			BufferedImage track = null;
			Graphics2D offscreenG = offscreen.createGraphics();
			try {
				while (!pendingImages.isEmpty()) {
					result = true;
					track = pendingImages.pop();
					offscreenG.drawImage((Image) track, 0, 0, null);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, e, e::getMessage);
			} finally {
				offscreenG.dispose();
			}

			Graphics g = layerPainter.getTargetGraphics();
			try {
				g.drawImage(offscreen, 0, 0, null);
				// get what is actually drawing now and draw it over
				BufferedImage layerSnapshot = layerPainter.getSnapshot();
				if (result || layerSnapshot != null) {
					g.drawImage(layerSnapshot, 0, 0, null);
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, e, e::getMessage);
			} finally {
				// The target Graphics is disposed after every flush.
				g.dispose();
			}
		}
		return result;
	}

	@Override
	public void run() {
		// Each return means the render this task was queued for is over: a newer render bumped the
		// version, painting stopped, or the render or component is gone.
		try {
			// dont do anything if the cause for calling is gone
			if (this.version != this.layerPainter.getPaintVersion()) {
				return;
			} else if (!this.layerPainter.isPainting()) {
				return;
			} else if (!this.layerPainter.isRenderActive() || this.layerPainter.getComponent() == null) {
				return;
			}

			// The repaint must happen on the event dispatch thread.
			if (SwingUtilities.isEventDispatchThread()) {
				if (RepaintManager.currentManager(null).isDoubleBufferingEnabled()) {
					// Set before paintImmediately so the synchronous repaint runs with rendering
					// flagged.
					this.layerPainter.setRendering(true);
					// try repaint it NOW with whatever is painted
					Rectangle r = new Rectangle(0, 0, this.layerPainter.getComponent().getWidth(), this.layerPainter.getComponent().getHeight());
					((JComponent) this.layerPainter.getComponent()).paintImmediately(r);
				} else {
					// otherwise, draw the buffer as painted so far
					Graphics offscreenG = this.layerPainter.getTargetGraphics();
					// Without Swing double buffering, the buffer is drawn onto the target graphics,
					// which is disposed right after.
					offscreenG.drawImage(this.layerPainter.getBufferImage(), 0, 0, null);
					offscreenG.dispose();
				}
			}else{
				assert false: "how did this happen??? this thread run method should always be called only thru a call to invokelater or invokeandwait";
			}


		} catch (Exception ex) {
			Logger.getLogger( getClass().getCanonicalName()).log(Level.SEVERE, "In backgroundlayeredinvoker::run(). Exception happened", ex);

		}
	}
}
