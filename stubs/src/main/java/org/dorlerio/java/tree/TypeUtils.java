// Stand-in for the host framework: tests on types.
package org.dorlerio.java.tree;

import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;

public final class TypeUtils {
    private TypeUtils() {
    }

    /**
     * True when the type matches, or for a class one of its supertypes does, or for a
     * parameterized type its class is assignable.
     */
    public static boolean isAssignableTo(Predicate<JavaType> predicate, @Nullable JavaType type) {
        if (type == null) {
            return false;
        }
        if (predicate.test(type)) {
            return true;
        }
        if (type instanceof JavaType.Class) {
            return isAssignableTo(predicate, ((JavaType.Class) type).getSupertype());
        }
        return type instanceof JavaType.Parameterized &&
               isAssignableTo(predicate, ((JavaType.Parameterized) type).getType());
    }
}
