/*
 * Builds the expressions for a surface-tension interface feature and the settings panel that
 * configures it. defineVariables reads the phase densities and viscosities, then picks the surface
 * tension coefficient from a user value, a temperature-dependent liquid-gas formula or a
 * liquid-liquid constant. It then blends density and viscosity by a volume fraction taken from
 * either the level-set or the phase-field variable, and defines shear rate, speed and zero default
 * force vectors. The other hook methods declare, default, activate and list the property options,
 * whose names must match the strings compared in defineVariables.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;

public class SurfaceTensionInterface
    implements FeatureHook, PhysicsHook
{
    public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feat)
    {
        // Each phase property is read under a feature-scoped internal name at domain level, and
        // the four are blended into rho and mu further down.
        Expression rho1Expr = model.userInput(ApplFeatureUtil.defineInternalVariableName(feat, Var.rho1), feat, model.domainLevel());
        Expression mu1Expr  = model.userInput(ApplFeatureUtil.defineInternalVariableName(feat, Var.mu1 ), feat, model.domainLevel());
        Expression rho2Expr = model.userInput(ApplFeatureUtil.defineInternalVariableName(feat, Var.rho2), feat, model.domainLevel());
        Expression mu2Expr  = model.userInput(ApplFeatureUtil.defineInternalVariableName(feat, Var.mu2 ), feat, model.domainLevel());
            
        // sigma is activated only when SurfaceTensionCoefficient is userdef (see
        // defineDependencies), so the library branches run only when it is inactive.
        if (feat.isActive(Var.sigma.name())){
        	model.userInput(Var.sigma.name(),feat, model.domainLevel());
        }
        else
        {
        	// Starts at zero, so a library choice that matches no branch below yields a zero
        	// coefficient.
        	Expression sigmaExpr=new Expression("0");
        	if(feat.isActive(Res.LibraryCoefficientLiquidGas.name())) {
        		String sLibLiqVapor = feat.getString(Res.LibraryCoefficientLiquidGas.name());
        		// Temperature is read only on the liquid-gas path, and defineDependencies
        		// activates the temperature input only for that choice.
        		Expression temp = model.modelInput(ApplFeatureUtil.quantityVarName((ParameterContainer)feat,(IPhysicalQuantity)PhysicalQuantityID.TEMPERATURE, new String[0]), feat);
        		if(sLibLiqVapor.equals(Res.WaterAir.name())) {
        			// Quadratic in temp, sigma = 0.0977001279 - 1.63350014e-5*T -
        			// 2.3519705e-7*T^2; at T = 300 this gives 0.0977 - 0.0049 - 0.0212 ≈ 0.0716.
        			sigmaExpr = temp.power("2").times("2.3519705e-7").negate().subtract(temp.times("1.63350014e-5")).plus("9.77001279e-2");
        		}
        		else {
        			// A and B stay zero if the name matches none of the branches, which makes the
        			// linear formula below evaluate to zero.
        			Expression A = new Expression("0");
        			Expression B = new Expression("0");
        			if(sLibLiqVapor.equals(Res.AcetoneAir.name())) {
        	    		A = new Expression("26.26");
        	    		B = new Expression("0.1120");
        			}
        			else if(sLibLiqVapor.equals(Res.AceticAcidAir.name())) {
        	    		A = new Expression("29.58");
        	    		B = new Expression("0.0994");	    				    			
        			}
        			else if(sLibLiqVapor.equals(Res.EthanolAir.name())) {
        	    		A = new Expression("24.05");
        	    		B = new Expression("0.0832");
        			}
        			else if(sLibLiqVapor.equals(Res.EthyleneGlycolEthylenelGlycolVapor.name())) {
        	    		A = new Expression("50.21");
        	    		B = new Expression("0.089");
        			}
        			else if(sLibLiqVapor.equals(Res.DiethylEtherAir.name())) {
        	    		A = new Expression("18.92");
        	    		B = new Expression("0.0908");
        			}  
        			else if(sLibLiqVapor.equals(Res.GlycerolAir.name())) {
        	    		A = new Expression("65.17");
        	    		B = new Expression("0.0885");
        			}
        			else if(sLibLiqVapor.equals(Res.HeptaneNitrogen.name())) {
        	    		A = new Expression("22.10");
        	    		B = new Expression("0.0980");
        			}
        			else if(sLibLiqVapor.equals(Res.MercuryMercuryVapor.name())) {
        	    		A = new Expression("490.6");
        	    		B = new Expression("0.2049");
        			}
        			else if(sLibLiqVapor.equals(Res.TolueneAir.name())) {
        	    		A = new Expression("30.90");
        	    		B = new Expression("0.1189");
        			}                       
        			// Linear in the shifted temperature, then scaled by 1e-3; for acetone at T =
        			// 293.15, (26.26 - 0.1120*20)*1e-3 = 0.02402.
        			sigmaExpr = (A.subtract(B.multiply(temp.minus("273.15")))).times("1e-3");	
        		}
        	}
        	else if(feat.isActive(Res.LibraryCoefficientLiquidLiquid.name())) {
        		// Liquid-liquid choices give fixed constants with no temperature dependence.
        		String sLibLiqVapor = feat.getString(Res.LibraryCoefficientLiquidLiquid.name());
        		if(sLibLiqVapor.equals(Res.BenzeneWater20.name())) {
        			sigmaExpr = new Expression("0.0350");
        		}
        		else if(sLibLiqVapor.equals(Res.CornoilWater20.name())) {
        			sigmaExpr = new Expression("0.0302");
        		}
        		else if(sLibLiqVapor.equals(Res.EtherWater20.name())) {
        			sigmaExpr = new Expression("0.0107");
        		}
        		else if(sLibLiqVapor.equals(Res.HexaneWater20.name())) {
        			sigmaExpr = new Expression("0.0511");
        		}
        		else if(sLibLiqVapor.equals(Res.MercuryWater20.name())) {
        			sigmaExpr = new Expression("0.375");
        		}
        		else if(sLibLiqVapor.equals(Res.OlivoilWater20.name())) {
        			sigmaExpr = new Expression("0.0310");
        		}  
        	}
            // Only the library paths define Var.sigma here; the user path above supplies it
            // through userInput instead.
            model.defineVar(Var.sigma, sigmaExpr, feat.selection(), new Appl2Model.VarAssign[0]);
        }
        
        // Both stay 1 when the flow model is neither level set nor phase field, so rho and mu
        // become constants rather than blends.
        Expression rhoExpr=new Expression("1");
        Expression muExpr=new Expression("1");
        // The multiphase flow model is read from the model-wide property, and the same string test
        // chooses the branch in defineDependencies and defineParameters.
        if(context.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name()).equals(Res.TwoPhaseFlowLevelSet.name()))
        {
            VariableRef lsfRef = model.quantity(PhysicalQuantityID.LEVELSETVARIABLE, new String[0]);
            
            //Vf2 = min(1, max(phi, 0))
            Expression var_Vf2a = new Expression("1");
            Expression var_Vf2b = new Expression("0");
            Expression var_Vf2c = lsfRef;
            // Clamps phi into [0, 1], so phi = 1.3 gives Vf2 = 1 and phi = -0.2 gives 0.
            Expression var_Vf2d = ExprUtil.call("min", new Expression[] { var_Vf2a, ExprUtil.call("max", new Expression[] { var_Vf2c, var_Vf2b }) });
            Expression var_Vf2e = var_Vf2d;
            Expression var_Vf2f = model.defineVar(Var.Vf2, var_Vf2e, feat.selection(), new Appl2Model.VarAssign[0]);
            
            
            // Linear blend: Vf2 = 0 gives rho1 and mu1, Vf2 = 1 gives rho2 and mu2, and Vf2 = 0.25
            // gives rho1 + 0.25*(rho2 - rho1).
            rhoExpr = rho1Expr.add(rho2Expr.subtract(rho1Expr).multiply(var_Vf2f));
            muExpr  =  mu1Expr.add( mu2Expr.subtract( mu1Expr).multiply(var_Vf2f));
            
            Expression gradPhiExpr = lsfRef.grad(context.getSDim(model.geometry())).norm();
            // The reference returned by defineVar for gradphi is what gets scaled, so delta =
            // 6*gradphi*phi*(1 - phi); at phi = 0.5 this is 1.5*gradphi, and it falls to zero at
            // phi = 0 and 1.
            gradPhiExpr = model.defineVar(Var.gradphi, gradPhiExpr, feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL })
                    .times("6").multiply(lsfRef).multiply(lsfRef.minus("1").negate());
            model.defineVar(Var.delta, gradPhiExpr, feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
            
            // Vf1 = 1 - Vf2, so the two fractions always sum to one.
            Expression var_vf1e = var_Vf2f.minus("1").negate();
            model.defineVar(Var.Vf1, var_vf1e, feat.selection(), new Appl2Model.VarAssign[0]);
            
        }
        else if(context.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name()).equals(Res.TwoPhaseFlowPhaseField.name()))
        {
            VariableRef phi = model.quantity(PhysicalQuantityID.PHASEFIELDVARIABLE, new String[0]);
            
            Expression var_vf2a = new Expression("1");
            Expression var_vf2b = new Expression("0");
            // Maps the phase-field variable from [-1, 1] onto [0, 1]: phi = -1 gives 0, phi = 0
            // gives 0.5, phi = 1 gives 1; the min/max clamp handles values outside that range.
            Expression var_vf2c = phi.plus("1").times("0.5");
            Expression var_vf2d = ExprUtil.call("min", new Expression[] { ExprUtil.call("max", new Expression[] { var_vf2c, var_vf2b }), var_vf2a });
            Expression var_Vf1e = var_vf2d.minus("1").negate();
            Expression var_Vf2e = var_vf2d;
            
            
            // The phase-field helper variable is the factor in G = lam*helper/epsilon_pf^2.
            VariableRef muRef = model.quantity(PhysicalQuantityID.PHASEFIELDHELPVARIABLE, new String[0]);
            
            // lam, epsilon_pf and dfdphi are read as existing variables and are not defined by
            // this method.
            Expression lamExpr  = model.variable(Var.lam);
            Expression epsExpr  = model.variable(Var.epsilon_pf);
            Expression gExpr    = lamExpr.multiply(muRef).divide(epsExpr.power("2"));
            Expression dfdphiExpr  = model.variable(Var.dfdphi);
            
            //if neglecting surface tension, the surface tension force should be zero
            Expression fstExpr  = gExpr.subtract(dfdphiExpr).multiply(phi.grad(context.getSDim(model.geometry())));
            // The option is stored as the string "1" when set; multiplying by zero keeps Fst
            // defined but with no effect.
            if(feat.getString(Res.NeglectSurfaceTension.name()).equals("1"))
                fstExpr = fstExpr.times("0");
            
            // Fext is not affected by the neglect option.
            Expression fextExpr = dfdphiExpr.multiply(phi.grad(context.getSDim(model.geometry())));
            // Vf is internal while Vf1 and Vf2 carry the same fraction as public variables.
            model.defineVar(Var.Vf         , var_vf2d, feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
            model.defineVar(Var.Vf1        , var_Vf1e, feat.selection(), new Appl2Model.VarAssign[0]);
            model.defineVar(Var.Vf2        , var_Vf2e, feat.selection(), new Appl2Model.VarAssign[0]);
            model.defineVar(Var.G          , gExpr  , feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.INTERNAL });
            model.defineVar(Var.Fst        , fstExpr  , feat.selection(), new Appl2Model.VarAssign[0]);
            model.defineVar(Var.Fext       , fextExpr  , feat.selection(), new Appl2Model.VarAssign[0]);
            
            // Same blend as the level-set branch, using the clamped phase-field fraction.
            rhoExpr = rho1Expr.add(rho2Expr.subtract(rho1Expr).multiply(var_vf2d));
            muExpr  =  mu1Expr.add( mu2Expr.subtract( mu1Expr).multiply(var_vf2d));
        }
        // Defined on every path, so rho and mu exist even when neither two-phase model is
        // selected.
        model.defineVar(Var.rho        , rhoExpr, feat.selection(), new Appl2Model.VarAssign[0]);
        model.defineVar(Var.mu         , muExpr, feat.selection(), new Appl2Model.VarAssign[0]);
                

        Expression velocity = model.quantity(PhysicalQuantityID.VELOCITY, new String[0]);
        Expression velx = velocity.grad(context.getSDim(model.geometry()));
        Expression vely = velocity.grad(context.getSDim(model.geometry())).transpose();
        Expression ex = velx.add(vely);
        // Sums the products of the entries of the symmetric gradient sum, halves the total, adds
        // eps and takes the square root.
        Expression sr = ex.dot(ex).sum().times("0.5").plus("eps").apply("sqrt");
        model.defineVar(Var.sr, sr, feat.selection(), new Appl2Model.VarAssign[0]);
        
        // Zero vectors sized to the geometry's spatial dimension; DEFAULT_VALUE marks them as
        // values other definitions may replace.
        Expression fDefaultValueExpr = ExprUtil.zeroVector(context.getSDim(model.geometry()));
        model.defineVar(Var.F        , fDefaultValueExpr, feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT_VALUE });
        model.defineVar(Var.g        , ExprUtil.zeroVector(context.getSDim(model.geometry())), feat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT_VALUE });
        
        
        // Speed is the square root of the velocity dotted with itself.
        Expression Uexpr  = velocity.dot(velocity); Uexpr = Uexpr.apply("sqrt");
        model.defineVar(Var.U        , Uexpr            , feat.selection(), new Appl2Model.VarAssign[0]);
    }
    
    public void defineDependencies(PropertyBuilder oPropBuilder, AppContext context)
    {
    	// Each library list is shown only when SurfaceTensionCoefficient holds the matching
    	// choice.
    	oPropBuilder.activate(Res.LibraryCoefficientLiquidGas.name(), Res.SurfaceTensionCoefficient.name(), new String[] { Res.LibraryCoefficientLiquidGas.name() }, false);
    	oPropBuilder.activate(Res.LibraryCoefficientLiquidLiquid.name(), Res.SurfaceTensionCoefficient.name(), new String[] { Res.LibraryCoefficientLiquidLiquid.name() }, false);
    	
        if(context.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name()).equals(Res.TwoPhaseFlowLevelSet.name()))
        {
        	// Passes an activator on NeglectSurfaceTension with value "0" alongside the level-set
        	// model condition.
        	ParamActivator[] hide = new ParamActivator[] { new ParamActivator(Res.NeglectSurfaceTension.name(), new String[] { "0" }) };
        	
            oPropBuilder.activateByModelProp(context, Res.MultiphaseProperty.name(), Res.SurfaceTensionCoefficient.name(), Res.MultiphaseFlowModel.name(), new String[] { Res.TwoPhaseFlowLevelSet.name() }, hide , false);
        }
        // The user sigma input appears only for the userdef choice, which matches the isActive
        // test in defineVariables.
        oPropBuilder.activate(Var.sigma.name(), Res.SurfaceTensionCoefficient.name(), new String[] { Res.userdef.name() }, false);
        
        //the temperature input is only needed by the liquid-gas library coefficients
        oPropBuilder.activate(new QuantityVariable(PhysicalQuantityID.TEMPERATURE).matName(), Res.SurfaceTensionCoefficient.name(),new String[] { Res.LibraryCoefficientLiquidGas.name() }, false);
    }

    public void setDefaults(PropertyBuilder oPropBuilder, AppContext context)
    {
    	// Defaults to the liquid-gas library with water-air, so sigma follows the temperature
    	// formula unless changed.
    	oPropBuilder.setDefault(Res.SurfaceTensionCoefficient.name(), Res.LibraryCoefficientLiquidGas.name());
    	oPropBuilder.setDefault(Res.LibraryCoefficientLiquidGas.name(), Res.WaterAir.name());
    	// The liquid-liquid default is set even though it is only shown once that coefficient type
    	// is chosen.
    	oPropBuilder.setDefault(Res.LibraryCoefficientLiquidLiquid.name(), Res.BenzeneWater20.name());
    }

    public void defineGroups(PropertyBuilder oPropBuilder, AppContext context)
    {
    }

    public void defineParameters(PropertyBuilder oPropBuilder, AppContext context)
    {
        // Registers sigma so userInput in defineVariables has a parameter to read.
        oPropBuilder.addVariable(Var.sigma);
        
        if(context.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name()).equals(Res.TwoPhaseFlowLevelSet.name()))
        {
            // The same NeglectSurfaceTension parameter is added in both branches and only its
            // description changes with the flow model.
            oPropBuilder.addBooleanParam(Res.NeglectSurfaceTension.name(), new BooleanSpec(Res.NeglectSurfaceTension.descr()));
        }
        else
        {
            oPropBuilder.addBooleanParam(Res.NeglectSurfaceTension.name(), new BooleanSpec(Res.NeglectSurfaceTensionInMomentumEquation.descr()));
        }
        
        oPropBuilder.addParam(Res.SurfaceTensionCoefficient.name(),     Res.SurfaceTensionCoefficient.descr());
        oPropBuilder.addParam(Res.LibraryCoefficientLiquidGas.name(),   Res.LibraryCoefficientLiquidGas.descr());
        oPropBuilder.addParam(Res.LibraryCoefficientLiquidLiquid.name(),     Res.LibraryCoefficientLiquidLiquid.descr());
    }
    
    public void defineOptions(PropertyBuilder oPropBuilder, AppContext context)
    {
        // Row one holds the stored names and row two the labels, so the two rows must stay in the
        // same order.
        oPropBuilder.setAllowedValues(Res.SurfaceTensionCoefficient.name(), 
                          new String[][] { 
                                {Res.LibraryCoefficientLiquidGas  .name(),
                                 Res.LibraryCoefficientLiquidLiquid.name(),
                                 Res.userdef.name()  
                                }, 
                                {Res.LibraryCoefficientLiquidGas  .descr(),
                                 Res.LibraryCoefficientLiquidLiquid.descr(),
                                 Res.userdef.descr()    
                                }, 
                            });
        // These names must stay in step with the string comparisons in defineVariables, because a
        // listed entry with no matching branch would give a zero coefficient.
        oPropBuilder.setAllowedValues(Res.LibraryCoefficientLiquidGas.name(), 
                          new String[][] { 
                                {Res.AcetoneAir    .name(),
                                 Res.AceticAcidAir .name(),
                                 Res.EthanolAir    .name(),
                                 Res.EthyleneGlycolEthylenelGlycolVapor    .name(),
                                 Res.DiethylEtherAir    .name(),
                                 Res.GlycerolAir   .name(),
                                 Res.HeptaneNitrogen   .name(),
                                 Res.MercuryMercuryVapor   .name(),
                                 Res.TolueneAir    .name(),
                                 Res.WaterAir    .name()
                                }, 
                                {Res.AcetoneAir    .descr(),
                                 Res.AceticAcidAir .descr(),
                                 Res.EthanolAir    .descr(),
                                 Res.EthyleneGlycolEthylenelGlycolVapor    .descr(),
                                 Res.DiethylEtherAir    .descr(),
                                 Res.GlycerolAir   .descr(),
                                 Res.HeptaneNitrogen   .descr(),
                                 Res.MercuryMercuryVapor   .descr(),
                                 Res.TolueneAir    .descr(),
                                 Res.WaterAir    .descr()
                                }, 
                          });
        // Each entry here corresponds to one constant branch in the liquid-liquid section of
        // defineVariables.
        oPropBuilder.setAllowedValues(Res.LibraryCoefficientLiquidLiquid.name(), 
                new String[][] { 
                      {Res.BenzeneWater20 .name(),
                       Res.CornoilWater20 .name(),
                       Res.EtherWater20   .name(),
                       Res.HexaneWater20   .name(),
                       Res.MercuryWater20  .name(),
                       Res.OlivoilWater20  .name()
                      }, 
                      {Res.BenzeneWater20 .descr(),
                       Res.CornoilWater20 .descr(),
                       Res.EtherWater20   .descr(),
                       Res.HexaneWater20  .descr(),
                       Res.MercuryWater20 .descr(),
                       Res.OlivoilWater20 .descr()
                      }, 
                });
    }
}
