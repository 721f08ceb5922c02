package com.elsarix.core.utils;

/**
 * A context that sends status events to the ActionScript side of an extension.
 */
public interface IExtensionContext
{
    void dispatchEvent( String code, String level );
}
