/*
 * Carries a status flag, a message and one picture's id, size, address, link and alt text; width
 * and height are strings, not numbers.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class AdvertisingEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	public boolean status=false;
	public String msg=null;
	
	public String id=null;
	public String width=null;
	public String height=null;
	public String picurl=null;
	public String picurl_loc=null;
	public String piclink=null;
	public String picalt=null;
}
