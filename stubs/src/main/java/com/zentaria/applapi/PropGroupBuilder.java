// Stand-in for the Zentaria host API: a group of properties being declared: its group property and layout.
package com.zentaria.applapi;

import com.zentaria.model.param.ParamSpec;

public interface PropGroupBuilder {
    /** The property that stands for the whole group (annotated to show it as a table ...). */
    ParamSpec getGroupProperty();

    PropGroupBuilder makeSection();
}
