// Stand-in for androidannotations-api 3.3.2's BackgroundExecutor, replacing the jar's copy (same
// package): the generated "_" classes build Task with a long delay (0L), which 3.3.2 lacks.
// Tasks run on a shared pool after their delay; tasks with the same non-empty serial run one at a
// time in submission order; cancelAll cancels the tasks that have a given id.
package org.androidannotations.api;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(
            2 * Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "BackgroundExecutor");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    // tasks submitted and not finished yet, in submission order
    private static final List<Task> TASKS = new ArrayList<Task>();

    public static synchronized void execute(Task task) {
        boolean waitsForSerial = false;
        if (task.serial != null) {
            for (Task t : TASKS) {
                if (task.serial.equals(t.serial)) {
                    waitsForSerial = true;
                    break;
                }
            }
        }
        TASKS.add(task);
        if (!waitsForSerial) {
            start(task);
        }
    }

    /** Cancels the tasks with this id; a running one is interrupted only if mayInterruptIfRunning. */
    public static synchronized void cancelAll(String id, boolean mayInterruptIfRunning) {
        for (Task task : new ArrayList<Task>(TASKS)) {
            if (!id.equals(task.id)) {
                continue;
            }
            if (task.running) {
                task.future.cancel(mayInterruptIfRunning);
            } else {
                if (task.future != null) {
                    task.future.cancel(false);
                }
                finished(task);
            }
        }
    }

    public static void checkUiThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Method invocation is expected from the UI thread");
        }
    }

    private static void start(Task task) {
        task.future = EXECUTOR.schedule(task, task.delay, TimeUnit.MILLISECONDS);
    }

    // drops the task and starts the next waiting task of its serial
    private static synchronized void finished(Task task) {
        TASKS.remove(task);
        if (task.serial == null) {
            return;
        }
        for (Task t : TASKS) {
            if (task.serial.equals(t.serial)) {
                if (t.future == null) {
                    start(t);
                }
                return;
            }
        }
    }

    public static abstract class Task implements Runnable {

        private final String id;
        private final long delay;
        private final String serial;
        private Future<?> future;
        private boolean running;

        /** Empty id or serial means none. */
        public Task(String id, long delay, String serial) {
            this.id = "".equals(id) ? null : id;
            this.delay = delay;
            this.serial = "".equals(serial) ? null : serial;
        }

        @Override
        public void run() {
            synchronized (BackgroundExecutor.class) {
                if (!TASKS.contains(this)) {
                    return;
                }
                running = true;
            }
            try {
                execute();
            } finally {
                finished(this);
            }
        }

        public abstract void execute();
    }
}
