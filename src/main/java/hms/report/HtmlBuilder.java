/*
 * Builds HTML markup as plain strings. Each static method returns one finished element. Container
 * methods such as div or table take child strings that are already built and nest them, so a page
 * is put together by passing the results of inner calls into outer ones. Text arguments go through
 * escapeText, attribute values go through escapeAttr, and children and the raw variants are
 * inserted unchanged. Optional id and class attributes come from a short selector string that
 * toAttributes parses.
 */
package hms.report;

public final class HtmlBuilder {

    // Turns a selector such as "#id.class1.class2" into id and class attributes
    private static String toAttributes(String selector)
    {
        // A null or empty selector gives no attributes, so callers can pass null for a plain tag.
        if(selector == null || selector.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        String id = null;
        StringBuilder classes = new StringBuilder();

        // The index jumps to the end of each token instead of stepping by one. For example,
        // "#main.a.b" gives the id "main" and then the classes "a" and "b".
        for(int i = 0; i < selector.length(); )
        {
            char c = selector.charAt(i);

            if(c == '#')
            {
                int start = i + 1;
                int end = start;
                while(end < selector.length() && selector.charAt(end) != '.' && selector.charAt(end) != '#')
                {
                    end++;
                }
                // If the selector holds several '#' tokens, the last one wins, because each one
                // overwrites id.
                id = selector.substring(start, end).trim();
                i = end;
            }
            else if(c == '.')
            {
                int start = i + 1;
                int end = start;
                while(end < selector.length() && selector.charAt(end) != '.' && selector.charAt(end) != '#')
                {
                    end++;
                }
                String cls = selector.substring(start, end).trim();
                // Empty class tokens, as in "a..b", are dropped so the class list has no double
                // spaces.
                if(!cls.isEmpty())
                {
                    if(!classes.isEmpty()) classes.append(" ");
                    classes.append(cls);
                }
                i = end;
            }
            else
            {
                // Characters before the first '#' or '.' fall outside any token and are skipped.
                i++;
            }
        }

        if(id != null && !id.isEmpty())
        {
            // Each attribute starts with a space so the result can follow the tag name directly,
            // giving ` id="main" class="a b"` for the example above.
            sb.append(" id=\"").append(id).append("\"");
        }
        if(classes.length() != 0)
        {
            sb.append(" class=\"").append(classes).append("\"");
        }
        return sb.toString();
    }

    public static String html(String... children)
    {
        return element("html", null, children);
    }

    public static String head(String... children)
    {
        return element("head", null, children);
    }

    public static String body(String... children)
    {
        return element("body", null, children);
    }

    public static String main(String... children)
    {
        return element("main", null, children);
    }

    public static String div(String selector, String... children)
    {
        return element("div", toAttributes(selector), children);
    }

    public static String table(String selector, String... children)
    {
        return element("table", toAttributes(selector), children);
    }

    public static String row(String... cells)
    {
        return element("tr", null, cells);
    }

    public static String rowWithAttrs(String selector, String... cells)
    {
        return element("tr", toAttributes(selector), cells);
    }

    public static String cell(String text)
    {
        // Cell text is escaped, whereas children passed to row or div are inserted as they are.
        return "<td>" + escapeText(text) + "</td>";
    }

    public static String cellWithAttrs(String selector, String text)
    {
        return "<td" + toAttributes(selector) + ">" + escapeText(text) + "</td>";
    }

    /**
     * The HTML is inserted as it is, with nothing escaped, and a null value gives an empty cell.
     */
    public static String rawCellWithAttrs(String selector, String html)
    {
        return "<td" + toAttributes(selector) + ">" + nullToEmpty(html) + "</td>";
    }

    public static String headerCellWithAttrs(String selector, String text)
    {
        return "<th" + toAttributes(selector) + ">" + escapeText(text) + "</th>";
    }

    public static String caption(String text)
    {
        return "<caption>" + escapeText(text) + "</caption>";
    }

    public static String heading2(String text) {
        return "<h2>" + escapeText(text) + "</h2>";
    }

    public static String rawHeading2(String html) {
        return "<h2>" + nullToEmpty(html) + "</h2>";
    }
    public static String heading2WithAttrs(String selector, String text)
    {
        return "<h2" + toAttributes(selector) + ">" + escapeText(text) + "</h2>";
    }

    public static String bold(String text) {
        return "<b>" + escapeText(text) + "</b>";
    }

    public static String paragraph(String selector, String... children)
    {
        return element("p", toAttributes(selector), children);
    }

    public static String title(String text)
    {
        return "<title>" + escapeText(text) + "</title>";
    }

    public static String button(String label, String style)
    {
        // The style string sits inside double quotes, so it is escaped with escapeAttr rather than
        // escapeText.
        return "<button style=\"" + escapeAttr(style) + "\">" + escapeText(label) + "</button>";
    }

    public static String stylesheetLink(String rel, String href)
    {
        return "<link rel=\"" + escapeAttr(rel) + "\" href=\"" + escapeAttr(href) + "\">";
    }

    public static String scriptSrc(String src)
    {
        return "<script src=\"" + escapeAttr(src) + "\"></script>";
    }

    /**
     * Only '&', '<' and '>' are replaced, which covers element content. Null and empty both give
     * "".
     */
    public static String escapeText(String s)
    {
        if(s == null || s.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeAttr(String s)
    {
        if(s == null || s.isEmpty()) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for(int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                // Quotes are escaped as well, because these values go inside quoted attributes
                // such as href="...".
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String lineBreak()
    {
        return "<br>";
    }

    public static String concat(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        // Null parts are skipped, so optional fragments can be passed as null.
        for(String p : parts) if(p != null) sb.append(p);
        return sb.toString();
    }

    /**
     * The attrs string must already be formatted with a leading space, as toAttributes returns it.
     */
    private static String element(String tag, String attrs, String... children)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(tag);
        if(attrs != null && !attrs.isEmpty())
        {
            sb.append(attrs);
        }
        sb.append(">");
        for(String child : children)
        {
            // Null children are left out, which lets callers pass optional content without
            // checking it first.
            if(child != null)
            {
                sb.append(child);
            }
        }
        sb.append("</").append(tag).append(">");
        return sb.toString();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
