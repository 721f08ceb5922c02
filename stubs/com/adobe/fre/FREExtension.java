// Stand-in for the AIR runtime's FREExtension: the class the runtime loads to start an extension.
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext( String type );

    void dispose();
}
