/*
 * End-of-batch marker: run does nothing, and DnThread reacts to its DnTask type by calling
 * onAllFinished.
 */
package mobi.evnevik.android.fw3.download2;

final class NoOpTask implements DnTask {
    final DnThread owner;

    NoOpTask(DnThread aOwner) {
        super();
        this.owner = aOwner;
    }

    @Override
    public void run() {
    }
}
