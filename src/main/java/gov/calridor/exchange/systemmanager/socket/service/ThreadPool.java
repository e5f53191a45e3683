package gov.calridor.exchange.systemmanager.socket.service;

import java.util.Vector;

public class ThreadPool implements Runnable{

	/*****最小线程数**************/
	public static final int DEFAULT_MIN_SIZE = 0;
	/**最大线程数***************/
	public static final int DEFAULT_MAX_SIZE = Integer.MAX_VALUE;
	/**释放线程周期****************/
	public static final long DEFAULT_RELEASE_DELAY = 10000;

	protected int minSize;			// min threads kept in the pool
	protected int maxSize;			// max threads in the pool
	protected long releaseDelay;	// how long to wait until releasing a thread

	protected int currentSize;		// current threads in pool
	protected int availableThreads;	// currently available threads
	protected int activeTasks;		// tasks taken from the list and not yet finished
	
	protected Vector taskList;

	public ThreadPool(int minSize, int maxSize, long releaseDelay) {
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.releaseDelay = releaseDelay;
		// build the task vector
		taskList = new Vector(100);

		// make sure these available and active are cleared
		availableThreads = 0;
		activeTasks = 0;
	}

	public ThreadPool() {
		this (DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE, DEFAULT_RELEASE_DELAY);
	}

	/**
	 * Set the minimun size of the pool.
	 */
	public synchronized void setMinSize(int minSize) {
		this.minSize = minSize;
	}

	/**
	 * Get the minimum size on the pool (default 0)
	 * @return The minimun size of the pool
	 */
	public synchronized int getMinSize() {
		return minSize;
	}

	/**
	 * Set the maximum size of the pool.
	 */
	public synchronized void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Get the maximumum size of the pool
	 * @return The maximum size of the pool
	 */
	public synchronized int getMaxSize() {
		return maxSize;
	}

	/**
	 * Set the delay before releasing a worker thread from the pool
	 */
	public synchronized void setReleaseDelay(long releaseDelay) {
		this.releaseDelay = releaseDelay;
	}

	/**
	 * Get the delay before releasing a worker thread
	 * @return the delay before releasing a worker thread
	 */	
	public synchronized long getReleaseDelay() {
		return releaseDelay;
	}

	/**
	 * Adds a task to the task queue.
	 * @param task The task to be added to the task list
	 */
	public synchronized void addTask (Runnable task) {

		// always add the task to our list
		taskList.addElement(task);

		// Case 1: There are available threads... use one.
		if (availableThreads > 0) {
			notify();		// wake up one waiting thread

		// Case 2: Resize the pool if we are not at maxSize
		} else if (currentSize < maxSize) {
			Thread t = new Thread(this);
			currentSize++;
			t.start();
		}
		// Case 3: We can't do anything.  Just wait.
	}

	public void run() {
		boolean running = true;

		while (running) {

			Runnable task = null;

			synchronized (this) {

				if (currentSize > maxSize) {
					currentSize--;
					running = false;
					continue;
				}

				task = getNextTask();

				if (task == null) {
					try {
						availableThreads++;
						wait(releaseDelay);		 // wait till someone calls us or the timeout occurs
						availableThreads--;
					} catch (InterruptedException e) {}

					task = getNextTask();

					if (task == null) {
						// check again to see if we should resize 
						if (currentSize > minSize) {
							currentSize--;
							running = false;
						}
						continue;
					}
				}
			}

			try {
				// we run the task outside the synchronized block
				task.run();
			} catch (Exception e) {
				System.err.println ("Uncaught exception");
				e.printStackTrace (System.err);
			} finally {
				synchronized (this) {
					activeTasks--;
				}
			}
		}
	}
    /**
     * 计算未完成的任务数
     * @return
     */
    public synchronized int getUnCompleteTaskCount(){
        int notStartCount = taskList.size();
        return activeTasks + notStartCount;
    }

	protected synchronized Runnable getNextTask() {
		Runnable task = null;

		// are there tasks in the vector?
		if (taskList.size() > 0) {
			task = (Runnable) taskList.elementAt(0);
			activeTasks++;
			taskList.removeElementAt(0);
		}
		return task;
	}
	

	/**
	 * 描述线程池的信息
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("DEFAULT_MIN_SIZE : " + DEFAULT_MIN_SIZE + "\n");
		sb.append("DEFAULT_MAX_SIZE : " + DEFAULT_MAX_SIZE + "\n");
		sb.append("DEFAULT_RELEASE_DELAY : " + DEFAULT_RELEASE_DELAY + "\n");
		sb.append("the information about your's construct ThreadPool below : " + "\n");
		sb.append("minSize \t maxSize \t releaseDelay "  + "\n");
		sb.append(minSize + "\t" + maxSize + "\t" + releaseDelay);
		return sb.toString();
	}
}
