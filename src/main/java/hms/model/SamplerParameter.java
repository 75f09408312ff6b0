/*
 * Holds the sampler choice for an uncertainty model option as a String, starting empty, with
 * change detection through the DataPaths collator, a printed form for text output and a fixed list
 * of three localized allowed values.
 */
package hms.model;

import hms.Messages;
import hms.model.data.DataPaths;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class SamplerParameter extends  Parameter<String>
{
    private String value;

    public SamplerParameter(ModelOption option)
    {
        super(option);
        value = "";
    }

    public SamplerParameter(SamplerParameter copy)
    {
        super(copy);
        value = copy.getValue();
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public boolean setValue(String newValue)
    {
        // Returns false when both values are non-null and the collator treats them as equal; any
        // other new value, null included, replaces the old one and returns true.
        if (value != null && newValue != null && DataPaths.collator().equals(value, newValue))
            return false;
        value = newValue;
        return true;
    }
    
    public int printValue(PrintWriter p)
    {   int ct = 0;
        String val = getValue();
        if(val != null && val.length() > 0)
        {
            // Written only for a non-empty value, so the returned count is 0 or 1.
            p.println("     " + getOption().getInternalName() + ": " + val);
            ct++;
        }
        return ct;
    }

    @Override
    public Parameter<String> copy()
    {
        return new SamplerParameter(this);
    }

    @Override
    public Collection<String> getAllowedValues()
    {
        // LinkedHashSet keeps the three labels in this order.
        Set<String> strings = new LinkedHashSet<>();
        strings.add(Messages.getMessage("UncertaintyParm_Sampler_SpecifiedSequence"));
        strings.add(Messages.getMessage("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
        strings.add(Messages.getMessage("UncertaintyParm_Sampler_SpecifiedRandomSame"));
        return strings;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        SamplerParameter that = (SamplerParameter) o;
        // Uses exact string equality, so values that setValue treats as unchanged can still make
        // two parameters unequal here.
        return Objects.equals(value, that.value) && Objects.equals(option, that.option);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(value, option);
    }

    @Override
    public Object getValueObject() 
    {
        return getValue();
    }
}
