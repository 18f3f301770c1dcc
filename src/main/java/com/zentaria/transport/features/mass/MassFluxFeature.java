/*
 * Adds a per-species flux term, scaled by an index variable, to the equations of a mass-transport
 * species feature. The constructor picks which flux and index variables to use. getFeatureHooks
 * and getPhysicsHooks register those variables, with the index defaulting to 0. Because
 * getModelHooks returns the feature itself, the model later calls defineEquations. That method
 * builds either one contribution per active mass-fraction species or a single vector contribution
 * against the test functions of all concentrations.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.DefaultValueSetting;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class MassFluxFeature extends SpeciesFeatureBase implements ModelHook
{
  private Var fluxVar;
  private Var indexVar;

  public MassFluxFeature(AppContext ctx, IPhysicalQuantity physQuant, Res res) throws FlException {
    super(res, ctx, physQuant);
    // Resources whose name starts with "Boundary" use the Vib flux and iloc index. Every other
    // resource uses Vi and iv, and defineEquations reads these two fields.
    if (res.name().startsWith("Boundary")) {
      this.fluxVar = Var.Vib;
      this.indexVar = Var.iloc;
    }
    else {
      this.fluxVar = Var.Vi;
      this.indexVar = Var.iv; }
  }

  public void defineEquations(Appl2Model a2mod, AppContext ctx, PhysicsFeature feat)
  {
    Expression Fexpr = a2mod.getConstant(PhysicalConstantID.FARADAY_CONSTANT);
    VariableRef[] concs = a2mod.getDependentVariables(this.physicalQuantity);
    Expression cMix = ExprUtil.vector(concs);
    Expression ViExpr = a2mod.getVariable(this.fluxVar.name(), feat);
    Expression[] Vi = ExprUtil.components(ViExpr);
    Expression Mi = a2mod.getVariable(Var.nm.name(), feat);
    Expression iExpr = a2mod.getVariable(ApplFeatureUtil.getVariableName((ParameterContainer)feat, this.indexVar.id(), new String[0]), feat);
    Expression[] cCorr = new Expression[concs.length];
    // Mass fractions need a separate term per species, because each flux is weighted by that
    // species' molar mass M and corrected by the total mass flux.
    if (this.physicalQuantity.hasSameID(PhysicalQuantityID.MASSFRACTION)) {
      String[] speciesNames = PhysicalQuantityNames.getNamesForId(ctx, 
        PhysicalQuantityID.MASSFRACTION);
      for (int i = 0; i < concs.length; i++) {
        // A species whose first component is zero gets no contribution, and its cCorr entry stays
        // null.
        if (!((Expression)concs[i]).component(new int[] { 0 }).isZero()) {
          Expression M = a2mod.getSpeciesVariable(Var.M, "_" + speciesNames[i], feat.selection());

          cCorr[i] = Vi[i].times(M);

          // Mass fractions: subtract the species' share of the total mass flux
          Expression sumVi = new Expression("0");
          // The total is summed only when the feature's dimension equals the maximum space
          // dimension. On lower-dimensional selections sumVi stays "0", so cC reduces to Vi[i]·M.
          // For two species, sumVi = M_0·Vi[0] + M_1·Vi[1], and species 0 gets Vi[0]·M_0 −
          // w_0·sumVi.
          if (feat.getEdim() == ctx.getSDimMax()) {
            for (int j = 0; j < concs.length; j++) {
              Expression Mj = a2mod.getSpeciesVariable(Var.M, "_" + speciesNames[j], feat.selection());

              sumVi = sumVi.plus(Mj.times(Vi[j]));
            }
          }
          Expression cC = cCorr[i].minus(((Expression)concs[i]).times(sumVi));
          cC = cC.times(((Expression)concs[i]).test());

          // The term is scaled by 1/(F·Mi) and by the index value, then negated before it is
          // fitted to the geometry's space dimension.
          Expression flux = cC.divide(Fexpr.times(Mi)).times(iExpr).negate();
          Expression cs = flux.forDimension(ctx.getSDim(a2mod.getGeometry()), ctx.getSDimMax());
          a2mod.addContribution(cs, feat.selection(), new boolean[0]); 
        }
      }
    }
    else
    { 
      // For other quantities, ViExpr is dotted with the test functions of the whole concentration
      // vector. This produces one contribution for all species at once.
      Expression flux = ViExpr;

      flux = flux.divide(Fexpr.times(Mi));

      flux = flux.dot(cMix.test());
      flux = flux.times(iExpr).negate();
      Expression cs = flux.forDimension(ctx.getSDim(a2mod.getGeometry()), ctx.getSDimMax());
           
      a2mod.addContribution(cs, feat.selection(), new boolean[0]);
    }
  }

  public void finish(Appl2Model a2mod, AppContext ctx, PhysicsFeature feat)
  {
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.CONTRIBUTING; } 
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feat, AppContext ctx) throws FlException {
    return new PhysicsHook[] { new IndexedVariable(this.physicalQuantity, this.fluxVar) };
  }

  public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ctx) throws FlException {
    return new ModelHook[] { this };
  }
  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] { LicenseType.BATTERIES, LicenseType.FUEL_CELLS, LicenseType.ELECTRODEPOSITION }; } 
  
  /**
   * Flux terms live on the same geometric level that is asked for, unlike SpeciesFeature, which
   * uses one level lower.
   */
  public int[] getDimensions(AppContext ctx, int geometricLevel) { return new int[] { geometricLevel };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    // The index variable defaults to 0. Since iExpr multiplies every contribution in
    // defineEquations, the term stays zero until a nonzero index is set.
    DefaultValueSetting ind = new DefaultValueSetting(this.indexVar, new String[][] { { "0" } });

    return new FeatureHook[] { ind, new IndexedVariable(this.physicalQuantity, this.fluxVar) };
  }
}
