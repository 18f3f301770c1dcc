/*
 * Adds an out-of-plane heat flux term to the temperature equation of 1D and 2D models, with the
 * object acting as its own model, physics and feature hook. The property methods set up three
 * flux-type selectors (upside, downside and single). Each selector chooses between a prescribed
 * flux q0 and a convective form h·(Text − T), and the dependencies show only the parameters that
 * fit the current choice. defineVariables calls buildFluxExpression, which defines the tagged q0
 * variables from whichever form is active. defineEquations then reads those tagged q0 variables
 * back and adds them, times the temperature test function, as a flux contribution.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.EVAL;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.OutOfPlaneCondition;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OutOfPlaneHeatFlux
  extends ApplFeatureImpl
  implements ModelHook, FeatureHook, PhysicsHook
{
  public OutOfPlaneHeatFlux(AppContext argAct)
    throws FlException
  {
    super(HeatDB.Res.OutOfPlaneHeatFlux.name(), HeatDB.Res.OutOfPlaneHeatFlux.descr(), HeatDB.Res.OutOfPlaneHeatFlux.shortName(), argAct);
  }
  
  /**
   * Always a single entry, the model's largest space dimension; argArg is not used.
   */
  public int[] getDimensions(AppContext argAppContext, int argArg)
  {
    return new int[] { argAppContext.getSDimMax() };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature argPf, AppContext argAv)
  {
    return new ModelHook[] { this };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature argPf, AppContext argAp)
  {
    return new PhysicsHook[] { this };
  }
  
  /**
   * Empty array, so no license types are required.
   */
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public ActivationCondition createCondition()
  {
    return new OutOfPlaneCondition(true);
  }
  
  /**
   * Each dependency ties a parameter to a selector and the option that shows it. Text and h belong
   * to InwardHeatFlux, and q0 belongs to GeneralInwardHeatFlux. Suffix _u is the upside, _d the
   * downside, and _z the single flux used in 1D.
   */
  public void defineDependencies(PropertyBuilder argPb, AppContext argAct)
  {
    argPb.addDependency(HeatDB.Var.Text_u.name(), HeatDB.Res.UpsideHeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.q0_u.name(), HeatDB.Res.UpsideHeatFluxType.name(), new String[] { HeatDB.Res.GeneralInwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.Text_d.name(), HeatDB.Res.DownsideHeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.q0_d.name(), HeatDB.Res.DownsideHeatFluxType.name(), new String[] { HeatDB.Res.GeneralInwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.Text_z.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.q0_z.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.GeneralInwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.h_u.name(), HeatDB.Res.UpsideHeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.h_d.name(), HeatDB.Res.DownsideHeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    
    argPb.addDependency(HeatDB.Var.h_z.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
  }
  
  /**
   * All three selectors start on GeneralInwardHeatFlux, so the prescribed q0 inputs are what show
   * first; the external temperatures only matter once a selector is switched to InwardHeatFlux.
   */
  public void setDefaults(PropertyBuilder argPb, AppContext argAct)
  {
    argPb.setDefault(HeatDB.Res.UpsideHeatFluxType.name(), HeatDB.Res.GeneralInwardHeatFlux.name());
    
    argPb.setDefault(HeatDB.Res.DownsideHeatFluxType.name(), HeatDB.Res.GeneralInwardHeatFlux.name());
    
    argPb.setDefault(HeatDB.Res.HeatFluxType.name(), HeatDB.Res.GeneralInwardHeatFlux.name());
    
    argPb.setDefault(HeatDB.Var.Text_u.name(), "293.15[K]");
    
    argPb.setDefault(HeatDB.Var.Text_d.name(), "293.15[K]");
    
    argPb.setDefault(HeatDB.Var.Text_z.name(), "293.15[K]");
  }
  
  /**
   * Only 2D and 1D are listed.
   */
  public SDimType[] getSupportedDims()
  {
    return new SDimType[] { SDimType.TWOD, SDimType.ONED };
  }
  
  /**
   * No groups are defined.
   */
  public void defineGroups(PropertyBuilder argPb, AppContext argAct)
  {
  }
  
  public void defineParameters(PropertyBuilder argPb, AppContext argAct)
  {
    argPb.setDescription(HeatDB.Res.UpsideHeatFluxType.name(), HeatDB.Res.UpsideHeatFluxType.descr());
    
    argPb.setDescription(HeatDB.Res.DownsideHeatFluxType.name(), HeatDB.Res.DownsideHeatFluxType.descr());
    
    argPb.setDescription(HeatDB.Res.HeatFluxType.name(), HeatDB.Res.HeatFluxType.descr());
    
    argPb.addDescription(HeatDB.Var.q0_u);
    
    argPb.addDescription(HeatDB.Var.q0_d);
    
    argPb.addDescription(HeatDB.Var.q0_z);
    
    argPb.addDescription(HeatDB.Var.h_u);
    
    argPb.addDescription(HeatDB.Var.h_d);
    
    argPb.addDescription(HeatDB.Var.h_z);
    
    argPb.addDescription(HeatDB.Var.Text_u);
    
    argPb.addDescription(HeatDB.Var.Text_d);
    
    argPb.addDescription(HeatDB.Var.Text_z);
  }
  
  /**
   * Every selector offers the same two options, in the same order.
   */
  public void defineOptions(PropertyBuilder argPb, AppContext argAct)
  {
    argPb.setResourceList(HeatDB.Res.UpsideHeatFluxType.name(), new ResourceDataBase[] { HeatDB.Res.GeneralInwardHeatFlux, HeatDB.Res.InwardHeatFlux });
    
    argPb.setResourceList(HeatDB.Res.DownsideHeatFluxType.name(), new ResourceDataBase[] { HeatDB.Res.GeneralInwardHeatFlux, HeatDB.Res.InwardHeatFlux });
    
    argPb.setResourceList(HeatDB.Res.HeatFluxType.name(), new ResourceDataBase[] { HeatDB.Res.GeneralInwardHeatFlux, HeatDB.Res.InwardHeatFlux });
  }
  
  public void defineEquations(Appl2Model argA2m, AppContext argAct, PhysicsFeature argPf)
  {
    // Temperature dependent variable, used only for its test function here.
    VariableRef T_tot = argA2m.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
    
    // For example, a feature tag "f1" gives the suffix "_f1", which must match the suffix
    // buildFluxExpression used when it defined the q0 variables.
    String tag = "_" + argPf.tag();
    Expression OP = null;
    // In 2D the flux is the sum of the downside and upside fluxes; in any other dimension only the
    // single z flux is used.
    if (argAct.getSDimMax() == 2) {
      OP = argA2m.getFeatureVariable(HeatDB.Var.q0_d, tag, argPf.selection()).plus(argA2m.getFeatureVariable(HeatDB.Var.q0_u, tag, argPf.selection()));
    } else {
      OP = argA2m.getFeatureVariable(HeatDB.Var.q0_z, tag, argPf.selection());
    }
    // Multiplying by the test function turns the flux into its weak-form contribution.
    Expression FLUX = OP.times(T_tot.testFunction());
    // The null check runs first, so isActive is only queried for a Pc property that exists; when
    // Pc is absent or inactive the flux is left unscaled.
    if ((argAct.getProp(HeatDB.Var.Pc.name()) != null) && (argAct.getModelApplProp(HeatDB.Var.Pc.name()).isActive(HeatDB.Var.Pc.name()))) {
      FLUX = FLUX.times(argA2m.getVariable(HeatDB.Var.Pc));
    }
    argA2m.addFluxContribution(FLUX, argPf.selection(), new boolean[] { true });
  }
  
  /**
   * Nothing is needed after equations are defined.
   */
  public void finish(Appl2Model argA2m, AppContext argAct, PhysicsFeature argPf) {}
  
  public void defineVariables(Appl2Model argA2m, AppContext argAct, PhysicsFeature argPf)
  {
    // Passing EVAL.VARIABLES makes buildFluxExpression define the q0 variables that
    // defineEquations reads; the returned expression is discarded here.
    buildFluxExpression(argA2m, argAct, argPf, EVAL.VARIABLES);
  }
  
  /**
   * Builds the total out-of-plane flux expression: up plus down in 2D, the z flux otherwise. Only
   * with EVAL.VARIABLES does it define q0, qs_oop and Qoop. The h and Text feature variables of an
   * active convective side are defined with any evaluation type.
   */
  protected Expression buildFluxExpression(Appl2Model argA, AppContext argAct, PhysicsFeature argPf, EVAL argEvaltype)
  {
    VariableRef T_tot = argA.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
    
    Expression OP = null;
    
    String tag = "_" + argPf.tag();
    if (argAct.getSDimMax() == 2)
    {
      // dz stays null unless the dz property exists and is active; in that case qs_oop and Qoop
      // are not defined.
      Expression dz = null;
      if ((argAct.getProp(HeatDB.Var.dz.name()) != null) && (argAct.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name()))) {
        dz = argA.getVariable(HeatDB.Var.dz);
      }
      Expression up;
      // Convective upside: for example, h_u = 10, Text_u = 300 and T = 290 give up = 10·(300 −
      // 290) = 100.
      if (argPf.isActive(HeatDB.Var.h_u.name()))
      {
        Expression h_u = argA.defineFeatureVariable(HeatDB.Var.h_u.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        Expression T_u = argA.defineFeatureVariable(HeatDB.Var.Text_u.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        up = h_u.times(T_u.minus(T_tot));
        if ((dz != null) && (argEvaltype.equals(EVAL.VARIABLES)))
        {
          // Splits h·(Text − T)/dz into a part linear in T (qs_oop = −h/dz) and a constant part
          // (Qoop = h·Text/dz). For example, h = 10 and dz = 0.01 give qs_oop = −1000, and with
          // Text = 300 give Qoop = 300000.
          argA.defineVariable(HeatDB.Var.qs_oop, new Expression(h_u.divide(dz).negate()), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
          
          argA.defineVariable(HeatDB.Var.Qoop, new Expression(h_u.times(T_u).divide(dz)), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
        }
      }
      else
      {
        // Prescribed upside flux, taken directly from the q0_u property.
        up = argA.getPropertyExpression(HeatDB.Var.q0_u.name(), argPf);
      }
      if (argEvaltype.equals(EVAL.VARIABLES))
      {
        // up is replaced by the tagged variable returned here, so OP refers to that variable; the
        // untagged q0_u is then defined from it on the same selection.
        up = argA.defineSuffixedVariable(HeatDB.Var.q0_u, tag, up, argPf.selection(), new VariableInfo[] { argA.variableInfo().doPlot(false) });
        
        argA.defineVariable(HeatDB.Var.q0_u, new Expression(up), argPf.selection(), argA.variableInfo().add(true));
      }
      Expression down;
      if (argPf.isActive(HeatDB.Var.h_d.name()))
      {
        Expression h_d = argA.defineFeatureVariable(HeatDB.Var.h_d.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        Expression T_d = argA.defineFeatureVariable(HeatDB.Var.Text_d.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        down = h_d.times(T_d.minus(T_tot));
        if ((dz != null) && (argEvaltype.equals(EVAL.VARIABLES)))
        {
          // Defines the same two variables as the upside branch, from the downside coefficient and
          // temperature.
          argA.defineVariable(HeatDB.Var.qs_oop, new Expression(h_d.divide(dz).negate()), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
          
          argA.defineVariable(HeatDB.Var.Qoop, new Expression(h_d.times(T_d).divide(dz)), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
        }
      }
      else
      {
        // Prescribed downside flux, taken from the q0_d property.
        down = argA.getPropertyExpression(HeatDB.Var.q0_d.name(), argPf);
      }
      if (argEvaltype.equals(EVAL.VARIABLES))
      {
        down = argA.defineSuffixedVariable(HeatDB.Var.q0_d, tag, down, argPf.selection(), new VariableInfo[] { argA.variableInfo().doPlot(false) });
        
        argA.defineVariable(HeatDB.Var.q0_d, new Expression(down), argPf.selection(), argA.variableInfo().add(true));
      }
      // Net flux through both faces.
      OP = up.plus(down);
    }
    else
    {
      // In 1D, Ac divided by Pc takes the place of dz as the divisor for qs_oop and Qoop; it is
      // only built when the Ac property exists and is active.
      Expression Ac = null;
      if ((argAct.getProp(HeatDB.Var.Ac.name()) != null) && (argAct.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name()))) {
        Ac = argA.getVariable(HeatDB.Var.Ac).divide(argA.getVariable(HeatDB.Var.Pc));
      }
      Expression FLUX;
      if (argPf.isActive(HeatDB.Var.h_z.name()))
      {
        Expression h_z = argA.defineFeatureVariable(HeatDB.Var.h_z.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        Expression T_z = argA.defineFeatureVariable(HeatDB.Var.Text_z.name(), 0, tag, argPf, new VariableInfo[] { argA.variableInfo().doPlot(false) });
        // Same convective form as the 2D sides, using the single coefficient h_z and temperature
        // Text_z.
        FLUX = h_z.times(T_z.minus(T_tot));
        if ((Ac != null) && (argEvaltype.equals(EVAL.VARIABLES)))
        {
          argA.defineVariable(HeatDB.Var.qs_oop, new Expression(h_z.divide(Ac).negate()), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
          
          argA.defineVariable(HeatDB.Var.Qoop, new Expression(h_z.times(T_z).divide(Ac)), argPf.selection(), argA.variableInfo().add(true).setHide(true).doPlot(false));
        }
      }
      else
      {
        // Prescribed flux from the q0_z property.
        FLUX = argA.getPropertyExpression(HeatDB.Var.q0_z.name(), argPf);
      }
      if (argEvaltype.equals(EVAL.VARIABLES))
      {
        // As in 2D, FLUX becomes the tagged q0_z variable that defineEquations reads.
        FLUX = argA.defineSuffixedVariable(HeatDB.Var.q0_z, tag, FLUX, argPf.selection(), new VariableInfo[] { argA.variableInfo().doPlot(false) });
        
        argA.defineVariable(HeatDB.Var.q0_z, new Expression(FLUX), argPf.selection(), argA.variableInfo().add(true));
      }
      OP = FLUX;
    }
    return OP;
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature argSf, PhysicsFeature argPf, AppContext argAct)
  {
    return new HeatTransferEquations(argAct, argPf, argSf);
  }
}
