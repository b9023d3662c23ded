/*
 * A single worker thread runs Runnables posted from any thread, using two buffers. enqueue adds to
 * the add buffer under the worker lock and notifies. The loop waits on that lock while nothing is
 * pending, swaps the buffers under it, and then releases it to run the run buffer under the
 * queue's own lock. Producers can therefore keep adding while a batch runs.
 */
package utils;

import java.util.Enumeration;
import java.util.Vector;

import threading.BaseThread;

/**
 * A thread which elements are queues of tasks.
 */
public abstract class TaskQueueWorker {

  public final Object m_lock = new Object();
  public TaskQueue m_queue = new TaskQueue();
  public final Thread m_thread;

  public static class TaskQueue {

    public Vector m_addBuffer = new Vector<>();
    public Vector m_runBuffer = new Vector<>();
    public final Object m_lock = new Object();

    public TaskQueue() {
    }

    public void add(final Runnable task) {
      m_addBuffer.addElement(task);
    }

    public final void runTasks(final Vector queue) {
      if (!queue.isEmpty()) {
        for (Enumeration e = queue.elements(); e.hasMoreElements(); ) {
          Runnable currentTask = (Runnable) e.nextElement();
          long start = System.currentTimeMillis();
          currentTask.run();
          long time = System.currentTimeMillis() - start;
          // Any task that takes over 500 ms is logged with its duration and its toString.
          if (time > 500) {
            Logger.logFlagged("....Task executed in " + time + " ms.... " + currentTask, true);
          }
        }
        queue.removeAllElements();
      }
    }

    public void flush() {
      runPending();
      // Runs leftovers, swaps so that waiting additions become runnable, then runs those too.
      swapBuffers();
      runPending();
    }

    public void runPending() {
      synchronized (m_lock) {
        runTasks(m_runBuffer);
      }
    }

    public Object getLock() {
      return m_lock;
    }

    public void swapBuffers() {
      final Vector temp = m_addBuffer;
      m_addBuffer = m_runBuffer;
      // runTasks leaves the run buffer empty, so the swap hands back an empty add buffer: add
      // holding A and B with an empty run buffer becomes run A, B and add empty.
      m_runBuffer = temp;
    }

  }


  public TaskQueueWorker(String threadName) {
    //noinspection ThisEscapedInObjectConstruction
    m_thread = new WorkerThread(threadName);
  }

  public boolean isCurrentThread() {
    return m_thread == Thread.currentThread();
  }

  public void drainQueue() {
    m_queue.flush();
  }

  public void startThread() {
    m_thread.start();
  }

  public Object getLock() {
    return m_lock;
  }

  public abstract void onUncaughtException(Thread t, Throwable e);

  public Object getQueueLock() {
    return m_queue.getLock();
  }

  public final void enqueue(final Runnable task) {
    synchronized (getLock()) {
      m_queue.add(task);
      getLock().notify();
    }
  }

  public void post(final Runnable task) {
    enqueue(task);
  }

  public void stopThread() {
    m_thread.interrupt();
  }

  public class WorkerThread extends BaseThread {
    public WorkerThread(String threadName) {
      super(threadName);
    }

    @Override
    public void onError(Throwable e) {
      onUncaughtException(WorkerThread.this, e);
    }

    @Override
    public void runLoop() {
      while (isAlive() && isRunning()) {
        synchronized (getLock()) {
          try {
            if (m_queue.m_addBuffer.size() == 0) {
              // Waits only when nothing has been added, so a task enqueued before this check is
              // swapped in without waiting.
              getLock().wait();
            }
            m_queue.swapBuffers();
          }
          catch (InterruptedException e) {
            // Interruption during the wait, as from stopThread, ends the loop.
            return;
          }
        }
        // Runs outside the worker lock, so enqueue is not blocked while tasks run.
        m_queue.runPending();
      }
    }
  }

}
