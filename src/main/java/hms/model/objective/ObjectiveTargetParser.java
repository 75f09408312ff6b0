/*
 * Turns a flat list of key/value parameter lines into objective targets. The lines between an
 * ObjectiveTarget key and an EndObjectiveTarget key fill one target and are marked done. Date and
 * time parts are collected separately and only become start and end times when the block closes.
 * Lines already marked done are skipped, so other readers can share the same list. If no block
 * produced a target, a single target numbered 1 is built from the loose lines that remain.
 */
package hms.model.objective;

import hms.util.DateFields;
import hms.util.ParameterLine;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveTargetParser {

	public static List<ObjectiveTarget> parse(final List<ParameterLine> parameterLines) {
		final List<ObjectiveTarget> targets = new ArrayList<>();
		ObjectiveTarget currentTarget = null;
		DateFields startDateFields = DateFields.create();
		DateFields endDateFields = DateFields.create();		
		
		for (final ParameterLine parameterLine : parameterLines) {
			if ( parameterLine.isDone() ) {
				continue;
			}
			
			// A start key opens a fresh target with fresh date parts; a target that is already
			// open is replaced without being added.
			if("ObjectiveTarget".equalsIgnoreCase(parameterLine.getKey())){
				currentTarget = DataSeries.builder();
				startDateFields = DateFields.create();
				endDateFields = DateFields.create();
			}			
			
			if (currentTarget != null && "EndObjectiveTarget".equalsIgnoreCase(parameterLine.getKey())) {
				
				// Only date parts that DateFields reports as valid are turned into times;
				// otherwise that end of the window stays unset.
				if(startDateFields.isValid()){				
					currentTarget.setStartTime(startDateFields.toLocalDateTime());
				}
				if(endDateFields.isValid()){
					currentTarget.setEndTime(endDateFields.toLocalDateTime());
				}
				targets.add(currentTarget);
				currentTarget = null;
				parameterLine.setDone(true);
			}
			
			// This branch is also reached for the start line itself, which matches no key but is
			// still marked done. Lines outside any block are left untouched for the fallback.
			if (currentTarget != null) {
			    String key = parameterLine.getKey();
			    String value = parameterLine.getValue();
				if ("TargetElementName".equalsIgnoreCase(key)) {
					currentTarget.setElementName(value);
				}
				if ("TargetNumber".equalsIgnoreCase(key)) {
					// Integer.parseInt throws NumberFormatException on a non-numeric value, and
					// that ends the whole parse.
					currentTarget.setTargetNumber(Integer.parseInt(value));
				}
				if ("TargetStartDate".equalsIgnoreCase(key)) {
					startDateFields.setDate(value);
				}
				if ("TargetStartTime".equalsIgnoreCase(key)) {
					startDateFields.setTime(value);
				}			
				if ("TargetEndDate".equalsIgnoreCase(key)) {
					endDateFields.setDate(value);
				}
				if ("TargetEndTime".equalsIgnoreCase(key)) {
					endDateFields.setTime(value);
				}
				parameterLine.setDone(true);
			}
		}
		
		// without any ObjectiveTarget block, a single target is built from the
		// remaining loose lines
		final boolean anyMatch = parameterLines.stream().anyMatch(l -> l.getKey().equalsIgnoreCase("TargetElementName"));
        // The check scans every line, done or not. A name inside an unclosed block can therefore
        // trigger the fallback, even though that line is then skipped and the element stays unset.
        if (targets.isEmpty() && anyMatch ) {        
            targets.add(parseDefaultTarget(parameterLines));
        }
        
		
		return targets;
	}
	
	private static ObjectiveTarget parseDefaultTarget(List<ParameterLine> parameterLines) {
        String element = "";
        DateFields startDate = DateFields.create();
        DateFields endDate = DateFields.create();

        final ObjectiveTarget defaultTarget = DataSeries.builder();
        
        for (ParameterLine parameterLine : parameterLines) {
            if (parameterLine.isDone()) continue;
            final String key = parameterLine.getKey();
            final String value = parameterLine.getValue();
            
            // The fallback uses the StartDate, StartTime, EndDate and EndTime keys rather than the
            // Target-prefixed keys of a block. A repeated key overwrites the earlier value.
            if ("TargetElementName".equalsIgnoreCase(key)) {
                element = parameterLine.getValue();
                parameterLine.setDone(true);
            }
            if ( "StartDate".equalsIgnoreCase(key)) {
                startDate.setDate(value);
                parameterLine.setDone(true);
            }
            if ( "StartTime".equalsIgnoreCase(key)) {
                startDate.setTime(value);
                parameterLine.setDone(true);
            }
            if ("EndDate".equalsIgnoreCase(key)) {
                endDate.setDate(value);
                parameterLine.setDone(true);
            }
            if ("EndTime".equalsIgnoreCase(key)) {
                endDate.setTime(value);
                parameterLine.setDone(true);
            }
        }
        if (!element.isEmpty()) defaultTarget.setElementName(element);
        if (startDate.isValid()) defaultTarget.setStartTime(startDate.toLocalDateTime());
        if (endDate.isValid()) defaultTarget.setEndTime(endDate.toLocalDateTime());
        defaultTarget.setTargetNumber(1);

        return defaultTarget;
    }

}
