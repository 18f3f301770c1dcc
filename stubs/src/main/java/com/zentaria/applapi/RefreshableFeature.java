// Stand-in for the Zentaria host API: a feature whose settings the host can refresh (rerun its property steps).
package com.zentaria.applapi;

public interface RefreshableFeature {
    void refresh(AppContext context);
}
