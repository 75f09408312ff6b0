package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.basin.ReservoirElement;
import hms.model.data.DataStore;
import hms.util.ParameterLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Model of all input parameters needed to describe a monthly evaporation loss.
 */
public class EvaporationMethod extends ReservoirEvaporation {
    
    /** The evaporation rates for the 12 months. */
    hms.ParameterValue[] rates;
    
    /** Number of days in the months of a year for a non-leap year. */
    private static final double daysInMonth[] = { 
            31.0, //jan
            28.0, //feb
            31.0, //mar
            30.0, //apr
            31.0, //may
            30.0, //jun
            31.0, //jul
            31.0, //aug
            30.0, //sep
            31.0, //oct
            30.0, //nov
            31.0  //dec
        };

    /**
     * Construct the evaporation loss for a reservoir element.
     *
     * @param be the associated ReservoirElement
     */
    public EvaporationMethod(ReservoirElement be) {
        super(be);
        int n = be.getSampleCount();
        // There are twelve rates, index 0 for January through 11 for December, each with one value
        // per sample.
        rates = new hms.ParameterValue[12];
        for (int i = 0; i < 12; ++i) {
            rates[i] = new hms.ParameterValue(hms.ParameterKind.EVAPORATION_RATE,n);
        }
    }

    /**
     * Copy the evaporation loss method for the passed reservoir element.
     *
     * @param that the EvaporationMethod to copy rate values from
     * @param be the associated ReservoirElement
     */
    public EvaporationMethod(EvaporationMethod that, ReservoirElement be) {
        super(that, be);
        rates = new hms.ParameterValue[12];
        for (int i = 0; i < 12; ++i) {
            rates[i] = new hms.ParameterValue(that.rates[i]);
        }
    }
    
    /**
     * Accessor for the concrete type of this loss data structure
     * @return A value from the EvaporationType enumeration
     */
    @Override
    public EvaporationType getType() {
        return EvaporationType.MONTHLY_EVAPORATION;
    }
    
