/*
 * Lets a host accept work that runs once the host is active. NavMenuHandler sends navigation and
 * messages through it whenever the activity implements it.
 */
package atws.activity.main;

public interface RunnableDispatcher {

    void runWhenActive(Runnable r);
}
