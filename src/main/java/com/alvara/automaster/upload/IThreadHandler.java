/*
 * A task that ThreadPool.execute runs on a worker; a Throwable from action is logged there.
 */
package com.alvara.automaster.upload;

public interface IThreadHandler {
	void action() throws Throwable;
}
