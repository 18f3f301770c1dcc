// Stand-in for the Zentaria host API: a feature as the interface's context hands it out: the steps it can run again.
package com.zentaria.applapi;

public interface AppFeature {
    void refresh(AppContext context);

    void update(AppContext context);

    void refreshOptions(AppContext context);

    void refreshValues(AppContext context);
}
