/*
 * One picture's size, addresses, alt text and link; type defaults to "0" and id to empty, the rest
 * to null.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class PicurlEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String width=null;
	public String picurl=null;
	public String picurl_loc=null;
	public String height=null;
	public String picalt=null;
	public String piclink=null;
	public String type="0"; //轮播图为0，新闻头部为1
	public String id="";
}
