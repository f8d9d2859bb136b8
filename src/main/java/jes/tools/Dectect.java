package jes.tools;

/**
 * 系统检测项
 */
public abstract class Dectect {

	/** 检测项名称 */
	public abstract String getName();

	/** 执行检测 */
	public abstract DectectResult test();
}
