// Stand-in for the Zentaria host API: the kinds of entity (domain, boundary, pair ...) that a feature can be put on.
package com.zentaria.applapi;

public enum DomainType {
    ALL_BOUNDARIES, ANY, BOUNDARY, DEFAULT, DOMAIN, EXTERIOR, EXTERIOR_BOUNDARY, FILM, FLUID, FULL_DIMENSION, INTERIOR,
    INTERIOR_BOUNDARY, MIXTURE, MULTIPHASE, PAIR, RADIATION, SHARED_INTERIOR, SURFACE, boundary, f, fluid, g, interior, m,
    mixture
}
