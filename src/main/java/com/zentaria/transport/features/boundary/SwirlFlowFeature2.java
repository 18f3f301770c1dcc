/*
 * Sets up an initial-values form that creates initial fields for every field tag except the heat
 * flux field, with its own hook and TurbulenceSettings as feature hooks. setDefaults assigns no
 * default values. It only switches the velocity inputs to full display for swirl flow, and also
 * the corrected velocity under the projection method. Radiative intensity inputs and the corrected
 * velocity and pressure are made conditional on their own settings.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.initvalues.InitialValuesFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.UnitConverter;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;

public class SwirlFlowFeature2 extends InitialValuesFeature implements FeatureHook {
  public SwirlFlowFeature2(AppContext context) throws FlException {
    super(context);
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[]{this, new TurbulenceSettings()};
  }

  @Override
  public void setDefaults(PropertyBuilder b, AppContext context) throws FlException {
    // Without an equation form operation, the projection method counts as off.
    boolean isProjectionMethod = false;
    if (context.getEquationFormOperation() != null) {
      isProjectionMethod = context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
    }

    // Swirl flow requires SwirlFlow among the mode's property tags and its value to be the string
    // 1; the tag check runs first, so an absent property is never read.
    boolean isSwirlFlow = ArrayUtil.contains(context.getModelApplMode().prop().tags(), TransportDB.Res.SwirlFlow.name()) && context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1");
    String u = PhysicalQuantityNames.getName(context, PhysicalQuantityID.VELOCITY, new String[0]);
    if (isSwirlFlow) {
      b.get(u).setShowFull(true);
      if (isProjectionMethod) {
        String u1 = PhysicalQuantityNames.getName(context, PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
        b.get(u1).setShowFull(true);
      }
    }

  }

  @Override
  public void defineParameters(PropertyBuilder b, AppContext context) {
    UnitConverter uc = new UnitConverter(context.getModel(), context.getModelApplMode().model());
    String[] fieldtags = context.getFieldTags();
    // initFields is cleared before it is refilled, so calling defineParameters again does not
    // duplicate the field inits.
    this.initFields.clear();
    String[] copyOfFieldtags = fieldtags;
    int nfieldTags = fieldtags.length;

    for(int i = 0; i < nfieldTags; ++i) {
      String fieldTag = copyOfFieldtags[i];
      if (!fieldTag.equals(PhysicalQuantityID.HEATFLUX.fieldName())) {
        this.addFieldInit(b, context, uc, fieldTag);
      }
    }

  }

  @Override
  public void defineDependencies(PropertyBuilder b, AppContext context) {
    // Each radiative intensity input is shown only when RadiationInParticipatingMedia is 1, and
    // these conditions are added only if that property exists.
    if (context.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) != null) {
      String[] varNames = PhysicalQuantityNames.getNames(context, PhysicalQuantityID.RADIATIVEINTENSITY);

      for(int i = 0; i < varNames.length; ++i) {
        b.addCondition(context, HeatDB.Res.RadiationInParticipatingMedia.name(), varNames[i], HeatDB.Res.RadiationInParticipatingMedia.name(), new String[]{"1"}, false);
      }
    }

    String uVar = PhysicalQuantityNames.getName(context, PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
    String pVar = PhysicalQuantityNames.getName(context, PhysicalQuantityID.CORRECTEDPRESSURE, new String[0]);
    // Corrected velocity and pressure appear only when the j setting equals the ProjectionMethod
    // name.
    b.addCondition(context, VariableDB.ApiRes.i.name(), uVar, VariableDB.ApiRes.j.name(), new String[]{TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod.name()}, false);
    b.addCondition(context, VariableDB.ApiRes.i.name(), pVar, VariableDB.ApiRes.j.name(), new String[]{TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod.name()}, false);
  }

  @Override
  public void defineGroups(PropertyBuilder b, AppContext context) {
  }

  @Override
  public void defineOptions(PropertyBuilder b, AppContext context) {
  }
}
