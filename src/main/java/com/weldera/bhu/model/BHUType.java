/*
 * Empty marker interface with no methods; AlarmInfoType implements it.
 */
package com.weldera.bhu.model;

public interface BHUType {
}
