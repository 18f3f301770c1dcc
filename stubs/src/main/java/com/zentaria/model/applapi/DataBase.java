// Stand-in for the Zentaria host API: a table of variable and resource constants with what the plug-in registers for each.
package com.zentaria.model.applapi;

import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.util.methods.BaseDimensions;

import java.util.HashMap;
import java.util.Map;

public abstract class DataBase {
    private static final Map<Class<?>, DataBase> BASES = new HashMap<>();

    private final Map<Enum<?>, Object[]> entries = new HashMap<>();
    private boolean initialized;

    /** Registers the variable constants (the host's first step on a table). */
    protected void initVariables() {
    }

    /** Registers the resource constants (the host's second step on a table). */
    protected void initResources() {
    }

    /** The table that declares the constant: an instance of the class that encloses its enum. */
    public static synchronized DataBase getDataBase(Enum<?> constant) {
        Class<?> owner = constant.getDeclaringClass().getEnclosingClass();
        DataBase base = BASES.get(owner);
        if (base == null) {
            try {
                java.lang.reflect.Constructor<?> ctor = owner.getDeclaredConstructor();
                ctor.setAccessible(true);
                base = (DataBase) ctor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + owner, e);
            }
            BASES.put(owner, base);
        }
        return base;
    }

    /**
     * Records a constant: a description key, then for variables a symbol; an int[] of length 7 is a dimension
     * (BaseDimensions), a shorter one a size; a quantity, a spec; for resources the second string is the short name.
     */
    public void add(Enum<?> constant, Object... args) {
        entries.put(constant, args);
    }

    private static Object[] entry(Enum<?> constant) {
        DataBase base = getDataBase(constant);
        synchronized (base) {
            if (!base.initialized) {
                base.initialized = true;
                base.initVariables();
                base.initResources();
            }
        }
        Object[] args = base.entries.get(constant);
        return args == null ? new Object[0] : args;
    }

    private static String string(Enum<?> constant, int index) {
        int n = 0;
        for (Object arg : entry(constant)) {
            if (arg instanceof String && n++ == index) {
                return (String) arg;
            }
        }
        return null;
    }

    private static <T> T first(Enum<?> constant, Class<T> type) {
        for (Object arg : entry(constant)) {
            if (type.isInstance(arg)) {
                return type.cast(arg);
            }
        }
        return null;
    }

    private static int[] ints(Enum<?> constant, boolean dimension) {
        for (Object arg : entry(constant)) {
            if (arg instanceof int[] && (((int[]) arg).length == BaseDimensions.COUNT) == dimension) {
                return (int[]) arg;
            }
        }
        return null;
    }

    public static String getDescr(Enum<?> constant) {
        String descr = string(constant, 0);
        return descr == null ? constant.name() : descr;
    }

    public static String getSymbol(Enum<?> constant) {
        String symbol = string(constant, 1);
        return symbol == null ? constant.name() : symbol;
    }

    public static String getShortName(Enum<?> constant) {
        String shortName = string(constant, 1);
        return shortName == null ? constant.name() : shortName;
    }

    public static int[] getSize(Enum<?> constant) {
        int[] size = ints(constant, false);
        return size == null ? new int[]{1} : size;
    }

    public static IPhysicalQuantity getID(Enum<?> constant) {
        return first(constant, IPhysicalQuantity.class);
    }

    /** The spec of a variable that is not an enum constant (a wrapper of one): a scalar of its description and symbol. */
    public static ParamSpec getSpec(Object wrapper) {
        VariableDataBase variable = (VariableDataBase) wrapper;
        return new ScalarSpec(variable.descr(), variable.symbol());
    }

    /** The declaration of a variable's property; it holds the variable's quantity, where it has one. */
    public static ParamSpec getSpec(Enum<?> constant) {
        ParamSpec spec = first(constant, ParamSpec.class);
        spec = spec == null ? new ScalarSpec(getDescr(constant), getSymbol(constant)) : spec;
        if (spec.getPhysicalIdentifier() == null && getID(constant) != null) {
            spec.setPhysicalIdentifier(getID(constant));
        }
        return spec;
    }

    public static String getMatName(Enum<?> constant) {
        return constant.name();
    }

    public static int[] getDimension(Enum<?> constant) {
        int[] dimension = ints(constant, true);
        IPhysicalQuantity id = getID(constant);
        return dimension == null && id != null ? id.dimension() : dimension;
    }

    public static String getUnit(Enum<?> constant) {
        int[] dimension = getDimension(constant);
        return dimension == null ? "" : BaseDimensions.toUnits(dimension);
    }
}
