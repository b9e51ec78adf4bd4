/*
 * Lazily created process-wide executor with four fixed threads; further tasks wait in a queue
 * until a thread is free.
 */
package com.mellatec.game.support.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private TaskExecutor() {
    }

    /**
     * synchronized so concurrent first calls create only one pool.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
