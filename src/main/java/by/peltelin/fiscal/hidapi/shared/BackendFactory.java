/*
 * Subclasses implement createBackend to supply a Backend.
 */
package by.peltelin.fiscal.hidapi.shared;

public abstract class BackendFactory {

    public abstract Backend createBackend();
}
