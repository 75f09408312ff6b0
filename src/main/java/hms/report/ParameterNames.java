package hms.report;

/**
 * Turns the names that the report's summary trees carry, such as "baseflowLayerList" or
 * "LOSS_RATE", into the words the report and its option lists show, such as "Baseflow Layer List"
 * and "Loss Rate". Names already in words, such as "SCS Curve Number", are kept.
 */
public final class ParameterNames
{
	private ParameterNames()
	{
	}

	/**
	 * A name with underscores is a constant: underscores become blanks and each word keeps only
	 * its first letter capital. In any other name a lower-case letter followed by a capital starts
	 * a new word, and only the first letter of the name is made a capital.
	 *
	 * @param name the name, may be null
	 * @return the name in words; empty for null
	 */
	public static String toDisplayName(String name)
	{
		if (name == null)
		{
			return "";
		}
		boolean constant = name.indexOf('_') >= 0;
		StringBuilder words = new StringBuilder();
		boolean wordStart = true;
		char previous = ' ';
		for (char c : name.trim().toCharArray())
		{
			if (c == '_' || Character.isWhitespace(c))
			{
				if (!wordStart)
				{
					words.append(' ');
				}
				wordStart = true;
			}
			else
			{
				if (!constant && !wordStart && Character.isLowerCase(previous) && Character.isUpperCase(c))
				{
					words.append(' ');
					wordStart = true;
				}
				if (wordStart && (constant || words.length() == 0))
				{
					words.append(Character.toUpperCase(c));
				}
				else
				{
					words.append(constant ? Character.toLowerCase(c) : c);
				}
				wordStart = false;
			}
			previous = c;
		}
		return words.toString().trim();
	}
}
