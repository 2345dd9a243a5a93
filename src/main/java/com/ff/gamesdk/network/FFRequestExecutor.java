/*
 * Runs submitted requests on one shared pool of four threads; further requests wait in the pool's
 * queue.
 */
package com.ff.gamesdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFRequestExecutor {
	
	private static final int THREAD_NUMBER = 4;
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	
	public static void doAsync(Runnable request){
		threadPool.execute(request);
	}

}
