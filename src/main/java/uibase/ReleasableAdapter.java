/*
 * Contract with one method, release, for an adapter to free what it holds.
 */
package uibase;

/** An adapter that lets go of what it holds when its list is done with it. */
public interface ReleasableAdapter {
    void release();
}
