package com.zentaria.transport.boundary;

import com.zentaria.applapi.util.MaterialLink;
import com.zentaria.transport.util.TransportDB;

/**
 * Links the fluid's density and viscosity to a material: the fluid material, or the material of the resource given
 * (the porous matrix of PorousMatrixFeature).
 */
public class FluidMaterialSettings extends MaterialLink {

    public FluidMaterialSettings() {
        this(TransportDB.Res.FluidMaterial);
    }

    public FluidMaterialSettings(TransportDB.Res material) {
        super(material);
    }
}
