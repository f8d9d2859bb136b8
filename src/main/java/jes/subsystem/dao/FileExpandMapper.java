/*
 * Maps jes_file_expand rows, which hold file metadata plus the FILE_BLOB content. The list and
 * paging queries leave out FILE_BLOB, while selectByPrimaryKey and getFileImg load it. A new file
 * is inserted as a record without content, and its bytes are written separately.
 */
package jes.subsystem.dao;

import java.util.List;
import java.util.Map;

import jes.pub.entity.FileExpand;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/** 存储文件 (jes_file_expand)；列表查询不取 FILE_BLOB */
public interface FileExpandMapper {

	/**
	 * Ordered by the composite key SS_ID, FILE_KEY.
	 */
	@Select("select SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_DESC, FILE_LENGTH, LAST_MODIFY_DATE from jes_file_expand order by SS_ID, FILE_KEY")
	@ResultMap("BaseResultMap")
	List<FileExpand> selectAllFileInfo();

	/**
	 * The SQL comes from FileExpandProvider.listPageByMap, and the RowBounds applies the page.
	 */
	@SelectProvider(type = FileExpandProvider.class, method = "listPageByMap")
	@ResultMap("BaseResultMap")
	List<FileExpand> listPageByMap(RowBounds rb, Map<String, String> reqMap);

	/**
	 * Counts every file and ignores any filter, so it pairs with selectAllFileInfo, not
	 * listPageByMap.
	 */
	@Select("select count(*) from jes_file_expand")
	int selectAllFileInfoCount();

	/** listPageByMap 同样条件下的记录数 */
	@SelectProvider(type = FileExpandProvider.class, method = "countByMap")
	int countByMap(Map<String, String> reqMap);

	/**
	 * Returns the full row including the blob, which can be large. The result is null when no row
	 * matches.
	 */
	@Select({ "select SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_DESC, FILE_LENGTH, LAST_MODIFY_DATE, FILE_BLOB",
			"from jes_file_expand where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR}" })
	@ResultMap("BaseResultMap")
	FileExpand selectByPrimaryKey(FileExpand key);

	/**
	 * Returns 0 when no record has this key.
	 */
	@Delete("delete from jes_file_expand where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR}")
	int deleteByKey(@Param("ssId") String ssId, @Param("fileKey") String fileKey);

	/** 新增文件记录(文件内容随后由 SysSpringJdbcDAO.saveFile 写入) */
	@Insert({ "insert into jes_file_expand (SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_DESC, FILE_LENGTH, LAST_MODIFY_DATE)",
			"values (#{ssId,jdbcType=VARCHAR}, #{fileKey,jdbcType=VARCHAR}, #{fileName,jdbcType=VARCHAR},",
			"#{filePath,jdbcType=VARCHAR}, #{fileDesc,jdbcType=VARCHAR}, #{fileLength,jdbcType=DECIMAL},",
			"#{lastModifyDate,jdbcType=VARCHAR})" })
	int insertNewFileRecord(FileExpand record);

	/** 更新文件时刷新修改时间、长度(和给出的路径) */
	@Update({ "<script>update jes_file_expand set LAST_MODIFY_DATE = #{lastModifyDate,jdbcType=VARCHAR},",
			"FILE_LENGTH = #{fileLength,jdbcType=DECIMAL}",
			"<if test=\"filePath != null and filePath != ''\">, FILE_PATH = #{filePath,jdbcType=VARCHAR}</if>",
			"where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR}</script>" })
	int updateFil(FileExpand record);

	/**
	 * Same columns and filter as selectByPrimaryKey, but it takes two named parameters instead of
	 * a key object.
	 */
	@Select({ "select SS_ID, FILE_KEY, FILE_NAME, FILE_PATH, FILE_DESC, FILE_LENGTH, LAST_MODIFY_DATE, FILE_BLOB",
			"from jes_file_expand where SS_ID = #{ssId,jdbcType=VARCHAR} and FILE_KEY = #{fileKey,jdbcType=VARCHAR}" })
	@ResultMap("BaseResultMap")
	FileExpand getFileImg(@Param("ssId") String ssId, @Param("fileKey") String fileKey);

	/**
	 * There is no annotation here, so the statement comes from the mapper XML.
	 */
	int updateByPrimaryKeySelective(FileExpand record);
}
