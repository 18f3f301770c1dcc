/*
 * Defines wall-function quantities for a wall, either an exterior wall or one side of an interior
 * wall, and adds the resulting wall shear stress to the momentum equation. The constructors choose
 * the set of variable names for the side. defineVariables derives the dimensionless wall distance,
 * uPlus from the log law, the friction velocity, deltaW, and the epsilon or omega wall value for
 * k-epsilon or k-omega. defineEquations reads uTau and uPlus back by name, so it relies on
 * defineVariables having defined them. Both methods use onSide and wallNormalVariable, so the side
 * and normal direction agree.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.NameScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables.GMVar;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum.RANSModel;

import java.util.Iterator;

public class WallFunctionVariables implements ModelHook, PhysicsHook {
   /**
    * "up" and "down" select one side of an interior wall. Any other value is treated as an
    * exterior wall.
    */
   private String side;
   private VariableDataBase dWPlus;
   private VariableDataBase uPlus;
   private VariableDataBase uTau;
   private VariableDataBase deltaW;
   private VariableDataBase epW;
   private VariableDataBase omegaW;
   /**
    * This is an optional wall-velocity variable. When it is null, the wall is treated as still and
    * the fluid velocity is used directly.
    */
   private VariableDataBase extraVariable = null;
   /**
    * Density and viscosity are protected so that subclasses can substitute other variables.
    */
   protected VariableDataBase density = Var.rho;
   protected VariableDataBase viscosity = Var.mu;
   /**
    * This is the lower bound applied to the dimensionless wall distance.
    */
   private final Expression logLawConstant = new Expression("11.06");

   /**
    * This form also takes the wall-velocity variable that is subtracted from the fluid velocity
    * before taking its tangential part.
    */
   public WallFunctionVariables(String side, VariableDataBase extraVariable) {
      this.side = side;
      this.extraVariable = extraVariable;
      if (side.equals("up")) {
         this.dWPlus = Var.d_w_plus_u;
         this.uPlus = Var.uPlus_u;
         this.uTau = Var.u_tau_u;
         this.deltaW = Var.delta_w_u;
         this.epW = Var.ep_w_u;
         this.omegaW = Var.om_w_u;
      } else if (side.equals("down")) {
         this.dWPlus = Var.d_w_plus_d;
         this.uPlus = Var.uPlus_d;
         this.uTau = Var.u_tau_d;
         this.deltaW = Var.delta_w_d;
         this.epW = Var.ep_w_d;
         this.omegaW = Var.om_w_d;
      } else {
         // exterior wall: one side only
         this.dWPlus = Var.d_w_plus;
         this.uPlus = Var.uPlus;
         this.uTau = Var.u_tau;
         this.deltaW = Var.delta_w;
         this.epW = Var.ep_w;
         this.omegaW = Var.om_w;
      }

   }

   /**
    * extraVariable stays null here, so the wall is treated as not moving.
    */
   public WallFunctionVariables(String side) {
      this.side = side;
      if (side.equals("up")) {
         this.dWPlus = Var.d_w_plus_u;
         this.uPlus = Var.uPlus_u;
         this.uTau = Var.u_tau_u;
         this.deltaW = Var.delta_w_u;
         this.epW = Var.ep_w_u;
         this.omegaW = Var.om_w_u;
      } else if (side.equals("down")) {
         this.dWPlus = Var.d_w_plus_d;
         this.uPlus = Var.uPlus_d;
         this.uTau = Var.u_tau_d;
         this.deltaW = Var.delta_w_d;
         this.epW = Var.ep_w_d;
         this.omegaW = Var.om_w_d;
      } else {
         // exterior wall: one side only
         this.dWPlus = Var.d_w_plus;
         this.uPlus = Var.uPlus;
         this.uTau = Var.u_tau;
         this.deltaW = Var.delta_w;
         this.epW = Var.ep_w;
         this.omegaW = Var.om_w;
      }

   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      LocalSelection selection = feature.selection();
      VariableInfo info;
      // Interior walls group their variables under Downside or Upside; an exterior wall uses the
      // default group.
      if (this.side.equals("down")) {
         info = model.variableInfo().group(HeatDB.Res.Downside.name());
      } else if (this.side.equals("up")) {
         info = model.variableInfo().group(HeatDB.Res.Upside.name());
      } else {
         info = model.variableInfo();
      }

      // The model stays none unless a turbulence property exists. With none, the switch below
      // returns before any variable is defined.
      RANSModel ransModel = RANSModel.none;
      if (context.hasProp(Res.TurbulenceProperty.name())) {
         TurbulenceProperty property = (TurbulenceProperty)context.getProp(Res.TurbulenceProperty.name());
         ransModel = property.getRansModel(context);
      }

      VariableRef velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
      VariableRef kineticEnergy = model.dependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
      // Both velocity and turbulent kinetic energy are required; without either, nothing is
      // defined.
      if (kineticEnergy != null && velocity != null) {
         Expression sideVelocity = this.onSide(velocity);
         Expression sideK = this.onSide(kineticEnergy);
         String[] fields = new String[]{PhysicalQuantityID.VELOCITY.fieldName()};
         Expression rho = model.variable(this.density);
         Expression mu = model.variable(this.viscosity);
         Expression sideRho = this.onSide(rho);
         Expression sideMu = this.onSide(mu);
         Expression kappa = model.variable(Var.kappav);
         Expression logLawB = model.variable(Var.B);
         Expression meshMeasure = new Expression(model.expressionContext(), new NameScope(context, fields).resolve("root."), GMVar.f.name(), GMVar.f.size());
         Expression meshLength = new Expression(model.expressionContext(), new NameScope(context, fields).resolve("root."), GMVar.a.name(), GMVar.a.size());
         Expression lSubStar = model.variable(Var.lsubstar);
         Expression sideLSubStar = this.onSide(lSubStar);
         // The length scale is the larger of lsubstar on this side and the mesh length a.
         Expression lengthScale = ExprUtil.function("max", new Expression[]{sideLSubStar, meshLength});
         // This keeps k at least (mu/(rho*l))^2. For example, mu=1e-3, rho=1 and l=0.01 give
         // 0.1^2=0.01.
         Expression kLimited = ExprUtil.function("max", new Expression[]{sideK, sideMu.divide(sideRho.times(lengthScale)).power("2")});
         // Negative k is clipped to 0 so that the square root and powers below stay real.
         Expression kPositive = ExprUtil.function("max", new Expression[]{sideK, new Expression("0")});
         Expression normal = this.wallNormalVariable(model, context, feature);
         Expression tangentialVelocity;
         if (this.extraVariable == null) {
            // The normal component is removed. For example, u=(1,2) and n=(0,1) give a normal
            // speed of 2 and a tangential velocity of (1,0).
            Expression normalSpeed = sideVelocity.dot(normal);
            tangentialVelocity = sideVelocity.minus(normal.times(normalSpeed));
         } else {
            Expression wallVelocity = model.variable(this.extraVariable);
            // Without swirl, the wall velocity is projected in plane to match the velocity
            // components.
            if (!this.isSwirlFlow(context)) {
               wallVelocity = ExprUtil.inPlane(wallVelocity);
            }

            Expression relativeVelocity = sideVelocity.minus(wallVelocity);
            Expression relativeNormalSpeed = relativeVelocity.dot(normal);
            tangentialVelocity = relativeVelocity.minus(normal.times(relativeNormalSpeed));
         }

         Expression tangentialSpeed = tangentialVelocity.norm();
         // The result is 0.5 times the mesh measure f to the power -0.25. For example, f=16 gives
         // 16^-0.25=0.5, so the distance is 0.25.
         Expression wallDistance = this.onSide(meshMeasure).power("-0.25").timesConstant("0.5");
         Expression modelConstant = null;
         switch(ransModel) {
         case keps:
            modelConstant = model.variable(Var.C_mu);
            break;
         case komega:
            modelConstant = model.variable(Var.beta0s);
            break;
         default:
            // Any model other than k-epsilon or k-omega returns here, leaving all wall variables
            // undefined.
            return;
         }

         // dWPlus is max(11.06, C^0.25*sqrt(k)*rho*d/mu). For example, C=0.09, k=1, rho=1, d=0.01
         // and mu=1e-3 give about 5.48, so the floor 11.06 is used.
         Expression dWPlusExpr = ExprUtil.function("max", new Expression[]{this.logLawConstant, modelConstant.power("0.25").times(kPositive.apply("sqrt")).times(sideRho).divide(sideMu).times(wallDistance)}).apply("nojac");
         Expression dWPlusVar = model.defineVariable(this.dWPlus, dWPlusExpr, selection, info);
         // logarithmic wall law
         Expression uPlusExpr = dWPlusVar.apply("log").divide(kappa).plus(logLawB);
         Expression uPlusVar = model.defineVariable(this.uPlus, uPlusExpr, selection, info);
         // uTau is the larger of C^0.25*sqrt(kLimited) and the tangential speed divided by uPlus.
         Expression uTauExpr = ExprUtil.function("max", new Expression[]{modelConstant.power("0.25").times(kLimited.apply("sqrt")), tangentialSpeed.divide(uPlusVar)}).apply("nojac");
         Expression uTauVar = model.defineVariable(this.uTau, uTauExpr, selection, info);
         // deltaW is dWPlus*mu/(rho*uTau). The divisor is floored at sqrt(eps), so a zero uTau
         // does not divide by zero.
         Expression deltaWExpr = dWPlusVar.times(sideMu).divide(sideRho).divide(ExprUtil.function("max", new Expression[]{uTauVar, (new Expression("eps")).apply("sqrt")}));
         model.defineVariable(this.deltaW, deltaWExpr, selection, info);
         Expression wallValue;
         switch(ransModel) {
         case keps:
            // The k-epsilon wall value is C_mu*k^2*rho/(kappa*dWPlus*mu), stored as epW.
            wallValue = modelConstant.times(kPositive.power("2")).times(sideRho.apply("nojac")).divide(kappa.times(dWPlusVar).times(sideMu.apply("nojac")));
            model.defineVariable(this.epW, wallValue, selection, info);
            break;
         case komega:
            // The k-omega wall value is rho*k/(kappa*dWPlus*mu), stored as omegaW; beta0s is not
            // used here.
            wallValue = sideRho.apply("nojac").times(kPositive).divide(kappa.times(dWPlusVar).times(sideMu.apply("nojac")));
            model.defineVariable(this.omegaW, wallValue, selection, info);
            break;
         default:
            break;
         }

      }
   }

   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   /**
    * This reads uTau and uPlus by name, so it depends on defineVariables having defined them for
    * the same side and selection.
    */
   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      LocalSelection selection = feature.selection();
      VariableRef velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
      if (velocity != null) {
         Expression sideVelocity = this.onSide(velocity);
         Expression sideRho = this.onSide(model.variable(this.density));
         Expression normal = this.wallNormalVariable(model, context, feature);
         Expression tangentialVelocity;
         if (this.extraVariable == null) {
            Expression normalSpeed = sideVelocity.dot(normal);
            tangentialVelocity = sideVelocity.minus(normal.times(normalSpeed));
         } else {
            Expression wallVelocity = model.variable(this.extraVariable);
            if (!this.isSwirlFlow(context)) {
               wallVelocity = ExprUtil.inPlane(wallVelocity);
            }

            Expression relativeVelocity = sideVelocity.minus(wallVelocity);
            Expression relativeNormalSpeed = relativeVelocity.dot(normal);
            tangentialVelocity = relativeVelocity.minus(normal.times(relativeNormalSpeed));
         }

         Expression uTauVar = model.variable(this.uTau);
         Expression uPlusVar = model.variable(this.uPlus);
         // wall shear stress from the wall function
         model.addWeakContribution(sideRho.times(uTauVar).divide(uPlusVar).times(tangentialVelocity).dot(sideVelocity.test()).negate(), selection, new boolean[]{true});
      }
   }

   // the up or down value on an interior wall, the value itself on an exterior one
   private Expression onSide(Expression expression) {
      return this.side.equals("up") || this.side.equals("down") ? expression.apply(this.side) : expression;
   }

   private boolean isSwirlFlow(AppContext context) {
      // True only when the swirl property exists and its value is the string "1".
      return context.getProp(Res.SwirlFlow.name()) != null && context.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1");
   }

   private Expression wallNormalVariable(Appl2Model model, AppContext context, PhysicsFeature feature) {
      boolean flipped = false;
      // The normal is flipped if any active subfeature has the FlipNormaldirection ID.
      Iterator iterator = feature.feature().iterator();

      while(iterator.hasNext()) {
         PhysicsFeature subFeature = (PhysicsFeature)iterator.next();
         if (subFeature.getApplfeatureID().equals(Res.FlipNormaldirection.name()) && subFeature.isActive()) {
            flipped = true;
         }
      }

      Expression normal = model.apiVariable(VariableDB.ApiVar.normal, "mesh", feature.selection());
      Expression result = normal;
      // the normal points out of the side it belongs to, unless flipped
      if (flipped) {
         // Without a flip, up gets -n, while down and exterior get n. With a flip, down gets -n,
         // while up and exterior get n.
         if (this.side.equals("down")) {
            result = normal.negate();
         }
      } else if (this.side.equals("up")) {
         result = normal.negate();
      }

      return result;
   }
}
