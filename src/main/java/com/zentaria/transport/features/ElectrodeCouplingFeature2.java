/*
 * Defines a boundary feature for the electrode-electrolyte interface that sets the fluid velocity
 * from an inflow variable U0in. It acts on boundaries one dimension below the model's largest
 * space dimension. On creation it adds a boundary-reaction-coefficients child that cannot be
 * removed, and it offers a boundary reaction current subfeature. It registers itself as its model
 * hook. The hook first defines U0in as zero on the selection, then constrains the velocity to U0in
 * times the normal, with the sign reversed.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.mass.BoundaryReactionCurrent;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class ElectrodeCouplingFeature2 extends PorousElectrodeCouplingFeature2 implements ModelHook, PhysicsHook {
   public ElectrodeCouplingFeature2(AppContext context) throws FlException {
      // The single-argument constructor always uses the interface-coupling resource; the
      // two-argument one lets a caller pass a different resource.
      super(MassTransportDB.Res.ElectrodeElectrolyteInterfaceCoupling, context);
   }

   public ElectrodeCouplingFeature2(AppContext context, MassTransportDB.Res res) throws FlException {
      super(res, context);
   }

   @Override
   public ApplFeatureImpl[] getSubFeatures(AppContext context) {
      return new ApplFeatureImpl[]{new BoundaryReactionCurrent(context, MassTransportDB.Var.Vi0)};
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // An empty list means no other feature overrides this one.
      return new String[0];
   }

   @Override
   public void postCreateInit(PhysicsFeature feature) {
      String type = MassTransportDB.Res.BoundaryReactionCoefficients.name();
      String shortName = this.getFeatureDescriptor(type).getShortName();
      // uniquetag gives the child a tag that does not clash with siblings that use the same short
      // name.
      PhysicsFeature child = feature.feature().create(feature.feature().uniquetag(shortName), type);
      // The NOREMOVE flag, plus an all-entity selection that is locked, keeps the child tied to
      // every boundary of the parent.
      child.getEntityFlags().add(ModelEntityFlags.NOREMOVE.getLiteral());
      child.selection().all();
      child.selection().setLocked(true);
   }

   @Override
   public int[] getDimensions(AppContext context, int dim) {
      // In a 3D model getSDimMax is 3, so this yields 2, meaning surfaces.
      return new int[]{context.getSDimMax() - 1};
   }

   @Override
   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{this};
   }

   @Override
   public DomainType[] getDomainTypes(int dim, AppContext context) {
      return new DomainType[]{DomainType.BOUNDARY};
   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // U0in starts as the constant 0, so the constraint below pins the velocity to zero unless
      // something else contributes to U0in.
      model.addVariable(TransportDB.Var.U0in, new Expression("0"), feature.selection(), model.newVarInfo().add(true).doPlot(false));
   }

   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      VariableRef velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
      Expression normal = model.apiVar(VariableDB.ApiVar.NORMAL);
      // Every velocity component is constrained to -U0in·n on the selection; for example, U0in = 2
      // with n = (0,0,1) gives u = (0,0,-2).
      model.addConstraint(velocity.constrainTo(model.transportVar(TransportDB.Var.U0in).times(normal).negate()), velocity.getDependentVars(), feature.selection(), VariableInfo.constraint(velocity.getName(), feature));
   }
}
