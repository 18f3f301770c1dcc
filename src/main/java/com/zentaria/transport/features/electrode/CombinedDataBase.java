/*
 * Wraps either a variable descriptor or a resource descriptor so that one object answers both
 * interfaces. Whenever the context is a LabelProvider, a bracketed context label is appended to
 * the description. descr and name come from whichever delegate was given. Every other query goes
 * to one fixed delegate.
 */
package com.zentaria.transport.features.electrode;

import com.zentaria.applapi.AppContext;
import com.zentaria.model.applapi.DataBase;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.LabelProvider;

public class CombinedDataBase implements ResourceDataBase, VariableDataBase{

    /**
     * Only one of these two fields is set, depending on which public constructor was used; the
     * other stays null.
     */
    private VariableDataBase variables = null;
    private ResourceDataBase resources = null;
    private String suffix;

    public CombinedDataBase(AppContext context, ResourceDataBase resources) {
        this(context);
        this.resources = resources;
    }

    public CombinedDataBase(AppContext context, VariableDataBase variables) {
        this(context);
        this.variables = variables;
    }

    /**
     * For a LabelProvider whose label is "anode", suffix becomes "[anode]"; for any other context
     * it is empty, so descr is unchanged.
     */
    private CombinedDataBase(AppContext context) {
        if (context instanceof LabelProvider) {
            suffix = "[" + ((LabelProvider) context).getLabel() + "]";
        } else {
            suffix = "";
        }
    }

    public String descr() {
        // Prefers variables when present, so a wrapped variable never shows the resource
        // description.
        return (variables != null ? variables.descr() : resources.descr()) + suffix;
    }

    public int[] dimension() {
        return variables.dimension();
    }

    public String unit() {
        return variables.unit();
    }

    public IPhysicalQuantity id() {
        return variables.id();
    }

    public String matName() {
        return variables.matName();
    }

    public String name() {
        return (variables != null ? variables.name() : resources.name());
    }

    public int[] size() {
        return variables.size();
    }

    public ParamSpec spec() {
        // Passes this wrapper itself, not the wrapped delegate, to DataBase.getSpec.
        return DataBase.getSpec(this);
    }

    public String symbol() {
        return variables.symbol();
    }

    public String shortName() {
        return resources.shortName();
    }
}
