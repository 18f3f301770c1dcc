/*
 * Defines anisotropic electron transport coefficients from a magnetic field, but only when the
 * TensorElectronProps property is "1". A DC mobility is combined with the B components into a 3×3
 * matrix, and the inverse of that matrix becomes the mobility tensor. The DC mobility is either a
 * reduced value divided by Nd or a feature variable. Diffusivity, energy mobility, energy
 * diffusivity and nue are then derived from the tensor or the DC mobility, using Te where needed.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.TransportDB;

public class MagneticMobilityTensor implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook)
  {
    if (context.getModelApplProp(PlasmaDB.Res.TensorElectronProps.name())
      .getString(PlasmaDB.Res.TensorElectronProps.name()).equals("1")) {
      Expression q = model.constant(PhysicalConstantID.ELEMENTARY_CHARGE);
      Expression me = model.constant(PhysicalConstantID.ELECTRON_MASS);
      Expression B = model.featureVectorVariable(ApplFeatureUtil.variableName(hook, PlasmaDB.Var.B), hook);

      Expression[] B2 = ExprUtil.components(B);
      Expression bx = B2[0];
      Expression by = B2[1];
      Expression bz = B2[2];

      String nodes = TransportDB.Var.Nn.name();
      Expression Nd = model.featureVariable(nodes, hook);

      Expression mue = null;
      Expression Te = model.variable(PlasmaDB.Var.Te);
      Expression muecp;
      Expression muedc;
      // Mobility tensor is the inverse of (1/mu) I plus the cross-product matrix of B
      if (context.getModelApplProp(PlasmaDB.Res.ReducedProps.name())
        .getString(PlasmaDB.Res.ReducedProps.name())
        .equals("1"))
      {
        // Reduced mode divides mudcN by Nd. With mudcN = 1e24 and Nd = 2.5e25 the mobility is
        // 0.04.
        Expression muedcred = model.defineVariable(PlasmaDB.Var.mudc, new Expression(hook
          .getString(PlasmaDB.Var.mudcN.name())).divide(Nd), hook
          .getSelection(), new VarAssign[0]);
        muedc = muedcred;

        // a is 1/mudc, so mudc = 0.04 puts 25 on the diagonal. With B zero the inverse is 0.04
        // times the identity, and the tensor reduces to the scalar mobility.
        String a = muedcred.power("-1").toString();
        String[][] data = new String[3][3];

        data[0] = new String[] { a, bz.negate().toString(), by.toString() };
        data[1] = new String[] { bz.toString(), a, bx.negate().toString() };
        data[2] = new String[] { by.negate().toString(), bx.toString(), a };
        Expression tensorMat = new Expression(model.spatialDim(), null, data);

        muecp = new Expression(tensorMat.inverse());
      }
      else
      {
        // Here mudc is read directly from the feature, with default variable options.
        muedc = model.featureVariableWithOptions(PlasmaDB.Var.mudc.name(), hook, model.variableOptions());
        String a = muedc.power("-1").toString();
        String[][] data = new String[3][3];

        data[0] = new String[] { a, bz.negate().toString(), by.toString() };
        data[1] = new String[] { bz.toString(), a, bx.negate().toString() };
        data[2] = new String[] { by.negate().toString(), bx.toString(), a };
        Expression tensorMat = new Expression(model.spatialDim(), null, data);
        muecp = new Expression(tensorMat.inverse());
      }

      mue = model.defineVariable(PlasmaDB.Var.mue, muecp, hook
        .selection(), new VarAssign[] { VarAssign.tensor });

      model.defineVariable(PlasmaDB.Var.De, muecp
        .times(Te), hook
        .selection(), new VarAssign[] { VarAssign.tensor });

      // The energy mobility is 5/3 of the mobility tensor. De and Den multiply their respective
      // mobilities by Te.
      Expression muen = model.defineVariable(PlasmaDB.Var.muen, muecp.timesString("5/3"), hook
        .selection(), new VarAssign[] { VarAssign.tensor });

      model.defineVariable(PlasmaDB.Var.Den, muen
        .times(Te), hook
        .selection(), new VarAssign[] { VarAssign.tensor });

      // nue uses the scalar mudc rather than the tensor, so it does not depend on B.
      model.defineVariable(PlasmaDB.Var.nue, q.divide(me.times(muedc)), hook
        .selection(), new VarAssign[] { VarAssign.tensor });
    }
  }
}
