package hms.model;

import hms.model.project.TimingControl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads a legacy card-file input deck into a project. The deck's cards are first laid out in fixed columns
 * by DataFileConverter: each line then holds a line number, the two-letter card type and ten
 * eight-column fields. The title of the deck becomes the description of the new components, and
 * the time card gives the control specification its time window.
 */
public class InputFileParser {

    static final Logger logger = Logger.getLogger(InputFileParser.class.getName());

    /** Line number and the two card types that DataFileConverter writes before the fields. */
    private static final int FIELD_START = 9;

    private static final DateTimeFormatter DECK_DATE = new DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern("ddMMMyy")
            .toFormatter(Locale.US);

    private final Project project;
    private String title = "";
    private LocalDateTime start;
    private int interval;
    private int ordinates;

    /**
     * @param project the project the deck is read into
     */
    public InputFileParser(Project project) {
        this.project = project;
    }

    /**
     * Reads a deck and adds a basin model, a meteorologic model and a control specification to
     * the project.
     *
     * @param deckFile the card-file input deck
     * @param basinName name of the new basin model
     * @param metName name of the new meteorologic model
     * @param controlName name of the new control specification
     * @return 0 when the components were added, -1 when the deck cannot be read or a name is in
     *         use
     */
    public int importDeck(String deckFile, String basinName, String metName, String controlName) {
        File fixed;
        try {
            fixed = File.createTempFile("hec1", ".fix");
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return -1;
        }
        try {
            if (new DataFileConverter(this).convert(deckFile, fixed.getPath()) < 0) {
                return -1;
            }
            readCards(Files.readAllLines(fixed.toPath(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.log(Level.WARNING, e, e::getMessage);
            return -1;
        } finally {
            fixed.delete();
        }
        if (project.createNewBasin(basinName, title, false) == null
                || project.createNewMet(metName, title, false) == null) {
            return -1;
        }
        TimingControl control = project.createNewControl(controlName, title, false);
        if (control == null) {
            return -1;
        }
        if (start != null && interval > 0) {
            control.setStartDateTime(start);
            control.setEndDateTime(start.plusMinutes((long) interval * Math.max(ordinates - 1, 0)));
            control.setTimeInterval(interval);
            control.save(hms.util.StringUtil.joinPath(project.projectDirectory(), control.getFileName()));
        }
        return 0;
    }

    /**
     * Takes the title from the first ID card and the time window from the IT card: the interval
     * in minutes, the start date and time, and the number of ordinates.
     */
    private void readCards(List<String> lines) {
        for (String line : lines) {
            if (line.length() < FIELD_START) {
                continue;
            }
            String type = line.substring(FIELD_START - 2, FIELD_START);
            String text = line.substring(FIELD_START);
            if (type.equals("ID") && title.isEmpty()) {
                title = text.trim();
            } else if (type.equals("IT")) {
                interval = parseInt(field(text, 1));
                ordinates = parseInt(field(text, 4));
                try {
                    LocalDate date = LocalDate.parse(field(text, 2), DECK_DATE);
                    String hhmm = field(text, 3);
                    LocalTime time = hhmm.isEmpty() ? LocalTime.MIDNIGHT
                            : LocalTime.of(parseInt(hhmm) / 100 % 24, parseInt(hhmm) % 100);
                    start = LocalDateTime.of(date, time);
                } catch (DateTimeParseException e) {
                    logger.log(Level.WARNING, e, e::getMessage);
                }
            }
        }
    }

    /**
     * @param text the fields of a card
     * @param index the field number, from 1
     * @return the field without blanks, empty when the card is shorter
     */
    private static String field(String text, int index) {
        int from = (index - 1) * 8;
        if (from >= text.length()) {
            return "";
        }
        return text.substring(from, Math.min(from + 8, text.length())).trim();
    }

    /**
     * @return the whole part of a number field, 0 when the field holds none
     */
    private static int parseInt(String text) {
        try {
            return (int) Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
