/*
 * Update info as version, version_code, content and src strings, plus status and message.
 */
package com.alvara.automaster.entity;

public class VersionEntity
{

	private static final long serialVersionUID = 1L;

	public String version=null;
	public String version_code=null;
	public String content=null;
	public String src=null;
	
	public boolean status=false;
	public String msg=null;
}
