/*
 * Resolves localized message text through Spring's MessageSource, which is held in a static field
 * so any code can call the static getters. The locale falls back from the argument to the
 * logged-in user's locale, then to the JVM default.
 */
package jes.subsystem.s;

import java.util.Locale;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * 国际化消息（messages.properties）。locale 为 null 时取当前登录用户的语言，未登录时取默认语言
 */
@Component
public class MessagesSupport {

	private static MessageSource messageSource;

	/**
	 * Spring injects through this instance setter into the static field, so the static getters
	 * work only after this bean has been created; before that messageSource is null.
	 */
	@Autowired
	public void setMessageSource(MessageSource messageSource) {
		MessagesSupport.messageSource = messageSource;
	}

	/** 取消息，没有该键时返回 defaultText */
	public static String getMessage(String code, Object[] args, String defaultText, Locale locale) {
		return messageSource.getMessage(code, args, defaultText, resolve(locale));
	}

	/** 取消息，没有该键时返回键本身 */
	public static String getMessage(String code, Object[] args, Locale locale) {
		return getMessage(code, args, code, locale);
	}

	/** 日志用消息，按默认语言 */
	public static String getLoggerMessage(String code, Object[] args) {
		return getMessage(code, args, code, Locale.getDefault());
	}

	private static Locale resolve(Locale locale) {
		if (locale != null) {
			return locale;
		}
		Login login = LoginManager.getLogin();
		return login != null ? login.getLocale() : Locale.getDefault();
	}
}