    /**
     * Perform a check to make sure the inputs this object is responsible for
     * are valid.  Specifically, we need to make sure that a rate exists for
     * each month in the simulation.
     *
     * @return The number of errors found during this check.
     */
    @Override
    public int validateInputs() {
        int badness = 0;
        // Set to 1 for each month that a time step of the run falls in. Only those months need a
        // rate.
        int[] monthsNeeded = new int[12];
        for (int i = 0; i < 12; ++i) {
            monthsNeeded[i] = 0;
        }

        int onlyJan = 0;
        
        hms.model.project.AbstractComputeRun run = getReservoir().getComputeRun();

        // Mark every month touched by the simulation.
        LocalDateTime curr = run.getStartTime();
        // The interval is taken in minutes. The times checked are the start, the start plus one
        // interval, and so on for numSteps steps. For example, 3 steps of 1440 from 30 January
        // noon visit 30 January, 31 January and 1 February, marking January and February.
        int tInc = run.getInterval(); 
        int numSteps = run.getStepCount();
        
        for (int i = 0; i < numSteps; ++i) {
            int month = curr.getMonthValue();  // 1-12
            monthsNeeded[month - 1] = 1;
            curr = curr.plusMinutes(tInc);
        }

        // Need to have rates for all of the months.
        String[] months = {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
        };
        for (int i=0; i<12; ++i) {
            // Each needed month without a defined rate gets its own message.
            if ( monthsNeeded[i] == 1 && !getRates()[i].isDefined() ) {
                Object[] args = new Object[2];
                args[0] = months[i];
                args[1] = getReservoir().getName();
                getReservoir().postMessage(
                    44380,
                    args, 
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                badness++;
            }
        }
        
        // No rate is missing.
        if (badness == 0) {
            String missing = new String();
            int num = 0;
            for (int i=0; i<12; ++i) { 
                if (monthsNeeded[i] == 1) {
                    if ( getRates()[i].getErrorCode() != 0) {
                        // badness is still zero on entering this loop, so the separator goes
                        // before every month but the first, as in "March, April".
                        if (badness > 0) missing = missing.concat(", ");
                        missing = missing.concat(months[i]);
                        num++;
                        badness++;
                    }
                }
            }
            if (num > 0) {
                // Issue a list of all months that have an invalid rate.
                Object[] args = new Object[3];
                args[0] = getReservoir().getName();
                args[1] = Integer.toString(num);
                args[2] = missing;
                getReservoir().postMessage(
                    44381,
                    args, 
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            }
        }
        
        // The routing table must provide the surface area.
        RoutingCurveType routingTableType = getReservoir().getRoutingMethod().getTableType();
        // Evaporation needs a surface area, so only tables with an area column pass. Any type not
        // listed throws.
        switch (routingTableType) {
            case STORAGE_OUTFLOW:
            case ELEVATION_STORAGE: 
            case ELEVATION_STORAGE_OUTFLOW:
            case UNSPECIFIED_TABLE:
                Object[] args = new Object[1];
                args[0] = getReservoir().getName();
                getReservoir().postMessage(
                    44382,
                    args, 
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                badness++;
                break;
            case ELEVATION_AREA:
            case ELEVATION_AREA_OUTFLOW:
            case ELEVATION_STORAGE_AREA:
            case ELEVATION_STORAGE_AREA_OUTFLOW:
                break;
            default:
                throw new IllegalArgumentException("Unknown table type: " + routingTableType );
        }
        
        return badness;
    }
    
    /**
     * Selects the sample index used by each of the monthly rates.
     *
     * @param eventIndex the index to select
     */
    @Override
    public void setIndex(int eventIndex) {
        // All twelve rates switch to the same sample.
        for (int i = 0; i < rates.length; ++i) {
            rates[i].setSampleIndex(eventIndex);
        }
    }

    /**
     * Computes the evaporation for the current interval from the rate of the
     * current month, spread evenly over the days of that month.
     *
     * @param area the value passed to the reservoir's area lookup
     * @param rate the factor applied to the per second rate
     * @return the evaporation, or -Float.MAX_VALUE if no area is available
     */
    @Override
    public double computeEvaporation(double area, double rate) {
        // The month is taken one second before the current time.
        LocalDateTime start = getTime();
        // Stepping one second back means a time exactly at a month's start, such as midnight of 1
        // March, uses the month before.
        int month = start.minusSeconds(1).getMonthValue();

        // The monthly value is spread evenly over that month's days and then per second, and
        // February always counts 28 days. For example, a converted January value of 62 gives 62 /
        // 1000 / 31 / 86400, about 2.31e-8.
        double rateM = rates[month - 1].getConvertedValue().value()/ 1000.0 / daysInMonth[month - 1] / 86400.0;
        rateM *= rate;

        // The value is passed on as the area. A -Float.MAX_VALUE result from the lookup is
        // returned unchanged.
        double flow = getReservoir().computeArea(area);

        if (flow == -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }

        return rateM * flow;
    }

    /**
     * Method for copying the rates of another monthly evaporation method.
     */
    @Override
    public void copyFrom(LossListener method) {
        // Only another monthly method supplies rates. Any other type leaves this one unchanged.
        if (method.getType().equals(   EvaporationType.MONTHLY_EVAPORATION    )   ) {
            EvaporationMethod that = (EvaporationMethod)method;
            applyRates(that.getRates());
        }
    }

    /** 
     * Parse the input records that describe this method.
     *
     * @param records the list of records which contain encoded values
     */
    @Override
    public void parseInputs(List<ParameterLine> records) {
        int nCount = records.size();
        int rateCount = 0;
        // Rates fill in file order, with the first as January. A file with fewer than 12 sets only
        // those months and leaves the rest as they were.
        HecDouble[] formattedRates = new HecDouble[12];
        ParameterValue rate = new ParameterValue();

        for (int i = 0; i < nCount; ++i) {
            ParameterLine line = records.get(i);
            if (line.done) {
                continue;
            }

            if (line.key.equalsIgnoreCase("EvaporationRate")) {
                // Beyond twelve, each extra line raises a warning and its value is dropped, yet
                // the line is still marked done.
                if (rateCount < 12) {
                    rate.parse(line.value, 2);
                    formattedRates[rateCount] = new HecDouble(rate.getHecDouble()); 
                    rateCount += 1;
                } else {
                    // We got too many rates.  Each year has only 12 months!
                    Object[] args = new Object[1];
                    args[0] = getReservoir().getName();
                    ErrorProcessor.notifyError(
                        920454,
                        args, 
                        ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST
                    );
                }
                line.done = true;
            } else if (line.key.equalsIgnoreCase("EndEvaporation")) {
                line.done = true;
                break;
            }
        }

        // Without any rate line the current rates stay as they are.
        if (rateCount > 0) {
            setRates(formattedRates, rateCount);
        }
    }

    /**
     * Writes the monthly rates of this loss method to the passed stream.
     *
     * @param stream the PrintWriter to write to
     */
    @Override
    public void writeInput(PrintWriter stream) {
        super.writeInput(stream);

        // All twelve are written in month order, defined or not, which is the order parseInputs
        // reads them back in.
        for (int i = 0; i < 12; ++i) {
            stream.println("     Evaporation Rate: " +
                           rates[i].format(2));
        }

        stream.println("     End Evaporation:");
    }

    /**
     * Returns the monthly rates.
     *
     * @return The array of rates, not a copy.
     */
    public synchronized ParameterValue[] getRates() {
        // Changes made through the returned array reach the rates without marking anything
        // modified or notifying listeners.
        return rates;
    }

    /**
     * Returns the monthly rates, as {@link #getRates()}.
     *
     * @return The array of rates, not a copy.
     */
    public ParameterValue[] getMonthlyRates() {
        return getRates();
    }

    /**
     * Change the rate associated with a particular month and notify the
     * listeners.
     *
     * @param rate the rate to store
     * @param month the month to associate this rate with
     * @return 0 if the rate is unchanged, else the result of storing it
     */
    public synchronized int setRate(String rate, int month) {

        int retval = 0;
        int precision = 0;
        // month is the 0-based index and must be 0 to 11. Text equal to the current one, ignoring
        // case, changes nothing.
        if (rates[month].toString().compareToIgnoreCase(rate) == 0) {
            return retval;
        }
        
        // See what the user's precision default is.
        precision  = DataStore.getInstance().getPrecision();
        retval = rates[month].parse(rate,precision);        
        notifyRateChanged(rates[month], month);
        return retval;
    }

    /**
     * Store the passed monthly rates and notify the listeners.
     *
     * @param formattedRates the rates to load
     * @param numRates the number to load
     * @return 0, or the last negative result of storing a rate
     */
    public synchronized int setRates(HecDouble[] formattedRates, int numRates) {

        // Rates may only contain 12 items.
        int recCount = 0;
        // When numRates entries all equal the current rates, nothing is stored and no listener is
        // told.
        for (int j = 0; j < numRates && j < 12; ++j) {
            if (rates[j].getHecDouble().equals(formattedRates[j])) {
                recCount += 1; // none will be done.
            }
        }
        if (recCount == numRates) {
            return 0;
        }
        
        int retval = 0;
        for (int i = 0; i < numRates && i < 12; ++i) {
            // The last negative result is returned, but the remaining rates are still stored.
            int result = rates[i].setValue(formattedRates[i]);
            if (result < 0) {
                retval = result;
            }
        }

        // A single ratesChanged call covers the whole batch.
        notifyChanged();
        return retval;
    }
    
    /**
     * Change the rates.
     * 
     * @param aRatesList The monthly rates list to be applied.
     */
    private void applyRates(ParameterValue[] aRatesList) {
        int recCount = 0;
        for (int i = 0; i < aRatesList.length && i < 12; ++i) {
            // This uses the same early return as setRates when the values already match.
            if (rates[i].getHecDouble().equals(aRatesList[i].getHecDouble()) ) {
                recCount +=1; // No point changing one value when it will be the same.
            }
        }
        if (recCount == aRatesList.length) {
            return;
        }

        for (int i = 0; i < aRatesList.length && i < 12; ++i) {
            rates[i].copyFrom( aRatesList[i] );
        }
        notifyChanged();
    }
    
    /**
     * Do the work of looping through our set of listeners and tell them all
     * that the data has changed.
     */
    private void notifyChanged() {

        // Flag the data as modified before telling the listeners.
        markModified();

        List<?> copies;
        // Listeners are copied under the lock so callbacks run without it.
        synchronized(listeners) {
            copies = new ArrayList<>(listeners);
        }

        // Only FillActions listeners are told, and all others are skipped.
        copies.stream()
              .filter(FillActions.class::isInstance)
              .map(FillActions.class::cast)
              .forEach(l -> l.ratesChanged());
    }
    
    /**
     * Do the work of looping through our set of listeners and tell them all about a rate change.
     * 
     * @param rate   The modified rate.
     * @param index  The index of the month ( 0 = January ... 11 = December)
     */
    private void notifyRateChanged(ParameterValue rate, int index) {

        // Flag the data as modified before telling the listeners.
        markModified();

        List<?> copies;
        synchronized(listeners) {
            copies = new ArrayList<>(listeners);
        }

        // Instead of forcing every listener in the system to have a function
        // to deal with changes, we simply notify the ones that really care.
        copies.stream()
              .filter(FillActions.class::isInstance)
              .map(FillActions.class::cast)
              .forEach(l -> l.rateChanged(rate, index));
    }
}
