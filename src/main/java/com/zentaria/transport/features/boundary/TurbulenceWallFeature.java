/*
 * Extends TurbulenceFeature4 with two constants, C_epsbf and C_kbf, whose defaults are 1.46 and
 * 0.505. Both inputs are shown only when TurbulenceModelType is RANS, and only then are they
 * assigned as constant model variables from the stored strings.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

public class TurbulenceWallFeature extends TurbulenceFeature4 {

  public TurbulenceWallFeature(AppContext context, boolean b) throws FlException {
    super(context);
  }

  @Override
  public void setDefaults(PropertyBuilder b, AppContext context) {
    // The parent's defaults are set first, then the two added constants get theirs.
    super.setDefaults(b, context);
    b.setDefault(TransportDB.Var.C_epsbf.name(), "1.46");
    b.setDefault(TransportDB.Var.C_kbf.name(), "0.505");
  }

  @Override
  public void defineParameters(PropertyBuilder b, AppContext context) {
    super.defineParameters(b, context);
    b.add(TransportDB.Var.C_epsbf);
    b.add(TransportDB.Var.C_kbf);
  }

  @Override
  public void defineDependencies(PropertyBuilder b, AppContext context) {
    super.defineDependencies(b, context);
    // Each constant is conditioned on TurbulenceModelType having the value RANS.
    b.addCondition(context, TransportDB.Res.TurbulenceProperty.name(), TransportDB.Var.C_epsbf.name(), TransportDB.Res.TurbulenceModelType.name(), new String[]{TransportDB.Res.RANS.name()}, false);
    b.addCondition(context, TransportDB.Res.TurbulenceProperty.name(), TransportDB.Var.C_kbf.name(), TransportDB.Res.TurbulenceModelType.name(), new String[]{TransportDB.Res.RANS.name()}, false);
  }

  @Override
  public void defineVariables(Appl2Model m, AppContext context, PhysicsFeature f) {
    super.defineVariables(m, context, f);
    // Reads the stored values from this feature's own property.
    PhysicsProp pp = context.getModelApplProp(this.getPropName());

    // Each stored string is wrapped as an expression, so an entry of 1.46 becomes the constant
    // 1.46; for other model types nothing is assigned.
    if (pp.getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name())) {
      m.assignVar(TransportDB.Var.C_epsbf, new Expression(pp.getString(TransportDB.Var.C_epsbf.name())), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.CONSTANT});
      m.assignVar(TransportDB.Var.C_kbf, new Expression(pp.getString(TransportDB.Var.C_kbf.name())), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.CONSTANT});
    }

  }
}
