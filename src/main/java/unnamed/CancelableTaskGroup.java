/*
 * Keeps an enabled flag and a list of CancelableTask children that can be added, removed or
 * cancelled together, and leaves start to subclasses.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CancelableTaskGroup {
    public boolean enabled;
    public CopyOnWriteArrayList<CancelableTask> children = new CopyOnWriteArrayList<>();

    public CancelableTaskGroup(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * This loops over a snapshot of the copy-on-write list, so a task added while the loop runs is
     * not cancelled, and cancelled children stay in the list.
     */
    public final void cancelAll() {
        for (CancelableTask child : this.children) {
            child.cancel();
        }
    }

    public void addChild(CancelableTask cancelableTask) {
        this.children.add(cancelableTask);
    }

    public void removeChild(CancelableTask cancelableTask) {
        this.children.remove(cancelableTask);
    }

    public abstract void start();
}
