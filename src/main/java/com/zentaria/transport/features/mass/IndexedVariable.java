/*
 * Hook that adds a vector parameter, taken from a variable database entry, with one component per
 * field component of the quantity's field name plus suffix. It then defines a plot-grouped model
 * variable per component. setDefaults, defineGroups and defineParameters each recompute the
 * component list, so they agree as long as the context does, and without a quantity they fall back
 * to a single component. It also ensures the shared nm parameter exists and defaults it to "1".
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.transport.features.electrode.FeatureVariableHelper;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;

/** 
 * Vector parameter with one component for each name of a physical quantity.
 */

public class IndexedVariable implements FeatureHook, PhysicsHook
{
    private VariableDataBase variable;
    private IPhysicalQuantity quantity;
    private String suffix;

    public IndexedVariable(IPhysicalQuantity physicalQuantity, VariableDataBase varDB) throws FlException
    {
        // An empty suffix selects the component names of the quantity's own field.
        this(physicalQuantity, "", varDB);
    }

    public IndexedVariable(IPhysicalQuantity physicalQuantity, String suffix, VariableDataBase varDB) throws FlException
    {
        this.variable = varDB;
        this.quantity = physicalQuantity;
        this.suffix = suffix;     
    }

    @Override
    public void defineDependencies(PropertyBuilder builder, AppContext context)
    {}

    @Override
    public void setDefaults(PropertyBuilder builder, AppContext context)
    {
        String varName = variable.name();
        // Without a quantity, one unnamed component is used.
        String[] species = {""};
        
        if (quantity != null) {
          species = PhysicalQuantityNames.fieldComponentNames(context, quantity.fieldName() + suffix);
        }
        
        String[] defVals = new String[species.length];
        Arrays.fill(defVals, "0");
        String[] symbols = new String[species.length];
        for (int i=0;i<species.length; i++) {
          // Puts the component name in place of the index in the symbol: D_{i} with component A
          // becomes D_{\textrm{A}}.
          symbols[i] = variable.symbol().replace("i}", "\\textrm{"+species[i]+"}}");
        }
        
        builder.setDefaults(varName,defVals);
        builder.getParam(varName).setSymbol(symbols);
        builder.setDefault(MassTransportDB.Var.nm.name(),"1");
    }

    @Override
    public void defineGroups(PropertyBuilder builder, AppContext context)
    {
        int spaceDim = 1;
        if (quantity != null) {
          String[] species = PhysicalQuantityNames.fieldComponentNames(context,quantity.fieldName() +suffix);
          spaceDim = species.length;
        }
        // Repeats the parameter once per component, or once when there is no quantity.
        builder.addGroup(
                variable.name()+"_array",
                new String[]{variable.name()}).setCount(spaceDim);
    }

    @Override
    public void defineParameters(PropertyBuilder builder, AppContext context)
    {
        int spaceDim = 1;
        if (quantity != null) {
          spaceDim = PhysicalQuantityNames.fieldComponentCount(context,quantity.fieldName()+suffix);
        }

        // Checks first because nm may already have been added by another hook on the same builder.
        if(!builder.hasParam(MassTransportDB.Var.nm.name())) {
          builder.addParam(MassTransportDB.Var.nm);
        }
        // spaceDim here is the field component count, not a spatial dimension.
        VectorSpec spc = new VectorSpec(spaceDim,variable.descr(),variable.symbol());
        builder.addVectorParam(variable.name(),spc).setDimension(variable.dimension());
    }

    @Override
    public void defineOptions(PropertyBuilder builder, AppContext context)
    {}
    
    @Override
    public void defineVariables(Appl2Model builder, AppContext context, PhysicsFeature feature)
    {
      String[] suffixes = FeatureVariableHelper.getComponentNames(context, quantity, suffix, feature);
      VariableRef[] refs = FeatureVariableHelper.getFrameVariables(context, quantity, suffix, builder, feature);
      for (int i=0; i<refs.length; i++) {
        // Places each component in its own plot group, keyed by the Plotgroup description, "#" and
        // the component name.
        String plotgroup = MassTransportDB.Res.Plotgroup.descr() + "#" + suffixes[i];
        VariableInfo info = builder.variableInfo().group(plotgroup);
        // Component i gets the suffix _name and is added to that plot group; suffixes and refs are
        // indexed together.
        builder.defineComponent(variable.name(),i,"_"+suffixes[i],feature, new VariableInfo[]{info.add(true)});
      }
    }
}
