/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a small task executor
 * with priorities, keyed tasks and completion listeners.
 */
package xyz.truenight.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import xyz.truenight.utils.log.Log;

/**
 * Runs tasks on a fixed number of background threads, started when first needed. Priority tasks
 * go ahead of the others; each group keeps its order. A task may carry a key (hash, spec) so that
 * it can be found, removed or waited for while it is queued or running.
 */
public class Palazzo {

    private static final String TAG = "Palazzo";

    private final int mThreadCount;
    private final List<Task> mQueue = new ArrayList<>();
    private final List<Task> mRunning = new ArrayList<>();
    private final List<OnCompletionListener> mListeners = new ArrayList<>();
    private int mWorkers;
    /**
     * Raised by shutdown; workers of an older generation stop.
     */
    private int mGeneration;

    public Palazzo(int threadCount) {
        mThreadCount = Math.max(1, threadCount);
    }

    public void submit(boolean priority, Runnable runnable) {
        enqueue(new Task(false, 0, 0, priority, runnable));
    }

    /**
     * Queues the task under its key unless a task with that key is already waiting in the queue.
     */
    public void submitSafe(int hash, int spec, boolean priority, Runnable runnable) {
        synchronized (this) {
            for (Task task : mQueue) {
                if (task.matches(hash, spec)) {
                    return;
                }
            }
        }
        enqueue(new Task(true, hash, spec, priority, runnable));
    }

    /**
     * True while a task with this key is queued or running.
     */
    public synchronized boolean isContains(int hash, int spec) {
        return hasTask(hash, spec);
    }

    /**
     * Drops queued tasks with this key; a running one is left to finish.
     */
    public void remove(int hash, int spec) {
        synchronized (this) {
            Iterator<Task> iterator = mQueue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().matches(hash, spec)) {
                    iterator.remove();
                }
            }
        }
        fireCompleted();
    }

    /**
     * Calls the listener once no task with its hash and any of its specs is queued or running;
     * at once when there is none now.
     */
    public void listen(OnCompletionListener listener) {
        synchronized (this) {
            mListeners.add(listener);
        }
        fireCompleted();
    }

    /**
     * Drops every queued task and listener and stops the threads; running tasks are interrupted.
     * Later submits start new threads.
     */
    public synchronized void shutdown() {
        mGeneration++;
        mQueue.clear();
        mListeners.clear();
        for (Task task : mRunning) {
            if (task.thread != null) {
                task.thread.interrupt();
            }
        }
        mWorkers = 0;
        notifyAll();
    }

    private void enqueue(Task task) {
        synchronized (this) {
            int index = mQueue.size();
            if (task.priority) {
                index = 0;
                while (index < mQueue.size() && mQueue.get(index).priority) {
                    index++;
                }
            }
            mQueue.add(index, task);
            if (mWorkers < mThreadCount && mWorkers < mQueue.size() + mRunning.size()) {
                startWorker();
            }
            notifyAll();
        }
    }

    private void startWorker() {
        final int generation = mGeneration;
        mWorkers++;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                work(generation);
            }
        }, "palazzo-" + mWorkers);
        thread.setDaemon(true);
        thread.start();
    }

    private void work(int generation) {
        while (true) {
            Task task;
            synchronized (this) {
                while (generation == mGeneration && mQueue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException ignored) {
                    }
                }
                if (generation != mGeneration) {
                    return;
                }
                task = mQueue.remove(0);
                task.thread = Thread.currentThread();
                mRunning.add(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                Log.e(TAG, "task failed", e);
            }
            synchronized (this) {
                mRunning.remove(task);
                task.thread = null;
            }
            // Clears an interrupt from shutdown before the next task.
            Thread.interrupted();
            fireCompleted();
        }
    }

    private boolean hasTask(int hash, int spec) {
        for (Task task : mQueue) {
            if (task.matches(hash, spec)) {
                return true;
            }
        }
        for (Task task : mRunning) {
            if (task.matches(hash, spec)) {
                return true;
            }
        }
        return false;
    }

    private void fireCompleted() {
        List<OnCompletionListener> ready = new ArrayList<>();
        synchronized (this) {
            Iterator<OnCompletionListener> iterator = mListeners.iterator();
            while (iterator.hasNext()) {
                OnCompletionListener listener = iterator.next();
                boolean pending = false;
                for (int spec : listener.mSpecs) {
                    if (hasTask(listener.mHash, spec)) {
                        pending = true;
                        break;
                    }
                }
                if (!pending) {
                    iterator.remove();
                    ready.add(listener);
                }
            }
        }
        for (OnCompletionListener listener : ready) {
            listener.onComplete();
        }
    }

    private static class Task {
        final boolean keyed;
        final int hash;
        final int spec;
        final boolean priority;
        final Runnable runnable;
        Thread thread;

        Task(boolean keyed, int hash, int spec, boolean priority, Runnable runnable) {
            this.keyed = keyed;
            this.hash = hash;
            this.spec = spec;
            this.priority = priority;
            this.runnable = runnable;
        }

        boolean matches(int hash, int spec) {
            return keyed && this.hash == hash && this.spec == spec;
        }
    }

    /**
     * Waits for the tasks with one hash and any of the given specs.
     */
    public abstract static class OnCompletionListener {
        private final int mHash;
        private final int[] mSpecs;

        public OnCompletionListener(int hash, int... specs) {
            mHash = hash;
            mSpecs = specs;
        }

        public abstract void onComplete();
    }
}
