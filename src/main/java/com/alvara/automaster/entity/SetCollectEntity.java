/*
 * Status flag and message plus the is_collect value as a nullable string.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class SetCollectEntity implements Serializable
{
	
	private static final long serialVersionUID = 1L;

	public String is_collect=null;
	
	public boolean status=false;
	public String msg=null;
	
}
