/*
 * Plain holder of one process's runtime figures, public fields only.
 */
package com.dormerex.model;

public class RuntimeInfo {
	public String mPkgName;
	public int mCpuUsage;
	public int mPid;
	public int mThreadCount;
	public long mMemoryUsage;
}
