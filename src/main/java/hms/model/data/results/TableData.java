/*
 * Stores a table column as strings, set either from strings as given or from doubles in their Java
 * text form. Numeric reformatting applies only when the attached parameter is an
 * UncertaintyParameter; any other parameter, or none, gets the stored strings back unchanged.
 */
package hms.model.data.results;

import hms.model.Parameter;
import hms.model.UncertaintyParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds a named list of table values with an optional variable used for formatting.
 */
public class TableData {
    private String name;
    private Parameter<?> variable;
    private final List<String> values;
    private String label;

    public TableData(){
        name = "";
        variable = null;
        values = new ArrayList<>();
        label = "";
    }

    public void setName(String n){
        name = n;
    }
    public void setVariable(Parameter<?> v){
        variable = v;
    }
    /**
     * toArray builds a new array on each call, so changes to it do not reach the stored list.
     */
    public String[] getValues(){
        return values.toArray(new String[]{});
    }
    public String[] getFormattedValues() {
        if (variable instanceof UncertaintyParameter) {
            String[] result = new String[values.size()];

            // Three decimals by default, so "2.34567" shows as "2.346". At full precision the
            // pattern has no fixed decimals and the fraction-digit limit is lifted, so "2.5" stays
            // "2.5".
            String precision = variable.isFullPrecision() ? "0" : "0.000";

            NumberFormat numberFormat = new DecimalFormat(precision);
            if (variable.isFullPrecision()) {
                numberFormat.setMaximumFractionDigits(Integer.MAX_VALUE);
            }

            for (int i = 0; i < result.length; i++) {
                try {
                    double val = Double.parseDouble(values.get(i));
                    // The missing-value marker shows as an empty cell, as does text that does not
                    // parse below.
                    if (val == -Float.MAX_VALUE) {
                        result[i] = "";

                    } else {
                        result[i] = numberFormat.format(val);
                    }
                } catch (NumberFormatException ex) {
                    result[i] = "";
                }
            }

            return result;
        } else {
            return getValues();
        }
    }

    public void setValues(String[] newValues){
        // Replaces the contents rather than appending to them.
        values.clear();
        values.addAll(Arrays.asList(newValues));
    }
    public void setValues(double[] newValues){
        values.clear();
        for(double d : newValues){
            // Example: 1.0 is stored as "1.0".
            values.add(String.valueOf(d));
        }
    }
    public void setLabel(String l){ label = l; }

}
