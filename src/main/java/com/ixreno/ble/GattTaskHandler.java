/*
 * Runs a background thread that drains queued GATT tasks one at a time, polling every 100 ms under
 * a lock it shares with enqueue(). After a task's execute() returns true, it sets the service's
 * waitingResponse flag and holds the queue until that flag clears or about 2500 ms pass. The
 * thread ends when cancel() is called or after 60 s with an empty queue, then sends a local
 * ACTION_CANCELED broadcast.
 */
package com.ixreno.ble;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class GattTaskHandler extends Thread {
    private BleService service;
    private List<GattTask> tasks = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Volatile so that a cancel() from another thread is seen by the polling loop.
     */
    private volatile boolean isRunning = true;
    private long responseWaitMillis;
    private long idleMillis;

    GattTaskHandler(BleService service) {
        this.service = service;
    }

    void cancel() {
        isRunning = false;
    }

    boolean enqueue(GattTask task) {
        synchronized (lock) {
            return tasks.add(task);
        }
    }

    @Override
    public void run() {
        Intent intent;
        Log.d("GattTaskHandler", "Task handler thread run!");
        try {
            while (isRunning) {
                synchronized (lock) {
                    if (service.waitingResponse) {
                        // Each poll counts as 100 ms, so 25 polls with the flag still set reach
                        // 2500 and clear it.
                        responseWaitMillis += 100;
                        if (responseWaitMillis >= 2500) {
                            Log.w("GattTaskHandler", "Task rsp timeout!");
                            service.waitingResponse = false;
                            responseWaitMillis = 0;
                        }
                    } else {
                        responseWaitMillis = 0;
                        if (tasks.size() > 0) {
                            idleMillis = 0;
                            if (tasks.get(0).execute()){
                                service.waitingResponse=true;
                            }
                            // The head task is removed whether or not it ran, so rejected
                            // operations are not retried.
                            tasks.remove(0);
                        } else {
                            // Stop the thread after 60 s without queued tasks
                            idleMillis += 100;
                            // 600 empty polls of 100 ms add up to 60000.
                            if (idleMillis >= 60000) {
                                this.cancel();
                            }
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a cancel, a timeout or an exception such as an interrupt during sleep, so
        // listeners always learn the thread stopped.
        intent = new Intent("com.ixreno.ble.GattTaskHandler.ACTION_CANCELED");
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        Log.w("GattTaskHandler", "Task handler thread canceled!");
    }
}
