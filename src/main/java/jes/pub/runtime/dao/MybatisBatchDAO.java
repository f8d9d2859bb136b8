package jes.pub.runtime.dao;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * MyBatis 批量执行：自开 BATCH 会话，逐条 doIt，提交后关闭
 */
@Component
public class MybatisBatchDAO {

	@Autowired
	private SqlSessionFactory sqlSessionFactory;

	public <M, D> void execute(Class<M> mapperClass, BatchHandler<M, D> handler) {
		SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false);
		try {
			M mapper = session.getMapper(mapperClass);
			for (D data : handler.getDatas()) {
				handler.doIt(mapper, data);
			}
			session.commit(true);
		} finally {
			session.close();
		}
	}
}
