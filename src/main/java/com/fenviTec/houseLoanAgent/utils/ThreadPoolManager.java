/*
 * Shares one eagerly created fixed-size thread pool across the app. execute queues tasks on it,
 * and remove withdraws a task still waiting in the queue; both ignore null.
 */
package com.fenviTec.houseLoanAgent.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager mInstance=new ThreadPoolManager();
    private long keepAliveTime=1;
    private TimeUnit unit=TimeUnit.HOURS;
    /**
     * Core equals maximum, so the pool stays fixed, e.g. 4 processors give 9 threads.
     */
    private int  corePoolSize=Runtime.getRuntime().availableProcessors()*2+1;
    private int  maximumPoolSize=corePoolSize;
    /**
     * The queue is unbounded, so AbortPolicy rejects tasks only after shutdown.
     */
    private ThreadPoolExecutor executor=new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
        Executors.defaultThreadFactory(),new ThreadPoolExecutor.AbortPolicy());
    private ThreadPoolManager(){
    }
    public static ThreadPoolManager getInstance(){
        return  mInstance;
    }
    public void execute(Runnable r){
        if(r!=null){
            executor.execute(r);
        }
    }
    public void remove(Runnable r){
        if(r!=null){
            // Only a queued, not-yet-started task can be removed.
            executor.remove(r);
        }
    }

}
