// Stand-in for the host framework: the types that the parser attributes to nodes.
package org.dorlerio.java.tree;

import java.util.List;

import lombok.Value;

import org.jspecify.annotations.Nullable;

public interface JavaType {

    @Value
    class Class implements JavaType {
        String fullyQualifiedName;
        List<JavaType> typeParameters;
        List<Method> methods;
        JavaType.@Nullable Class supertype;
    }

    /**
     * A generic type with its arguments, such as React.FC&lt;Props&gt;; getType() is its class.
     */
    @Value
    class Parameterized implements JavaType {
        Class type;
    }

    @Value
    class Method implements JavaType {
        @Nullable JavaType returnType;
    }
}
