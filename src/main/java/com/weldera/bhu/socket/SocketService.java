/*
 * Empty class marked deprecated; it declares no fields or methods.
 */
package com.weldera.bhu.socket;

@Deprecated
public class SocketService {
}
