/*
 * Runs Runnables on worker threads that are reused through a fixed array acting as a stack of at
 * most five idle workers. execute pops a worker, or creates one when the stack is empty, and hands
 * it the task. After each task the worker pushes itself back and waits, or exits if the stack is
 * already full. The count and the array are shared by all callers and workers, and change only
 * under the threadPool lock.
 */
package com.soldaren.util;

import android.os.Process;

/**
 * 任务执行器，维护了一个执行任务的线程池。线程池采用栈的结构来保存空闲的线程。这样能够保证可能最少的工作线程数目会一直保持在线程池
 * 中，对工作线程的创建和销毁有一定的优化。线程池最大能容纳 {@link #MAX_POOL_SIZE} 个线程。
 */
public final class TaskRunner {
  /**
   * 任务的类型，分为三种：
   * <pre>
   *   <ul>
   *     <li><b>NORMAL</b>：普通任务
   *     <li><b>NET</b>：网络I/O任务
   *     <li><b>IMMEDIATELY</b>：需要立即执行的任务
   *   </ul>
   * </pre>
   */
  public enum TaskPriority { NORMAL, NET, IMMEDIATELY }

  /**
   * 线程池的最大容量
   */
  private static final int MAX_POOL_SIZE = 5;
  /**
   * 空闲的工作线程
   */
  private static WorkerThread[] threadPool = new WorkerThread[MAX_POOL_SIZE];
  /**
   * 当前线程池里面保存的工作线程数目
   */
  private static volatile int pooledCount;

  private TaskRunner() {
  }

  /**
   * 从线程池里面获取一个工作线程
   */
  private static WorkerThread obtainWorker() {
    // This read happens without the lock as a fast path to a new thread. The count is checked
    // again under the lock because another thread may take the last worker in between.
    if (pooledCount == 0) {
      return new WorkerThread();
    }
    synchronized(threadPool) {
      if (pooledCount == 0) {
        return new WorkerThread();
      }
      --pooledCount;
      WorkerThread runnable = threadPool[pooledCount];
      threadPool[pooledCount] = null;
      return runnable;
    }
  }

  /**
   * 把任务交给线程池执行，线程优先级固定为0
   * @param p   任务执行的优先级
   * @param r   执行的任务
   */
  public static void execute(TaskPriority p, Runnable r) {
    p = TaskPriority.NET;
    obtainWorker().runTask(r, 0);
  }

  /**
   * 工作线程
   */
  private static final class WorkerThread extends Thread {
    /**
     * 要执行的任务
     */
    private volatile Runnable task;
    /**
     * 线程执行任务的优先级
     */
    private volatile int priority;
    /**
     * 记录线程是否已经启动
     */
    private volatile boolean started;

    public WorkerThread() {
    }

    /**
     * A new worker starts its thread. A pooled worker is waiting and is woken by notify only after
     * its task and priority are set.
     */
    public void runTask(Runnable r, int priority) {
      task = r;
      this.priority = priority;
      if (! started) {
        start();
        started = true;
      } else {
        synchronized (this) {
          notify();
        }
      }
    }

    @Override
    public void run() {
      do {
        Process.setThreadPriority(priority);
        task.run();
        if (pooledCount >= MAX_POOL_SIZE) {
          break;
        }
        // The worker holds its own monitor from pushing itself until wait releases it. A runTask
        // call that takes it from the pool therefore blocks on notify until the worker is waiting,
        // so the wake-up can't be lost.
        synchronized (this) {
          synchronized (threadPool) {
            if (pooledCount >= MAX_POOL_SIZE) {
              break;
            }
            threadPool[pooledCount] = this;
            ++pooledCount;
          }
          try {
            wait();
          } catch (InterruptedException e) {
            break;
          }
        }
      } while (true);
      started = false;
    }
  }
}
