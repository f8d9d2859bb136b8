/*
 * Boots the Spring Boot application, lets MyBatis scan mapper interfaces in the two dao packages
 * and their subpackages, and registers a view resolver that is asked before any other. A view name
 * is looked up as a classpath template. If the template is found, the rendered text is written as
 * UTF-8 HTML; otherwise resolution falls through to the next resolver.
 */
package jes;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jes.utils.TextTemplateUtil;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;

/**
 * JES BSYS 启动类
 */
@SpringBootApplication
@MapperScan({"jes.ioc.dao", "jes.subsystem.dao"})
public class JesApplication {

	public static void main(String[] args) {
		SpringApplication.run(JesApplication.class, args);
	}

	/** 视图：视图名 x 用类路径模板 vm/x.vm 以模型渲染（redirect:、forward: 和没有模板的名字交给其他解析器） */
	@Bean
	public ViewResolver vmViewResolver() {
		return new VmViewResolver();
	}

	// Holds no state, so one instance serves all requests, and a new View object is built for each
	// resolved name.
	static class VmViewResolver implements ViewResolver, Ordered {
		private static final String CONTENT_TYPE = "text/html;charset=UTF-8";

		@Override
		public View resolveViewName(String viewName, Locale locale) {
			String path = "vm/" + viewName + ".vm";
			// Any colon sends the name on, so "redirect:/home" returns null. A name like "login"
			// is served only if vm/login.vm exists on the classpath, which is checked each time
			// the name is resolved.
			if (viewName.contains(":") || !new ClassPathResource(path).exists()) {
				return null;
			}
			return new View() {
				@Override
				public String getContentType() {
					return CONTENT_TYPE;
				}

				@Override
				public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
						throws Exception {
					// The type must be set before getWriter, because the servlet writer picks its
					// charset at that point and a later call would not switch it to UTF-8.
					response.setContentType(CONTENT_TYPE);
					response.getWriter().write(TextTemplateUtil.mergingByClassPath(path, model));
				}
			};
		}

		@Override
		public int getOrder() {
			return Ordered.HIGHEST_PRECEDENCE;
		}
	}
}
