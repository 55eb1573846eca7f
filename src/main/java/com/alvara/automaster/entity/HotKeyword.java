/*
 * One package-private keywords array, null until assigned, since it has no initializer.
 */
package com.alvara.automaster.entity;

public class HotKeyword
{
	String[] keywords;
}
