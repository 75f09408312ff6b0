/*
 * Converts a basin text file into an XML document built with JDOM. convertToXml reads the input
 * one parameter block at a time through StringUtil.readParameterBlock, taking the first line of
 * each block as its head. A Basin block creates the root element and its header, and every later
 * block goes to addChildElements, which walks the block's lines recursively into nested elements.
 * Lines are marked done as they are consumed, which lets nested calls and their callers share one
 * list without adding a line twice.
 */
package hms.util;

import hms.model.text.HmsTextFiles;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class BasinXmlWriter {

	/**
	 * Returns -1 when the input can't be read, -2 for a null or empty output path, -3 when the
	 * output exists and overwrite is false, -4 when the reader can't be opened and -5 when the
	 * output can't be created. It returns 0 otherwise, including when no Basin block was found and
	 * nothing is written, and when writing fails and is only logged.
	 */
	public static int convertToXml(String inPath, String outPath, boolean overwrite) {
		File inFile = new File(inPath);
		if (!inFile.canRead()) {
			return -1;
		} else if (outPath == null || outPath.length() < 1) {
			return -2;
		} else {
			// An output name not ending in xml, in any case, gets its extension replaced, so
			// "basin.txt" becomes "basin.xml"; the existence check below then looks at the renamed
			// file.
			if (!outPath.toLowerCase().endsWith("xml")) {
				outPath = StringUtil.joinPath(StringUtil.getParentPath(outPath), StringUtil.replaceExtension(StringUtil.getFileName(outPath), "xml"));
			}

			File outFile = new File(outPath);
			if (outFile.exists() && !overwrite) {
				return -3;
			} else {
				ParameterLine parmLine = null;
				BufferedReader reader;
				try {
					reader = HmsTextFiles.openReader(inFile);
				} catch (IOException openException) {
					return -4;
				}

				Document document = null;
				Namespace ns = Namespace.getNamespace("", "http://www.hec.usace.army.mil/software/hec-hms");
				if (reader != null) {
					List<ParameterLine> parmLines = new ArrayList<>();
					Element parent = null;

					try {
					for(int lineType = StringUtil.readParameterBlock(reader, parmLines, false, true); lineType > 0; lineType = StringUtil.readParameterBlock(reader, parmLines, false, true)) {
						parmLine = parmLines.get(0);
						if (!parmLine.done) {
							if (parmLine.key.equalsIgnoreCase("Basin")) {
								parent = new Element("basin", ns);
								document = new Document(parent);
								parent.setAttribute("name", parmLine.value);
								// The Basin line is marked done first, so addChildElements doesn't
								// build an element from it and puts the block's remaining lines
								// under header as text elements.
								parmLine.done = true;
								Element header = new Element("header", ns);
								parent.addContent(header);
								addChildElements(parmLines, header);
							} else if (parent != null) {
								addChildElements(parmLines, parent);
							}
						}
					}
					} finally {
					try {
						reader.close();
					} catch (IOException closeException) {
						Logger.getAnonymousLogger().log(Level.WARNING, closeException, closeException::getMessage);
					}
					}
				}

				if (document != null) {
					BufferedOutputStream stream;
					try {
						outFile = new File(outPath);
						stream = new BufferedOutputStream(new FileOutputStream(outFile));
					} catch (FileNotFoundException notFoundException) {
						return -5;
					}

					if (stream != null) {
						XMLOutputter outputter = new XMLOutputter();
						Format format = Format.getPrettyFormat();
						format.setOmitDeclaration(true);
						outputter.setFormat(format);

						try {
							outputter.output(document, stream);
						} catch (IOException writeException) {
							Logger.getAnonymousLogger().log(Level.WARNING, writeException, writeException::getMessage);
						} finally {
							try {
								stream.close();
							} catch (IOException closeException) {
								Logger.getAnonymousLogger().log(Level.WARNING, closeException, closeException::getMessage);
							}

						}
					}
				}

				return 0;
			}
		}
	}

	/**
	 * Builds one block into parent. At the top-level call the block's head, if not yet done,
	 * becomes an element: node types get a name attribute and BasinSchematicProperties none, and a
	 * recursive call reads the rest of the block into it. Nested calls find the head already done
	 * and skip this step. Example: Subbasin A, Area, LossRate, Initial, Transform, Tc, End gives a
	 * Subbasin named A holding Area, LossRate with Initial, and Transform with Tc.
	 */
	private static void addChildElements(List<ParameterLine> parmLines, Element parent) {

		ParameterLine parm = parmLines.get(0);
		if (!parm.done) {
			if (!parm.key.equalsIgnoreCase("Diversion")
				&& !parm.key.equalsIgnoreCase("Junction")
				&& !parm.key.equalsIgnoreCase("Reach")
				&& !parm.key.equalsIgnoreCase("Reservoir")
				&& !parm.key.equalsIgnoreCase("Sink")
				&& !parm.key.equalsIgnoreCase("Source")
				&& !parm.key.equalsIgnoreCase("Subbasin")) {
				if (parm.key.equalsIgnoreCase("BasinSchematicProperties")) {
					Element element = new Element(parm.key, parent.getNamespace());
					parent.addContent(element);
					parm.done = true;
					addChildElements(parmLines, element);
				}
			} else {
				Element element = new Element(parm.key, parent.getNamespace());
				element.setAttribute("name", parm.value);
				parent.addContent(element);
				parm.done = true;
				addChildElements(parmLines, element);
			}
		}

		// size is fixed before the loop; nested calls only flip done flags, so indexes stay stable
		// and lines consumed below are skipped here.
		int size = parmLines.size();

		for(int i = 0; i < size; ++i) {
			parm = parmLines.get(i);
			if (!parm.done) {
				// A key starting with end closes only the innermost open element; the caller's
				// loop then continues with the following lines.
				if (parm.key.toLowerCase().startsWith("end")) {
					parm.done = true;
					return;
				}

				if (parm.key.equalsIgnoreCase("Diverter")
					|| parm.key.equalsIgnoreCase("Route")
					|| parm.key.equalsIgnoreCase("Canopy")
					|| parm.key.equalsIgnoreCase("Surface")
					|| parm.key.equalsIgnoreCase("LossRate")
					|| parm.key.equalsIgnoreCase("Transform")
					|| parm.key.equalsIgnoreCase("Baseflow")) {
					String parentKey = parent.getName();
					// A method block inside another method block ends the enclosing one.
					if (parentKey.equalsIgnoreCase("Canopy")
						|| parentKey.equalsIgnoreCase("Surface")
						|| parentKey.equalsIgnoreCase("LossRate")
						|| parentKey.equalsIgnoreCase("Transform")
						|| parentKey.equalsIgnoreCase("Baseflow")) {
						// Breaking leaves this line undone, so after the return the caller's loop
						// adds it as a sibling of the enclosing method element.
						break;
					}

					Element element = new Element(parm.key, parent.getNamespace());
					element.setAttribute("method", parm.value);
					parent.addContent(element);
					parm.done = true;
					addChildElements(parmLines, element);
				} else if (parm.key.equalsIgnoreCase("Conduit")
					|| parm.key.equalsIgnoreCase("Spillway")
					|| parm.key.equalsIgnoreCase("DamTop")
					|| parm.key.equalsIgnoreCase("Pump")
					|| parm.key.equalsIgnoreCase("DamBreach")
					|| parm.key.equalsIgnoreCase("SpillwayGate")
					|| parm.key.equalsIgnoreCase("GateControl")) {
					Element element = new Element(parm.key, parent.getNamespace());
					element.setAttribute("type", parm.value);
					parent.addContent(element);
					parm.done = true;
					addChildElements(parmLines, element);
				} else {
					Element element = new Element(parm.key, parent.getNamespace());
					element.setText(parm.value);
					parent.addContent(element);
					parm.done = true;
				}
			}
		}

	}
}
