// Stand-in for the Zentaria host API: a discretization info; records its default level and levels, reads the chosen
// level from the parameter the subclass names, and gives back a level's order.
package com.zentaria.applapi;

import com.zentaria.model.applapi.IDiscretizationInfo;
import com.zentaria.model.internal.ParameterContainer;

import java.util.Arrays;

public abstract class CommonDiscretizationInfo implements IDiscretizationInfo {
    private final String defaultLevel;
    private final Levels[] levels;

    public CommonDiscretizationInfo(String defaultLevel, Levels... levels) {
        this.defaultLevel = defaultLevel;
        this.levels = levels.clone();
    }

    /** The name of the parameter that holds the chosen level. */
    public abstract String getParameterName();

    /** The level held in the container's parameter, or the default level when it holds none. */
    public String getLevel(ParameterContainer container) {
        String name = getParameterName();
        if (container != null && container.hasParam(name) && !container.getString(name).isEmpty())
            return container.getString(name);
        return defaultLevel;
    }

    public int getShapeOrder(String level) {
        return Levels.forName(level).getOrder();
    }

    /** The names of the levels offered: those given, else the host's linear and quadratic elements. */
    public String[] getAllowedLevels() {
        Levels[] offered = levels.length > 0 ? levels
                : new Levels[]{Levels.forName(Levels.LINEAR), Levels.forName(Levels.QUADRATIC)};
        return Arrays.stream(offered).map(Levels::toString).toArray(String[]::new);
    }

    /** The level offered below the given one (itself at the lowest). */
    public String getLowerLevel(String level) {
        int at = Arrays.asList(getAllowedLevels()).indexOf(level);
        return at > 0 ? getAllowedLevels()[at - 1] : level;
    }

    /** The level offered above the given one (itself at the highest). */
    public String getHigherLevel(String level) {
        int at = Arrays.asList(getAllowedLevels()).indexOf(level);
        return at >= 0 && at < getAllowedLevels().length - 1 ? getAllowedLevels()[at + 1] : level;
    }

    @Override
    public String toString() {
        return getParameterName() + " (default " + defaultLevel + ", levels " + Arrays.toString(levels) + ")";
    }

    /** A discretization level, named by its order ("1" is linear). */
    public static class Levels {
        public static final String LINEAR = "1";
        public static final String QUADRATIC = "2";

        private final String name;
        private final int order;

        private Levels(String name, int order) {
            this.name = name;
            this.order = order;
        }

        public static Levels forName(String name) {
            try {
                return new Levels(name, Integer.parseInt(name.trim()));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Unknown discretization level '" + name + "'");
            }
        }

        public int getOrder() {
            return order;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
