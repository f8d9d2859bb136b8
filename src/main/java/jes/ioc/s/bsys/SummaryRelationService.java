/*
 * Manages summary types, which are trees, and the parent-child relation rows inside them. Most
 * methods hand off one-to-one to SummaryTypeMapper or SummaryRelaMapper. The node list used to
 * build a tree comes from Login, keyed by summary type id. Invalid relation rows are read with
 * selectInvalidSummary and then removed in a batch by deleteInvalid. removeSummaryType touches
 * only the type mapper; relation rows for the same id are removed through removeSummaryRela.
 */
package jes.ioc.s.bsys;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.SummaryRela;
import jes.pub.entity.SummaryType;
import jes.pub.runtime.Login;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.subsystem.dao.SummaryTypeMapper;
import jes.tools.ParentChildSummary;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 汇总关系Service
 */
@Service
public class SummaryRelationService {

	@Autowired
	private SummaryTypeMapper summaryTypeMapper;

	@Autowired
	private SummaryRelaMapper summaryRelaMapper;
	
	 @Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	/**
	 * 增加汇总关系
	 * 
	 * @param summaryType
	 * @return
	 */
	public int addSummaryType(SummaryType summaryType) {
		return summaryTypeMapper.insertSelective(summaryType);
	}

	// selectByPrimaryKey
	public SummaryType selectByPrimaryKey(String summaryTypeId) {
		return summaryTypeMapper.selectByPrimaryKey(summaryTypeId);
	}

	// selectBySummaryTypeName
	public SummaryType selectBySummaryTypeName(String summaryTypeName) {
		return summaryTypeMapper.selectBySummaryTypeName(summaryTypeName);
	}

	/**
	 * 增加汇总关系关联
	 * 
	 * @param summaryRela
	 * @return
	 */
	public int addSummaryRela(SummaryRela summaryRela) {
		return summaryRelaMapper.insertSelective(summaryRela);
	}

	/**
	 * 查询所有汇总关系
	 * 
	 * @return
	 */
	public List<SummaryType> getSummaryTypes() {
		return summaryTypeMapper.getSummaryTypes();
	}

	/**
	 * 查询根节点
	 * 
	 * @param summaryTypeId
	 * @return
	 */
	public List<HashMap<String, String>> getRootNodes(String summaryTypeId) {
		return summaryRelaMapper.getRootNodes(summaryTypeId);
	}

	/**
	 * 根据节点ID查询上级节点
	 * 
	 * @param instId
	 * @return
	 */
	public List<SummaryRela> listByInstId(String instId) {
		return summaryRelaMapper.listByInstId(instId);
	}

	public List<SummaryRela> getChildNodes(String summaryTypeId) {
		return summaryRelaMapper.getChildNodes(summaryTypeId);
	}

	/**
	 * 汇总关系管理-删除树
	 * 
	 * @param summaryTypeId
	 * @return
	 */
	public int removeSummaryType(String summaryTypeId) {
		return summaryTypeMapper.deleteByPrimaryKey(summaryTypeId);
	}
	
	public int removeSummaryRela(String summaryTypeId) {
		return summaryRelaMapper.deleteByKey(summaryTypeId);
		
	}
	
	public int removeSummaryRelaByInstId(String instId) {
		return summaryRelaMapper.deleteByInstId(instId);
	}
	
	
	/**
	 * 汇总关系管理-获取构造树节点缓存
	 * @param summaryTypeId
	 * @return
	 */
	public List<ParentChildSummary<String,String>>  selectAllNodesBySummaryTypeIdByCache(String summaryTypeId){
		// Login receives the mapper itself rather than a query result, so any loading it does goes
		// through this service's SummaryRelaMapper.
		return Login.getCachedSummaryList(summaryRelaMapper, summaryTypeId);
	}
	
	/**
	 * 查询失效汇总关系数据
	 * @return
	 */
	public List<SummaryRela> selectInvalidSummary() {
		return summaryRelaMapper.selectAllInvalidSummary();
	}

	/**
	 * 批量删除失效汇总关系
	 * @param params
	 * @return 提交删除的条数
	 */
	public int deleteInvalid(final List<SummaryRela> params) {
		mybatisBatchDAO.execute(SummaryRelaMapper.class, new BatchHandler<SummaryRelaMapper, SummaryRela>() {
			
			@Override
			public void doIt(SummaryRelaMapper mapper, SummaryRela data) {
				// Each delete matches on three ids taken from the entry together: summary type,
				// superior instance and subordinate instance.
				mapper.deleteBySubInstId(data.getSummaryTypeId(), data.getSuperiorInstId(), data.getSubordinateInstId());
			}
			
			public List<SummaryRela> getDatas() {
				return params;
			}
		});
		// Returns the size of the submitted list, not a count of rows the database removed; an
		// empty list returns 0.
		return params.size();
	}
	


}
