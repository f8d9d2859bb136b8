// 平台登录的替身：真正的登录（认证、会话）属于平台，不在本模块内；这里按设置 jes.login.user-id 为每个请求登录一个用户。
package jes.stub;

import java.io.IOException;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.pub.entity.Inst;
import jes.pub.entity.User;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SsAdminMapper;
import jes.subsystem.dao.UserMapper;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 每个请求：读出设置的用户，填上其管理员权限和是否总行，绑定为当前登录，请求结束后解除。
 */
@Component
public class LoginStubFilter extends OncePerRequestFilter {

	@Value("${jes.login.user-id:admin}")
	private String userId;
	@Autowired
	private UserMapper userMapper;
	@Autowired
	private SsAdminMapper ssAdminMapper;
	@Autowired
	private InstMapper instMapper;

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		User user = userMapper.selectByPrimaryKey(userId);
		if (user == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "用户不存在: " + userId);
			return;
		}
		user.setSsAdmins(ssAdminMapper.getSsAdminByUserId(userId));
		boolean headquarter = false;
		List<Inst> insts = instMapper.selectByUserId(userId);
		for (Inst inst : insts) {
			headquarter |= "Y".equals(inst.getHeadquartersFlag());
		}
		user.setHeadquarter(headquarter);
		LoginManager.bind(new Login(user, request.getLocale()));
		try {
			chain.doFilter(request, response);
		} finally {
			LoginManager.unbind();
		}
	}
}
