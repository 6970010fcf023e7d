/*
 * Abstract class with no fields or methods of its own.
 */
package com.iab.omid.library.bytedance2.processor;

public abstract class e_2
{
}
