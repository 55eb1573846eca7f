/*
 * Holds aid, fid, uid, url, fxurl, is_collect and title, which start null, and summary, which
 * starts empty, plus status and message.
 */
package com.alvara.automaster.entity;

import java.io.Serializable;

public class GetUrlEntity implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String aid=null;
	public String fid=null;
	public String uid=null;
	public String url=null;
	public String fxurl=null;
	public String is_collect=null;
	public String title=null;
	public String summary="";
	
	public boolean status=false;
	public String msg=null;
}
