/*
 * Keeps one parameter spec per component of the named field, each keyed var_i and bound to a
 * material list. Before parameters are defined, the list is resized to match the current component
 * count, keeping existing entries. Each entry then gets a label-based symbol and an extra
 * edit-field binding to the list resource.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ParameterKey;
import com.zentaria.applapi.util.ParameterListHook;
import com.zentaria.applapi.util.ParameterSpec;
import com.zentaria.applapi.util.ValueParameterSpec;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.nativeutil.properties.PropAnnotationInfo;
import com.zentaria.transport.util.MassTransportDB;

public class MaterialPropertyList extends ParameterListHook{    
    private  String fieldName;
    private MassTransportDB.Var var;
    private MassTransportDB.Res listRes;
    private String dblUnit;
    
    public MaterialPropertyList(MassTransportDB.Var var, IPhysicalQuantity quantity){
        // The defaults are the DiffusionMaterialList list and a value of 1e-9[m^2/s].
        this(var, quantity.fieldName(),
            MassTransportDB.Res.DiffusionMaterialList,
            "1e-9[m^2/s]");
    }
    
    public MaterialPropertyList(MassTransportDB.Var var, IPhysicalQuantity quantity,
        MassTransportDB.Res listRes){
        this(var, quantity.fieldName(), listRes,
            "1e-9[m^2/s]");
    }
    
    public MaterialPropertyList(MassTransportDB.Var _var, String fieldName,
        MassTransportDB.Res listRes, String dblUnit){
        this.var = _var;
        this.fieldName = fieldName;
        this.listRes = listRes;
        this.dblUnit = dblUnit;
    }
 
    /**
     * This list adds no feature hooks of its own.
     */
    protected FeatureHook[] getFeatureHooks(){
        return new FeatureHook[]{};
    }
    
    @Override
    public void defineParameters(PropertyBuilder builder, AppContext app){    
        int arraySize = PhysicalQuantityNames.componentCount(app,
            fieldName);
        // Resizing happens only when the count has changed, so unchanged entries keep their
        // values.
        if(this.entries.size() != arraySize)
            this.updateEntries(app);
        super.defineParameters(builder, app);        
        String[] lab = PhysicalQuantityNames.fieldComponentNames(app,
            fieldName);
        for(int i = 0; i < arraySize; i++){
            // The i in the variable's symbol is replaced by the component label, in a text
            // wrapper.
            builder.setPropertySymbol(new ParameterKey(
                var.name() + "_" + i, this.var).matName(),
                var.symbol().replace("i", 
                    "\\textrm{" + lab[i] + "}"));            
            // The property named var_i followed by the d suffix gets an extra binding to the list
            // resource.
            builder.getProperty(var.name() + 
                "_" + i + VariableDB.ApiRes.d.name()).annotate().editField().
                    addExtraBinding(PropAnnotationInfo.EditFieldInfo.ExtraBindingType.a, this.listRes.name());
        }
    }    
    
    private void updateEntries(AppContext app){
        int sz = PhysicalQuantityNames.componentCount(app,
            fieldName);
        String unit = this.dblUnit; 
        // New entries are appended starting at the current size, so existing ones are kept; with 2
        // entries and 4 components, var_2 and var_3 are added with the default value.
        if(this.entries.size() < sz) {                       
            for(int i=this.entries.size(); i < sz; i++){
                ParameterSpec current = new ValueParameterSpec(
                    new ParameterKey(var.name() + "_" + i, var),
                    new String[][]{new String[]{unit}});
                current.bindMaterialList(listRes);
                this.entries.add(current);
            }            
        }
        // Surplus entries are removed from the end until the size matches the component count.
        while(this.entries.size() > sz)
            this.entries.remove(this.entries.size() - 1);
    }   
}
