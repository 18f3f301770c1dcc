/*
 * Field setup that puts each field's variable into the plot group formed from the Plotgroup
 * description, "#" and the field name, matching the per-species groups used elsewhere; everything
 * else is inherited.
 */
package com.zentaria.transport.diffusion;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.field.FieldSetup;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;

public class GroupedPlotSetup extends FieldSetup {

    public GroupedPlotSetup(IPhysicalQuantity quant, AppContext app, String fname)throws FlException {
        super(quant, app, fname);        
    }
    
    public GroupedPlotSetup(IPhysicalQuantity quant, AppContext app) throws FlException{       
                // Uses the quantity's own field name as the field name.
                this(quant, app, quant.fieldName());
    }
    
    @Override
    protected VariableInfo fieldVariableInfo(Appl2Model model, AppContext app, String fname){
        return super.fieldVariableInfo(model, app, fname).group(
                MassTransportDB.Res.Plotgroup.descr() + "#" + fname);
    }
}
