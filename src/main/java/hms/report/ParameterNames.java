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
	 * Underscores become blanks and a word whose letters are all capitals is written with only its
	 * first letter capital when the name held underscores; otherwise a lower-case letter followed
	 * by a capital starts a new word. The first letter of each word is made a capital.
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
				if (wordStart)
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
