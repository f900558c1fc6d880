/*
 * Exposes how many parameters a function takes.
 */
package runtime;

public interface FunctionWithArity {
    int getArity();
}
