/*
 * Lists, counts and partly updates menu rows in jes_menu_info. The list and count SQL both come
 * from MenuInfoProvider, so the total and the pages share one filter. updateMenuInfo changes only
 * the fields given and matches by MENU_ID, plus SS_ID when that is given.
 */
package jes.subsystem.dao;

import java.util.HashMap;
import java.util.List;

import jes.pub.entity.MenuInfo;

import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.session.RowBounds;

/** 菜单 (jes_menu_info) */
public interface MenuInfoMapper {

	/**
	 * Takes the same map as selectMenuList and returns the total for its pages.
	 */
	@SelectProvider(type = MenuInfoProvider.class, method = "selectCount")
	int selectCount(HashMap<String, String> mp);

	/** 行含 SS_ID, SS_NAME, MENU_ID, MENU_NAME, PARENT_ID, PARENTNAME, MENU_URL, MENU_ORDER, MENU_VISIBLE */
	@SelectProvider(type = MenuInfoProvider.class, method = "selectMenuList")
	List<HashMap<String, String>> selectMenuList(RowBounds rb, HashMap<String, String> mp);

	/** 按 MENU_ID (+ SS_ID，给出时) 更新给出的(非 null)字段 */
	@Update({ "<script>update jes_menu_info",
			"<set>MENU_ID = MENU_ID,",
			"<if test=\"menuName != null\">MENU_NAME = #{menuName,jdbcType=VARCHAR},</if>",
			"<if test=\"parentId != null\">PARENT_ID = #{parentId,jdbcType=VARCHAR},</if>",
			"<if test=\"menuUrl != null\">MENU_URL = #{menuUrl,jdbcType=VARCHAR},</if>",
			"<if test=\"menuOrder != null\">MENU_ORDER = #{menuOrder,jdbcType=VARCHAR},</if>",
			"<if test=\"menuVisible != null\">MENU_VISIBLE = #{menuVisible,jdbcType=VARCHAR},</if>",
			"</set>",
			"where MENU_ID = #{menuId,jdbcType=VARCHAR}",
			"<if test=\"ssId != null and ssId != ''\">and SS_ID = #{ssId,jdbcType=VARCHAR}</if></script>" })
	int updateMenuInfo(MenuInfo mi);
}
