/*
 * Thin service that passes a page request for menu rows straight to the MyBatis mapper. Start and
 * limit become a RowBounds offset and row cap, and the condition map is passed on unchanged.
 */
package jes.subsystem.s;

import java.util.HashMap;
import java.util.List;

import jes.subsystem.dao.MenuInfoMapper;

import org.apache.ibatis.session.RowBounds;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/** 菜单服务 */
@Service
public class MenuInfoService {
	@Autowired
	private MenuInfoMapper menuInfoMapper;

	/** 分页菜单：SS_ID, SS_NAME, MENU_ID, MENU_NAME, PARENT_ID, PARENTNAME 等，条件同 MenuInfoMapper.selectCount */
	public List<HashMap<String, String>> menuList(int start, int limit, HashMap<String, String> mp) {
		return menuInfoMapper.selectMenuList(new RowBounds(start, limit), mp);
	}
}
