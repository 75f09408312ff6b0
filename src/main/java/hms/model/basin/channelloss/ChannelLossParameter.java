/*
 * Names the two parameters of the constant channel loss method, plus an UNDEFINED fallback. Each
 * has a resource key for its displayed name and an order index. fromName matches input keys
 * case-insensitively against the name as StringUtil.removeBlanks returns it. A key that matches
 * nothing gives UNDEFINED, which ConstantChannelLoss.applyInputs leaves open for other handlers.
 * Every constant, UNDEFINED included, reports CONSTANT as its category.
 */
package hms.model.basin.channelloss;

import hms.Messages;
import hms.model.CategoryType;
import hms.model.ModelOption;
import hms.util.StringUtil;

public enum ChannelLossParameter implements ModelOption
{
  LOSS_FRACTION("Channel Loss Fraction", "ChannelLossFractionKey", 0),
  LOSS_RATE("Channel Loss Flow Rate", "ChannelLossFlowRateKey", 1),
  UNDEFINED("Undefined", "UndefinedParameterKey", -1);

  private String _internalName;
  private String _displayStringKey;
  private String _noBlanksName;
  private int _orderIndex;

  ChannelLossParameter(String internalName, String displayStringKey, int orderIndex)
  {
    this._internalName = internalName;
    this._displayStringKey = displayStringKey;
    this._orderIndex = orderIndex;
    // Worked out once in the constructor, so fromName compares against a stored string.
    this._noBlanksName= StringUtil.removeBlanks(internalName);
  }

  @Override
  public String getInternalName()
  {
    return this._internalName;
  }

  public String getNoBlanksName()
  {
    return this._noBlanksName;
  }

  @Override
  public int getIndex()
  {
    return this._orderIndex;
  }

  @Override
  public String getDisplayName(boolean withPrefix)
  {
    String p = "";
    if (withPrefix)
    {
      // The prefix is the message stored under HCC_Name, the same key ChannelLossType.CONSTANT
      // uses for its display name.
      p = Messages.getString("HCC_Name") + " - ";
    }
    p = p.concat(Messages.getString(_displayStringKey));
    return p;
  }

  @Override
  public CategoryType getCategory()
  {
    return ChannelLossType.CONSTANT;
  }

  public static ChannelLossParameter fromName(String name)
  {
    for (ChannelLossParameter p : values())
    {
      if (p.getNoBlanksName().equalsIgnoreCase(name))
      {
        return p;
      }
    }
    return UNDEFINED;
  }
}
