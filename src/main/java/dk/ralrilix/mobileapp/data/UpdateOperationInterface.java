/*
 * A single sync call; implementations return whether the update succeeded.
 */
package dk.ralrilix.mobileapp.data;

public interface UpdateOperationInterface {
    boolean sync();
}
