// Stand-in for Play services' Task: completes once, with a result or an exception. Listeners run
// on the thread that completes it, or at once when it already has; none runs on the main thread.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class Task<TResult>
{
    private boolean _complete;
    private TResult _result;
    private Exception _exception;
    private final List<Runnable> _listeners = new ArrayList<>();

    public Task<TResult> addOnSuccessListener( OnSuccessListener<? super TResult> listener )
    {
        return whenComplete( () -> {
            if (_exception == null) listener.onSuccess( _result );
        } );
    }

    public Task<TResult> addOnFailureListener( OnFailureListener listener )
    {
        return whenComplete( () -> {
            if (_exception != null) listener.onFailure( _exception );
        } );
    }

    /** Completes the task, as the SDK's TaskCompletionSource does. */
    public void setResult( TResult result )
    {
        complete( result, null );
    }

    public void setException( Exception exception )
    {
        complete( null, exception );
    }

    synchronized TResult await() throws ExecutionException, InterruptedException
    {
        while (!_complete) wait();
        if (_exception != null) throw new ExecutionException( _exception );
        return _result;
    }

    private Task<TResult> whenComplete( Runnable listener )
    {
        synchronized (this)
        {
            if (!_complete)
            {
                _listeners.add( listener );
                return this;
            }
        }
        listener.run();
        return this;
    }

    private void complete( TResult result, Exception exception )
    {
        synchronized (this)
        {
            if (_complete) throw new IllegalStateException( "Task is already complete" );
            _result = result;
            _exception = exception;
            _complete = true;
            notifyAll();
        }
        for (Runnable listener : _listeners) listener.run();
    }
}
