// Stand-in for the AIR runtime's FREWrongThreadException. The stand-in runtime never throws it.
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
}
