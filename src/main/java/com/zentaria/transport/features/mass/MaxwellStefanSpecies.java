/*
 * Pair continuity feature for species transport that chooses its equations from the DiffusionModel
 * setting. When that setting is MaxwellStefan it uses the base PairFeature equations unchanged.
 * Otherwise it builds two fluxes for each nonzero mass-fraction species, one into the destination
 * and one into the source, from a single shared FluxParams object, and then adds the base
 * equations as well. The required fields follow the same switch.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PairFeature;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.QuantityNameList;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.DgFluxBuilder;
import com.zentaria.transport.util.DgFluxBuilder.FluxParams;
import com.zentaria.transport.util.MassTransportDB.Res;

public class MaxwellStefanSpecies extends PairFeature {
  public MaxwellStefanSpecies(AppContext context)
  {
    super(VariableDB.ApiRes.PairContinuity, context);

  }
  
  @Override
  protected String[] getRequiredFields(Physics phys)
  {
      // Reads the model from the physics here, whereas defineEquations reads it through the
      // context.
      String model = phys.prop(Res.DiffusionModel.name()).getParamValue(Res.DiffusionModel.name()).get();
      if (Res.MaxwellStefan.name().equals(model)) {
        return super.getRequiredFields(phys);
      } else {        
        String[] id = {PhysicalQuantityID.MASSFRACTION.fieldName()};
        // In the other case the required fields are the species names of the mass-fraction field
        // in this physics.
        return PhysicalQuantityNames.physicsSpeciesNames(phys, appContext, id);
      }
  }
  
  @Override
  protected FeatureHook[] getFeatureHooks()
  {
     return new FeatureHook[] {new PairFeature.ParameterHook(this)};
  }
  
  @Override
  public void defineEquations(Appl2Model builder, AppContext context, PhysicsFeature feature)
  {        
    String model = context.getModelApplProp(Res.DiffusionModel.name())
                   .getParamValue(Res.DiffusionModel.name()).get();
    boolean massFraction = Res.MaxwellStefan.name().equals(model);

    // Scales the group index by 3 to get the base index of both flux infos, so group 2 gives 6.
    int bgroup = builder.groupIndex()*3;
    // Uses the same base index as srcFlux, but maps from source to destination.
    VariableInfo dstFlux = builder.fluxInfo(bgroup, context.getSelectedFrameType()).src2dst(true);    
    VariableInfo srcFlux = builder.fluxInfo(bgroup, context.getSelectedFrameType());

    SpaceDim sdimVar = builder.spaceDim();
    IPhysicalQuantity molfra = PhysicalQuantityID.MASSFRACTION;
    FluxParams fluxParams = new FluxParams();
    // Builds the scale factor from the geometry-mesh variable d over the root-prefixed
    // mass-fraction name list.
    fluxParams.scaleFactor = new Expression(builder.spaceDim(), 
                               new QuantityNameList(context, new String[]{molfra.fieldName()}).prefixed("root."), 
                               GeomMeshVariables.GMVar.d.name(),                               
                               GeomMeshVariables.GMVar.d.size());
    // Dependent variables and species names come from the same quantity and are indexed together.
    VariableRef[] cmpds = builder.dependentVariables(molfra);
    String[] suffixes = PhysicalQuantityNames.speciesNames(context, molfra);
    
    String dstSuffix = "_"+getPair(feature).tag();
    String dstMeanName = meanName(feature, true);
    String srcMeanName = meanName(feature, false);
    Selection selDest = destinationSelection(feature);
    Selection selSrc = sourceSelection(feature);
    
    // Under MaxwellStefan only the base equations apply, and this return skips the per-species
    // fluxes.
    if (massFraction) {
      super.defineEquations(builder, context, feature);  
      return;
    }
    for (int i=0; i<cmpds.length; i++) {
      // Skips species whose first component is zero, so no flux is added for them.
      if (cmpds[i].component(new int[]{0}).isZero()) {
        continue;
      }
      
      // Do implementation of base class. Helps share implementation
      DiffusionBoundary.defineSpeciesVariables(builder, context, feature, cmpds[i], suffixes[i], fluxParams);
      
      // Set explicit variables in dest frame
      fluxParams.meanName = dstMeanName;
      // For the destination side, each derived field is re-evaluated in the destination mean
      // operator; all of them must be set before buildFluxExpression reads fluxParams.
      fluxParams.selection = selDest;
      fluxParams.pressureJump = fluxParams.pressureVar.evaluatedIn(fluxParams.meanName);
      fluxParams.sideBFlux = fluxParams.sideAFlux.evaluatedIn(fluxParams.meanName);
      fluxParams.upwindAlt = fluxParams.upwindWeight.evaluatedIn(fluxParams.meanName);
      fluxParams.penaltyB = fluxParams.penaltyA.evaluatedIn(fluxParams.meanName);
      fluxParams.meshSize = fluxParams.pressureVar.derivative(sdimVar).evaluatedIn(fluxParams.meanName);

      // Define flux in dest frame
      Expression dstFluxValue = DgFluxBuilder.buildFluxExpression(builder, context, feature, fluxParams, "dst", suffixes[i], dstSuffix, molfra);
      builder.addFlux(dstFluxValue, feature.selection(), dstFlux);
      
      // Set explicit variables in src frame
      fluxParams.meanName = srcMeanName;
      // Sets the same fields for the source side, which overwrites the destination values, so the
      // destination flux must already be built above.
      fluxParams.selection = selSrc;
      fluxParams.pressureJump = fluxParams.pressureVar.evaluatedIn(fluxParams.meanName);
      fluxParams.sideBFlux = fluxParams.sideAFlux.evaluatedIn(fluxParams.meanName);
      fluxParams.upwindAlt = fluxParams.upwindWeight.evaluatedIn(fluxParams.meanName);
      fluxParams.penaltyB = fluxParams.penaltyA.evaluatedIn(fluxParams.meanName);
      fluxParams.meshSize = fluxParams.pressureVar.derivative(sdimVar).evaluatedIn(fluxParams.meanName);

      // Define flux in src frame
      Expression srcFluxValue = DgFluxBuilder.buildFluxExpression(builder, context, feature, fluxParams, "src", suffixes[i], dstSuffix, molfra);
      builder.addFlux(srcFluxValue, feature.selection(), srcFlux);
    }
    // Runs after the per-species fluxes so the base equations are added as well.
    super.defineEquations(builder, context, feature);
  }
}
