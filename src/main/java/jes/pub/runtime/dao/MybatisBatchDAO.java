/*
 * Runs many mapper calls in one MyBatis BATCH session with autocommit off. Each data item from the
 * handler is passed to doIt, the queued statements are flushed and their update counts summed,
 * then the session commits and closes.
 */
package jes.pub.runtime.dao;

import java.util.stream.IntStream;

import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * MyBatis 批量执行：自开 BATCH 会话，逐条 doIt，提交后关闭；返回影响的行数
 */
@Component
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, D> int execute(Class<M> mapperClass, BatchHandler<M, D> handler) {
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			// The mapper is bound to this batch session, so its statements are queued rather than
			// run one by one.
			M mapper = session.getMapper(mapperClass);
			for (D data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			int rows = 0;
			// Sums the counts of every batched statement. For example, two statements updating 3
			// and 2 rows give 5.
			for (BatchResult r : session.flushStatements()) {
				rows += IntStream.of(r.getUpdateCounts()).sum();
			}
			// If anything before this line throws, the commit is skipped and the finally block
			// closes the session without committing.
			session.commit(true);
			return rows;
		} finally {
			session.close();
		}
	}
}
