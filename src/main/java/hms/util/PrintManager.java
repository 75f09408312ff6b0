/*
 * Prints Printable content through the Java Print Service, sharing static state with
 * PrinterLookupTask. startLookup runs that task once on a background thread. The task fills
 * printService and attributes and then counts down ready, which print waits on before using
 * either. Printing can be turned off by disable, by an interrupted wait or by a failed lookup, and
 * it stays off. After each successful job the chosen settings are kept for the next call.
 */
package hms.util;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.awt.print.Printable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

/**
 * Manages interactions with the operating systems printing service available.
 *
 */
public class PrintManager
{
	static PrintService printService;
	static PrintRequestAttributeSet attributes;
	/**
	 * The lookup task releases this once, even when it fails, so waiting callers always resume.
	 */
	static CountDownLatch ready;

	private static AtomicBoolean started = new AtomicBoolean(false);
	static AtomicBoolean enabled = new AtomicBoolean(true);

	static
	{
		ready = new CountDownLatch(1);
	}

	/**
	 * Synchronized together with the started flag so that at most one lookup thread is ever
	 * created.
	 */
	public static synchronized void startLookup()
	{
		if (started.get())
		{
			// only run once
			return;
		}

		Runnable r = new PrinterLookupTask();
		Thread t = new Thread(r);
		t.setName("HMS-UTILITY-PRINTERS");
		t.setPriority(Thread.MIN_PRIORITY + 2);
		t.start();

		started.set(true);
	}

	public static void disable()
	{
		enabled.set(false);
	}

	public static boolean isEnabled()
	{
		return enabled.get();
	}

	static HashPrintRequestAttributeSet defaultAttributes()
	{
		HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
		attrs.add(new Copies(1));
		attrs.add(MediaSizeName.NA_LETTER);
		attrs.add(OrientationRequested.PORTRAIT);

		return attrs;
	}

	private static void copyAttributes(HashPrintRequestAttributeSet attrs)
	{
		// Only copies, media, orientation and printable area survive into the shared settings, and
		// other attributes chosen in the dialog are dropped.
		attributes.clear();

		if (attrs.containsKey(Copies.class))
		{
			attributes.add(attrs.get(Copies.class));
		}

		if (attrs.containsKey(Media.class))
		{
			attributes.add(attrs.get(Media.class));
		}

		if (attrs.containsKey(OrientationRequested.class))
		{
			attributes.add(attrs.get(OrientationRequested.class));
		}

		if (attrs.containsKey(MediaPrintableArea.class))
		{
			attributes.add(attrs.get(MediaPrintableArea.class));
		}
	}

	public static void print(Printable printable, boolean showPrintDialog)
	{
		if (!enabled.get())
		{
			// printing is disabled
			return;
		}

		try
		{
			if (!started.get())
			{
				startLookup();
			}

			ready.await();
		}
		catch (InterruptedException e)
		{
			// An interrupted wait disables printing for good, and the finally block then returns,
			// so nothing is printed.
			enabled.set(false);
		}
		finally
		{
			if (!enabled.get())
			{
				// printing is disabled
				return;
			}
		}

		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		// Works on a copy so that a cancelled dialog or a failed job leaves the shared settings
		// unchanged.
		HashPrintRequestAttributeSet pas = new HashPrintRequestAttributeSet(attributes);

		if (showPrintDialog)
		{
			PrintService[] ps = PrintServiceLookup.lookupPrintServices(flavor, defaultAttributes());
			if (ps == null || ps.length == 0)
			{
				ErrorProcessor.notifyError(14550, null, ErrorLevel.ERROR, ErrorDestination.POPUP);
				return;
			}

			// A cancelled dialog returns null; the chosen service is then kept and nothing is
			// printed.
			PrintService chosen = ServiceUI.printDialog(null, 100, 100, ps, printService, flavor, pas);
			if (chosen == null)
			{
				return;
			}
			// The chosen service is remembered and preselected in later dialogs.
			printService = chosen;
		}

		// If there is no dialog and the lookup found no service, nothing is printed.
		if (printService != null)
		{
			// print data
			SimpleDoc doc = new SimpleDoc(printable, flavor, null);
			DocPrintJob job = printService.createPrintJob();
			try
			{
				job.print(doc, pas);
				copyAttributes(pas);
			}
			catch (PrintException pe)
			{
				// absorb print job error
			}
		}
	}
}
