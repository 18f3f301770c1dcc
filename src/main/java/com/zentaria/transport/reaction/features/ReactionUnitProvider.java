/*
 * Computes the unit string for a reaction's forward, reverse or equilibrium constant from the sum
 * of its stoichiometric coefficients. The length exponent uses 3 for volume reactions and 2 for
 * surface reactions. The dimension exponents are turned into text by the entity's own unit
 * converter.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.model.applapi.IUnitProvider;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.BaseDimensions;

public class ReactionUnitProvider
  implements IUnitProvider
{
  public enum ReactionConstantType
  {
    FORWARD, REVERSE, EQUILIBRIUM;
  }

  /**
   * This field selects which of the three unit formulas getUnit applies.
   */
  private ReactionConstantType constantType;
  /**
   * When true, lengths are counted over area (m^2) rather than volume (m^3).
   */
  private boolean surfaceMode;

  public ReactionUnitProvider(ReactionConstantType constantType, boolean surfaceMode)
  {
    this.constantType = constantType;
    this.surfaceMode = surfaceMode;
  }

  public String getUnit(ModelEntity entity)
  {
    // Any other entity type, or an FlException while reading coefficients or formatting, gives
    // null rather than a unit.
    if ((entity instanceof PhysicsFeature)) {
      try {
        int dim = this.surfaceMode ? 2 : 3;
        int m = 0;
        int[] sum = new int[0];
        switch (this.constantType) {
        case FORWARD:
          int p = ReactionUtil2.getForwardCoefficientSum((PhysicsFeature)entity);
          // In a volume with p = 2, this gives m^3, mol^-1 and s^-1, so the unit is m^3/(mol*s).
          // With p = 1, both exponents are 0, which leaves 1/s.
          sum = BaseDimensions.parseDimensions(new String[] { "m^" + dim * (p - 1), "mol^" + -1 * (p - 1), "s^-1" });
          break;
        case REVERSE:
          int q = ReactionUtil2.getReverseCoefficientSum((PhysicsFeature)entity);
          sum = BaseDimensions.parseDimensions(new String[] { "m^" + dim * (q - 1), "mol^" + -1 * (q - 1), "s^-1" });
          break;
        case EQUILIBRIUM:
          int r = ReactionUtil2.getForwardCoefficientSum((PhysicsFeature)entity) - ReactionUtil2.getReverseCoefficientSum((PhysicsFeature)entity);
          // The exponent r is the forward sum minus the reverse sum, and no time term is used. For
          // example, 2 - 1 = 1 gives m^3/mol, and equal sums give a dimensionless result.
          sum = BaseDimensions.parseDimensions(new String[] { "m^" + dim * r, "mol^" + -1 * r });
          break;
        default:
          break;
        }

        return entity.getConverter().toString(sum, new String[0]);
      } catch (FlException e) {
        return null;
      }
    }
    return null;
  }

  @Override
  public IUnitProvider clone()
  {
    try {
      // This returns the result of super.clone(), or null when cloning is not supported.
      return (IUnitProvider)super.clone();
    } catch (CloneNotSupportedException ex) {
    }
    return null;
  }
}
