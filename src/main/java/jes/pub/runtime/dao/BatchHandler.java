package jes.pub.runtime.dao;

import java.util.List;

/**
 * 批量处理：对 getDatas() 的每条数据调用 doIt
 *
 * @param <M> Mapper 类型
 * @param <D> 数据类型
 */
public interface BatchHandler<M, D> {

	/**
	 * Called once for each element of getDatas(), in list order, with the mapper of the batch
	 * session. Statements are queued and are not run one by one.
	 */
	void doIt(M mapper, D data);

	List<D> getDatas();
}
