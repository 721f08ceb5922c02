// Stand-in for Play services' Tasks.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks
{
    /** Blocks until the task completes; a failed task throws its exception wrapped. */
    public static <TResult> TResult await( Task<TResult> task ) throws ExecutionException, InterruptedException
    {
        return task.await();
    }
}
