/*
 * Lists the channel loss methods. Each has an internal name, which toString returns and
 * printSummary writes, and a message key for the name shown to users. fromInternalName and
 * fromDisplayName search case-insensitively and fall back to UNSPECIFIED for unknown text, and
 * ChannelLoss.create turns UNSPECIFIED into a NoChannelLoss. getDisplayNames builds the list of
 * choices offered to users. createParameter sends a parameter name to the class that implements
 * the method.
 */
package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ElementType;
import hms.model.Parameter;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.util.EnumSet;
import java.util.Vector;

public enum ChannelLossType implements CategoryType
{
  CONSTANT("Constant", "HCC_Name"), DEFICIT_CONSTANT ("Deficit Constant","HDC_Name"),
  GREEN_AMPT("Green Ampt", "HGA_Name"), NONE("None", "HCN_Name"),
  PERCOLATION("Percolation", "HPL_Name"), UNSPECIFIED("Unspecified", "UnspecifiedChannelLossKey");

  private final String internalName;
  private final String displayStringKey;

  ChannelLossType(String internalName, String n)
  {
    this.internalName = internalName;
    this.displayStringKey = n;
  }

  @Override
  public String toString()
  {
    return this.internalName;
  }

  public static ChannelLossType fromInternalName(String text)
  {
    for (ChannelLossType b : values())
    {
      if (b.toString().equalsIgnoreCase(text))
      {
        return b;
      }
    }
    return UNSPECIFIED;
  }

  public static ChannelLossType fromDisplayName(String text)
  {
    for (ChannelLossType b : values())
    {
      if (b.getDisplayString().equalsIgnoreCase(text))
      {
        return b;
      }
    }
    return UNSPECIFIED;
  }

  @Override
  public String getDisplayString()
  {
    return Messages.getString(this.displayStringKey);
  }

  public static Vector<String> getDisplayNames()
  {
    Vector<String> list = new Vector<>(values().length);
    // Every method except NONE and UNSPECIFIED is sorted by display name, then NONE is put first;
    // UNSPECIFIED is never offered.
    EnumSet<ChannelLossType> set = EnumSet.complementOf(EnumSet.of(NONE, UNSPECIFIED));
    for (ChannelLossType b : set)
    {
      list.add(b.getDisplayString());
    }
    if (!DataStore.isLoaded()) {
    }
    list.sort(DataPaths.displayNameComparator());
    list.add(0, NONE.getDisplayString());
    return list;
  }

  @Override
  public ElementType getElementType()
  {
    return ElementType.CHANNEL_LOSS_GAIN;
  }

  public static Parameter<?> createParameter(ChannelLossType type, String name, int precision)
  {
    Parameter<?> result;
    // NONE has no parameters and yields null, and UNSPECIFIED reaches the default case and throws.
    // PERCOLATION is resolved through findParameter rather than createParameter.
    switch (type)
    {
      case CONSTANT:
        result = (Parameter)ConstantChannelLoss.createParameter(name, precision);
        break;
      case DEFICIT_CONSTANT:
        result=(Parameter)DeficitConstantChannelLoss.createParameter(name,precision);
        break;
      case GREEN_AMPT:
        result = (Parameter)GreenAmptChannelLoss.createParameter(name, precision);
        break;
      case PERCOLATION:
        result = (Parameter)PercolationChannelLoss.findParameter(name, precision);
        break;
      case NONE:
        result = null;
        break;
      default:
        throw new IllegalArgumentException("method = " + type);
    }
    return result;
  }
}
