/* Stand-in for the Paper server API: one main server thread and a pool for async tasks; a failed task is logged and kept. */
package org.bukkit.scheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private volatile Thread mainThread;
    private final ExecutorService main = Executors.newSingleThreadExecutor(r -> mainThread = daemon(r, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(r -> daemon(r, "Async task"));
    private int pending;
    private int lastId;
    /** Stand-in: what tasks threw. */
    public final List<Throwable> failures = new CopyOnWriteArrayList<>();

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) { return submit(main, task); }
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) { return submit(async, task); }

    private synchronized BukkitTask submit(ExecutorService executor, Runnable task) {
        pending++;
        int id = ++lastId;
        executor.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                failures.add(t);
                Logger.getLogger("Server").log(Level.SEVERE, "Task #" + id + " failed", t);
            } finally {
                synchronized (this) {
                    pending--;
                    notifyAll();
                }
            }
        });
        return () -> id;
    }

    /** Stand-in: waits until no task is queued or running on either thread. */
    public synchronized void awaitIdle() throws InterruptedException {
        while (pending > 0) wait();
    }

    public boolean isMainThread() { return Thread.currentThread() == mainThread; }
}
