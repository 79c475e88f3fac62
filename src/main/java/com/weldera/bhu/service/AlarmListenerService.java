/*
 * Empty deprecated placeholder class with no fields or methods.
 */
package com.weldera.bhu.service;

@Deprecated
public class AlarmListenerService 
{
}
