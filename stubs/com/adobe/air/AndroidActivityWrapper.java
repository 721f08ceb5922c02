// Stand-in for the AIR runtime's AndroidActivityWrapper: one shared wrapper that keeps the
// registered callbacks; changeState plays the activity's part and hands a state to each of them.
package com.adobe.air;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper
{
    public enum ActivityState
    {
        STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED
    }

    private static final AndroidActivityWrapper _wrapper = new AndroidActivityWrapper();

    private final List<ActivityResultCallback> _resultListeners = new CopyOnWriteArrayList<>();
    private final List<StateChangeCallback> _stateListeners = new CopyOnWriteArrayList<>();

    public static AndroidActivityWrapper GetAndroidActivityWrapper()
    {
        return _wrapper;
    }

    public void addActivityResultListener( ActivityResultCallback callback )
    {
        _resultListeners.add( callback );
    }

    public void removeActivityResultListener( ActivityResultCallback callback )
    {
        _resultListeners.remove( callback );
    }

    public void addActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateListeners.add( callback );
    }

    public void removeActivityStateChangeListner( StateChangeCallback callback )
    {
        _stateListeners.remove( callback );
    }

    public void changeState( ActivityState state )
    {
        for (StateChangeCallback callback : _stateListeners)
        {
            callback.onActivityStateChanged( state );
        }
    }
}
