// Stand-in for the AIR runtime's FREContext. The host part listens to status events through
// statusEventListener; nothing else of the runtime is here.
package com.adobe.fre;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext
{
    /** Where dispatchStatusEventAsync hands each (code, level) pair; null drops the event. */
    public BiConsumer<String, String> statusEventListener;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public void dispatchStatusEventAsync( String code, String level )
    {
        BiConsumer<String, String> listener = statusEventListener;
        if (listener != null)
        {
            listener.accept( code, level );
        }
    }
}
