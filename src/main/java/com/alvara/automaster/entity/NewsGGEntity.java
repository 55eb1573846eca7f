/*
 * Nine nullable string fields, including src with a src_loc counterpart; NewsListEntity keeps
 * these in gglist.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class NewsGGEntity implements Serializable
{
	private static final long serialVersionUID =1L;
	public String id=null;
	public String name=null;
	public String summary=null;
	public String src=null;
	public String src_loc=null;
	public String link=null;
	public String url=null;
	public String aid=null;
	public String num=null;
}
