/*
 * Checks Lambda.toString on a named subclass with an interface and on an anonymous subclass with
 * none.
 */
package stdlib.jvm.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import stdlib.jvm.functions.ZeroArgFunction;

// Lambda.toString, rendered by Reflection from the lambda class's generic types.
public class LambdaTest {
    static final class Hello extends Lambda<String> implements ZeroArgFunction {
        Hello() {
            super(0);
        }

        @Override public Object invoke() {
            return "hello";
        }
    }

    @Test public void toStringNamesFirstInterface() {
        // ZeroArgFunction has no type arguments, so only its qualified name is printed.
        assertEquals("stdlib.jvm.functions.ZeroArgFunction", new Hello().toString());
    }

    @Test public void toStringFallsBackToSuperclassWithoutInterfaces() {
        // With no interface, the generic superclass is printed with its type argument.
        assertEquals("stdlib.jvm.internal.Lambda<java.lang.String>", new Lambda<String>(0) { }.toString());
    }
}
