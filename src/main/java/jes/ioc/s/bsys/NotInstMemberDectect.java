/*
 * Health check, run as a Dectect, that reports users who belong to no institution, using a list
 * and a member count from UserMapper.
 */
package jes.ioc.s.bsys;

import java.util.List;

import jes.pub.entity.User;
import jes.subsystem.dao.UserMapper;
import jes.tools.Dectect;
import jes.tools.DectectResult;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 人员机构校验<br>
 */
@Service
public class NotInstMemberDectect extends Dectect {

	private static final Logger logger = Logger.getLogger(NotInstMemberDectect.class);

	@Autowired
	private UserMapper userMapper;

	public String getName() {
		return "非机构成员情况";
	}

	/**
	 * Percent is 100 when any such user exists, when there are no users at all, or when a query
	 * fails; it is 0 only when users exist and all of them belong to an institution.
	 */
	public DectectResult test() {
		DectectResult dr = new DectectResult();
		int instMember = 0;
		try {
			// 取得所有非机构成员的用户
			List<User> list = userMapper.notInstMembers();
			instMember = userMapper.instMembers();
			String notInstMemberInfo = "\"";
			if (list.size() > 0) {
				for (User user : list) {
					// Text still equal to the lone opening quote marks the first user, who gets no
					// leading comma; two users give "U1：N1,U2：N2" inside quotes.
					if("\"".equals(notInstMemberInfo)){
						notInstMemberInfo = notInstMemberInfo+user.getUserId()+"："+user.getUserCname();
					}else{
						notInstMemberInfo = notInstMemberInfo+","+user.getUserId()+"："+user.getUserCname();
					}
				}
				notInstMemberInfo=notInstMemberInfo+"\"";
				dr.setMsg("人员中含有非机构成员"+list.size()+getStringBySize(list.size())+notInstMemberInfo);
				dr.setPercent(100.0);
			}else if(instMember > 0 && list.size() == 0){
				dr.setMsg("人员中不含有非机构人员");
				dr.setPercent(0.0);
			}else{
				dr.setMsg("数据库暂无人员相关信息");
				dr.setPercent(100.0);
			}
		} catch (Exception e) {
			logger.error("test()", e);
			dr.setMsg("数据库连接断开");
			dr.setPercent(100.0);
		}
		return dr;
	}
	/**
	 * Only called with a positive size; returns the singular or plural wording, and null for zero
	 * or less.
	 */
	public String getStringBySize(int size){
		if(size==1){
			return "名,用户编号和姓名为:";
		}else if(size>1){
			return "名,用户编号和姓名分别为:";
		}else{
			return null;
		}
	}
}
