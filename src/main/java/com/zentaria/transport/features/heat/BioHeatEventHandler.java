package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplProperty;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.PropEventHandler;
import com.zentaria.transport.util.HeatDB.Res;

public class BioHeatEventHandler extends PropEventHandler {
	public BioHeatEventHandler(String name) {
		super(name, "BioHeatPropEventHandler");
	}

	protected void handleEvent(EventArgs event) {
		AppContext context = event.getContext();
		ApplProperty defaultModelProp = (ApplProperty) context.getProp(Res.DefaultModel.name());
		// When switched off, a biological tissue default falls back to solid heat transfer
		if (event.getNewValue().getInt() == 0
				&& context.getModelApplProp(Res.DefaultModel.name()).get(Res.DefaultModelType.name())
						.equals(Res.BiologicalTissue.name())) {
			context.getModelApplProp(Res.DefaultModel.name()).set(Res.DefaultModelType.name(),
					Res.SolidHeatTransferModel.name());
		}

		// The refresh runs on every change, not only after a reset, so the default-model property
		// is always re-evaluated against the new switch value.
		defaultModelProp.refresh(context);
	}
}
