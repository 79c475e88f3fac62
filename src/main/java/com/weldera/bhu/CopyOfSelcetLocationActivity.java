/*
 * An empty deprecated class with no members or behavior.
 */
package com.weldera.bhu;

@Deprecated
public class CopyOfSelcetLocationActivity
{
}
