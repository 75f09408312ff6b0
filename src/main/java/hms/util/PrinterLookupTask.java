package hms.util;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;

/**
 * Looks up the default print service and default attributes, then releases callers waiting to
 * print.
 *
 */
class PrinterLookupTask implements Runnable
{
	@Override
	public void run()
	{
		try
		{
			PrintManager.printService = PrintServiceLookup.lookupDefaultPrintService();
			PrintManager.attributes = PrintManager.defaultAttributes();

			PrintService[] ps = PrintServiceLookup.lookupPrintServices(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE,
				new HashPrintRequestAttributeSet(PrintManager.attributes));

			// Without a default printer, fall back to the first service that can print pageable
			// documents with the default attributes.
			if (PrintManager.printService == null && ps.length > 0)
			{
				PrintManager.printService = ps[0];
			}
		}
		catch (Throwable e)
		{
			// disable on ANY failure to lookup printers
			PrintManager.enabled.set(false);
		}
		finally
		{
			// Always released, even on failure, so callers blocked in print() never wait forever.
			PrintManager.ready.countDown();
		}
	}
}
