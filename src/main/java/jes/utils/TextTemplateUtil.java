package jes.utils;

import java.util.Map;
import java.util.Properties;

import httl.Engine;

/**
 * 文本模板工具：用 httl 按类路径取模板（如 vm/bsys/department.vm），以 Map 中的值渲染成文本。
 * 模板里 ${x} 会按 HTML/JS 转义，$!{x} 原样输出（JSON 值用它）。
 */
public class TextTemplateUtil {

	private static Engine engine;

	/**
	 * Synchronized so that concurrent first calls build only one engine. Every later call still
	 * takes this lock.
	 */
	private static synchronized Engine getEngine() {
		if (engine == null) {
			Properties p = new Properties();
			p.setProperty("loaders", "httl.spi.loaders.ClasspathLoader");
			p.setProperty("input.encoding", "UTF-8");
			p.setProperty("output.encoding", "UTF-8");
			// 变量类型不声明，一律按 Object 处理
			p.setProperty("default.variable.type", "java.lang.Object");
			// httl 运行时用 JDK 编译器编译模板，生成的代码放在临时目录的 httl 文件夹下
			p.setProperty("code.directory", FileUtil.TEMP_PATH_NAME + "httl");
			// The settings are read once. Changes made after the first render have no effect.
			engine = Engine.getEngine(p);
		}
		return engine;
	}

	/**
	 * 渲染类路径上的模板
	 * @param path 类路径下的模板路径，如 vm/nojsp.vm
	 * @param model 模板变量
	 * @return 渲染结果
	 */
	@SuppressWarnings("rawtypes")
	public static String mergingByClassPath(String path, Map model) {
		try {
			Object result = getEngine().getTemplate(path).evaluate(model);
			// A template that yields null renders as "".
			return result == null ? "" : result.toString();
		} catch (Exception e) {
			// The original exception is kept as the cause.
			throw new IllegalStateException("模板渲染失败: " + path + ", " + e.getMessage(), e);
		}
	}
}
