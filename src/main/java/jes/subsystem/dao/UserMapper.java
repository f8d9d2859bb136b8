/*
 * Maps users in two tables: the live table jes_user and the review table jes_user_eyes, which
 * holds the same ALL columns plus EYES_STAT. Edits under dual review go to the review table
 * through the Eyes methods. copyUserToEyes seeds a review row from the live user, and
 * mergeEyesToUser writes an approved review row back into jes_user. For an existing user that
 * merge updates profile fields and PASSWORD but leaves ENABLED, the lock and delete flags,
 * CREATE_TIME and CHANGE_STATUS as they are. Conditional and paged listings are built by
 * UserProvider.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jes.pub.entity.User;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/** 用户表 jes_user 及双人复核表 jes_user_eyes (BaseResultMap、EyesResultMap 及选择性语句见 UserMapper.xml) */
public interface UserMapper {

	/**
	 * Column list shared by every statement that reads or copies whole user rows, so both tables
	 * must keep these columns under the same names.
	 */
	String ALL = "USER_ID, USER_ENAME, USER_CNAME, INST_ID, DEPART_ID, TEL, MOBILE, ADDRESS, EMAIL, DESCRIPTION, "
			+ "CREATE_TIME, LAST_MODIFY_DATE, PASSWORD, ENABLED, IS_USER_LOCKED, IS_DELETE, CHANGE_STATUS";

	/**
	 * Returns null when the user is absent from jes_user.
	 */
	@Select("select " + ALL + " from jes_user where USER_ID = #{userId,jdbcType=VARCHAR}")
	@ResultMap("BaseResultMap")
	User selectByPrimaryKey(String userId);

	/**
	 * Reads the review table through EyesResultMap, which also carries EYES_STAT; returns null
	 * when the user has no review row.
	 */
	@Select("select " + ALL + ", EYES_STAT from jes_user_eyes where USER_ID = #{userId,jdbcType=VARCHAR}")
	@ResultMap("EyesResultMap")
	User selectByPrimaryKeyEyes(String userId);

	/** 所属机构不存在的用户 */
	@Select("select " + ALL + " from jes_user u where not exists (select 1 from jes_inst i where i.INST_ID = u.INST_ID) order by USER_ID")
	@ResultMap("BaseResultMap")
	List<User> notInstMembers();

	/** 所属机构存在的用户数 */
	@Select("select count(*) from jes_user u where exists (select 1 from jes_inst i where i.INST_ID = u.INST_ID)")
	int instMembers();

	/** 总行机构的用户 */
	@Select("select " + ALL + " from jes_user u where exists (select 1 from jes_inst i where i.INST_ID = u.INST_ID "
			+ "and i.HEADQUARTERS_FLAG = 'Y') order by INST_ID, USER_ID")
	@ResultMap("BaseResultMap")
	List<User> listInstHeadUser();

	/** 条件查询(不含密码，带 INST_NAME、DEPART_NAME)；条件键见 UserProvider */
	@SelectProvider(type = UserProvider.class, method = "select")
	List<Map<String, String>> selectUserByCondition(RowBounds rb, Map<String, String> condition);

	/**
	 * Counts with the same filtering as the select method, so pass it the same condition map as
	 * the page query.
	 */
	@SelectProvider(type = UserProvider.class, method = "count")
	int selectUserCountByCondition(Map<String, String> condition);

	/**
	 * Same provider SQL as selectUserByCondition; RowBounds gives the offset and row limit MyBatis
	 * applies to the result.
	 */
	@SelectProvider(type = UserProvider.class, method = "select")
	List<HashMap<String, String>> queryUser(RowBounds rb, Map<String, String> condition);

	/**
	 * Lists the review view, in which a live user with no review row appears with the approved
	 * status.
	 */
	@SelectProvider(type = UserProvider.class, method = "selectEyes")
	List<HashMap<String, String>> queryUserEyes(RowBounds rb, Map<String, String> condition);

	@SelectProvider(type = UserProvider.class, method = "countEyes")
	int countUserEyes(Map<String, String> condition);

	int insertSelective(User user);

	int insertSelectiveEyes(User user);

	int updateByPrimaryKeySelective(User user);

	int updateByPrimaryKeySelectiveEyes(User user);

	/**
	 * Removes only the live row; a review row for the same user is removed separately with
	 * deleteByPrimaryKeyEyes.
	 */
	@Delete("delete from jes_user where USER_ID = #{userId,jdbcType=VARCHAR}")
	int deleteByPrimaryKey(String userId);

	@Delete("delete from jes_user_eyes where USER_ID = #{userId,jdbcType=VARCHAR}")
	int deleteByPrimaryKeyEyes(String userId);

	/** 正式用户复制到复核表(复核表尚无该用户时) */
	@Insert("insert into jes_user_eyes (" + ALL + ", EYES_STAT) select " + ALL + ", #{eyesStat,jdbcType=VARCHAR} from jes_user u "
			+ "where USER_ID = #{userId} and not exists (select 1 from jes_user_eyes e where e.USER_ID = u.USER_ID)")
	int copyUserToEyes(@Param("userId") String userId, @Param("eyesStat") String eyesStat);

	/** 复核通过：复核表的用户写入正式用户表(已有的只更新资料与密码，状态字段由用户安全页维护) */
	@Insert("merge into jes_user u using (select * from jes_user_eyes where USER_ID = #{userId}) e on (u.USER_ID = e.USER_ID) "
			+ "when matched then update set USER_ENAME = e.USER_ENAME, USER_CNAME = e.USER_CNAME, INST_ID = e.INST_ID, "
			+ "DEPART_ID = e.DEPART_ID, TEL = e.TEL, MOBILE = e.MOBILE, ADDRESS = e.ADDRESS, EMAIL = e.EMAIL, "
			+ "DESCRIPTION = e.DESCRIPTION, LAST_MODIFY_DATE = e.LAST_MODIFY_DATE, PASSWORD = e.PASSWORD "
			+ "when not matched then insert (" + ALL + ") values (e.USER_ID, e.USER_ENAME, e.USER_CNAME, e.INST_ID, e.DEPART_ID, "
			+ "e.TEL, e.MOBILE, e.ADDRESS, e.EMAIL, e.DESCRIPTION, e.CREATE_TIME, e.LAST_MODIFY_DATE, e.PASSWORD, e.ENABLED, "
			+ "e.IS_USER_LOCKED, e.IS_DELETE, e.CHANGE_STATUS)")
	int mergeEyesToUser(String userId);

	/**
	 * Changes only jes_user; a review row for the user keeps its own CHANGE_STATUS.
	 */
	@Update("update jes_user set CHANGE_STATUS = #{changeStatus,jdbcType=VARCHAR} where USER_ID = #{userId}")
	int updateChangeStatus(@Param("userId") String userId, @Param("changeStatus") String changeStatus);

	/** 该机构的用户数(正式表与复核表中的不同用户) */
	@Select("select count(*) from (select USER_ID from jes_user where INST_ID = #{instId} "
			+ "union select USER_ID from jes_user_eyes where INST_ID = #{instId})")
	int countByInstId(String instId);
}
