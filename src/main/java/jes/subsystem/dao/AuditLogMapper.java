/*
 * Writes one audit row per call. Every field, including operDateTime, is bound with jdbcType
 * VARCHAR.
 */
package jes.subsystem.dao;

import jes.pub.entity.AuditLog;

import org.apache.ibatis.annotations.Insert;

/**
 * 审计日志表 jes_audit_log (LOG_ID 取列默认值 RANDOM_UUID())
 */
public interface AuditLogMapper {

	/**
	 * Returns the inserted row count, which is 1 on success.
	 */
	@Insert({ "insert into jes_audit_log (SS_ID, OPER_TYPE, OPER_OBJECT, OPER_OBJECT_KEY, OPER_CONTENT, OPER_USER, OPER_DATE_TIME)",
			"values (#{ssId,jdbcType=VARCHAR}, #{operType,jdbcType=VARCHAR}, #{operObject,jdbcType=VARCHAR},",
			"#{operObjectKey,jdbcType=VARCHAR}, #{operContent,jdbcType=VARCHAR}, #{operUser,jdbcType=VARCHAR},",
			"#{operDateTime,jdbcType=VARCHAR})" })
	int insert(AuditLog record);
}
