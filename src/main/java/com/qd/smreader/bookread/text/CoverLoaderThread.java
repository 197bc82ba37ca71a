package com.qd.smreader.bookread.text;

import com.qd.smreaderlib.util.ErrorLogger;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A single worker runs queued tasks one at a time in FIFO order and sleeps on the lock while the
 * queue is empty. An interrupt ends it.
 */
final class CoverLoaderThread extends Thread {
    final RecommendPagerAdapter owner;
    private byte[] lock = new byte[0];
    private Queue<Runnable> taskQueue = new ConcurrentLinkedQueue<Runnable>();
    private boolean running = true;

    CoverLoaderThread(RecommendPagerAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void run() {
        while (running) {
            if (taskQueue == null || taskQueue.isEmpty()) {
                // 队列空了就等着
                try {
                    synchronized (lock) {
                        // enqueue's notify wakes this wait; a task added since the check above is
                        // seen here under the lock, so its notify is not waited past. After waking,
                        // the loop checks the queue again.
                        if (taskQueue.isEmpty()) {
                            lock.wait();
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                    running = false;
                }
            } else {
                try {
                    Runnable task = taskQueue.poll();
                    if (task != null) {
                        // An exception from a task is logged and the worker moves on to the next
                        // task.
                        task.run();
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
            }
        }
    }

    public void enqueue(Runnable task) {
        taskQueue.add(task);
        try {
            synchronized (lock) {
                // Wakes the worker if it is waiting on the empty queue.
                lock.notify();
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
    }
}
