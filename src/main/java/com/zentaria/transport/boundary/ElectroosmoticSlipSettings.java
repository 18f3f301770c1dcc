/*
 * Declares the settings of a wall boundary that can impose an electroosmotic velocity or a slip
 * velocity. It sets which parameters depend on which options, their defaults, the option lists and
 * the license each choice requires. The dependencies form chains. BoundaryCondition selects the
 * electroosmotic or slip branch, and the choice made within that branch then gates the remaining
 * parameters. That choice is ElectroosmoticOption on one branch, or the viscous-slip and
 * thermal-creep flags on the other.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.license.LicenseType;

public class ElectroosmoticSlipSettings implements FeatureHook
{

    @Override
    public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
    	// Every dependency names a parameter, the parameter controlling it and the controlling
    	// values, given as resource names or "1" for a checked boolean.
    	pb.addDependency(Res.ElectroosmoticOption.name(), Res.BoundaryCondition.name(), new String[] { Res.ElectroosmoticVelocity.name() }, false);
    	// zeta and epsilonr hang on the built-in expression, and mueo on the user-defined
    	// mobility.
    	pb.addDependency(Var.zeta.name(), Res.ElectroosmoticOption.name(), new String[] { Res.BuiltinExpression.name() }, false);
    	pb.addDependency(Var.epsilonr.name(), Res.ElectroosmoticOption.name(), new String[] { Res.BuiltinExpression.name() }, false);
    	pb.addDependency(Var.mueo.name(), Res.ElectroosmoticOption.name(), new String[] { Res.userdef.name() }, false);

    	// The slip-length choice matters only with viscous slip on. Ls goes with user-defined
    	// length, and alphav and lambda go with Maxwell's model.
    	pb.addDependency(Res.SlipLengthOption.name(), Res.UseViscousSlip.name(), new String[] { "1" }, false);
    	pb.addDependency(Var.Ls.name(), Res.SlipLengthOption.name(), new String[] { Res.userdef.name() }, false);
    	pb.addDependency(Var.alphav.name(), Res.SlipLengthOption.name(), new String[] { Res.Maxwellsmodel.name() }, false);
    	pb.addDependency(Var.lambda.name(), Res.SlipLengthOption.name(), new String[] { Res.Maxwellsmodel.name() }, false);

    	pb.addDependency(Res.UseViscousSlip.name(), Res.BoundaryCondition.name(), new String[] { Res.SlipVelocity.name() }, false);
    	pb.addDependency(Res.UseThermalCreep.name(), Res.BoundaryCondition.name(), new String[] { Res.SlipVelocity.name() }, false);
    	pb.addDependency(Var.sigmat.name(), Res.UseThermalCreep.name(), new String[] { "1" }, false);
    	// The temperature entry is keyed by T's name plus the ApiRes suffix and, like sigmat,
    	// depends on thermal creep being checked.
    	pb.addDependency(Var.T.name() + VariableDB.ApiRes.e, Res.UseThermalCreep.name(), new String[] { "1" }, false);    	
    }

    @Override
    public void setDefaults(PropertyBuilder pb, AppContext ctx) {
    	// Both option parameters start as user-defined, so by default mueo and Ls are the active
    	// inputs.
    	pb.setDefault(Res.ElectroosmoticOption.name(), Res.userdef.name());
    	pb.setDefault(Var.mueo.name(), "7e-8[m^2/(V*s)]");
    	pb.setDefault(Var.zeta.name(), "-0.1[V]");
    	
    	pb.setDefault(Res.SlipLengthOption.name(), Res.userdef.name());
    	pb.setDefault(Var.Ls.name(), "1e-7[m]");
    	pb.setDefault(Var.alphav.name(), "0.9");
    	pb.setDefault(Var.sigmat.name(), "0.75");

    	// epsilonr and lambda get defaults too, even though they only apply under the built-in
    	// expression and Maxwell's model.
    	pb.setDefault(Var.epsilonr.name(), "80");
    	pb.setDefault(Var.lambda.name(),"1e-6[m]");
    }

    @Override
    public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    }

    @Override
    public void defineParameters(PropertyBuilder pb, AppContext ctx) 
    {
        // Swirl counts only when its property exists and its value is "1". The null check keeps
        // the model property from being read when it is absent.
        boolean isSwirl = (ctx.getProp(Res.SwirlFlow.name()) != null && ctx.getModelApplProp(Res.SwirlFlow.name()).getString(Res.SwirlFlow.name()).equals("1"));
    	
        pb.addParam(Res.BoundaryCondition.name(), Res.BoundaryCondition.descr());
    	ParamSpec uwall = pb.addVariableParam(Var.uwall);
    	pb.addParam(Res.ElectroosmoticOption.name(), Res.ElectroosmoticOption.descr());
    	
    	if (isSwirl)
    	{
    		uwall.setShowFull(true);
    		// The electric-field parameter spec is looked up by name, so it has to be registered
    		// on the builder before this call.
    		pb.getParamSpec(PhysicalQuantityID.ELECTRICFIELD.varName()).setShowFull(true);;
    	}

    	pb.addVariableParam(Var.zeta);
    	pb.addVariableParam(Var.mueo);
    	
    	pb.addParamSpec(Res.UseViscousSlip.name(), new BooleanSpec(Res.UseViscousSlip.descr()));
    	pb.addParamSpec(Res.UseThermalCreep.name(), new BooleanSpec(Res.UseThermalCreep.descr()));
    	
    	pb.addParam(Res.SlipLengthOption.name(), Res.SlipLengthOption.descr());
    	pb.addVariableParam(Var.Ls);	
    	pb.addVariableParam(Var.alphav);
    	pb.addVariableParam(Var.sigmat);
    	
    	pb.addVariableParam(Var.epsilonr);
    	pb.addVariableParam(Var.lambda);
    }

    @Override
    public void defineOptions(PropertyBuilder pb, AppContext ctx) 
    {
    	// Each option list holds two rows, the option names and then their descriptions, in
    	// matching order.
    	pb.setOptionList(Res.ElectroosmoticOption.name(), new String[][] { { Res.userdef.name(), Res.BuiltinExpression.name() }, { Res.userdef.descr(), Res.BuiltinExpression.descr() } });
    	pb.setOptionList(Res.SlipLengthOption.name(), new String[][] { { Res.userdef.name(), Res.Maxwellsmodel.name() }, { Res.userdef.descr(), Res.Maxwellsmodel.descr() } });
    	
    	// The electroosmotic boundary condition requires MICROFLUIDICS, and the slip velocity
    	// lists CFD, MOLECULAR_FLOW and MICROFLUIDICS.
    	pb.requireLicenses(Res.BoundaryCondition.name(), new String[] { Res.ElectroosmoticVelocity.name() }, new LicenseType[] { LicenseType.MICROFLUIDICS });
    	pb.requireLicenses(Res.BoundaryCondition.name(), new String[] { Res.SlipVelocity.name() }, new LicenseType[] { LicenseType.CFD, LicenseType.MOLECULAR_FLOW, LicenseType.MICROFLUIDICS });
    }
    
}
