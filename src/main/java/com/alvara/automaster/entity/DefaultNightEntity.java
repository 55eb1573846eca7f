/*
 * Two setting strings, night and textsize, both null until set; not Serializable.
 */
package com.alvara.automaster.entity;

public class DefaultNightEntity
{
	public String night=null;
	
	public String textsize=null;
}
