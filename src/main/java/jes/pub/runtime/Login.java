/*
 * Represents one user session (the user and their locale) and also hosts a process-wide business
 * cache shared by every Login. On first request the cache loads institutions and per-type summary
 * relations through the mappers passed in. The data stays cached until clearBCache removes it.
 * Callers receive the cached collections themselves.
 */
package jes.pub.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jes.pub.entity.Inst;
import jes.pub.entity.SummaryRela;
import jes.pub.entity.User;
import jes.subsystem.dao.InstMapper;
import jes.subsystem.dao.SummaryRelaMapper;
import jes.tools.ParentChildSummary;

/**
 * 一次登录：用户与语言环境；另持有全局的业务缓存（机构、汇总关系等）
 */
public class Login {

	/** 业务缓存，所有登录共用 */
	private static final Map<String, Object> B_CACHE = new ConcurrentHashMap<String, Object>();

	/**
	 * Cache key for the institution map built by getCachedBank.
	 */
	private static final String INST_MAP = "INST_MAP";
	/**
	 * Prefix for the per-type summary list keys. Type "T1" gives the key INST_SUMMARY_LIST, a tab,
	 * then "T1", so clearBCache with "INST_SUMMARY_LIST" drops the lists for every type at once.
	 */
	private static final String INST_SUMMARY_LIST = "INST_SUMMARY_LIST\t";

	private final User user;
	private final Locale locale;

	public Login(User user, Locale locale) {
		this.user = user;
		this.locale = locale;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Requires a non-null user.
	 */
	public String getUserId() {
		return user.getUserId();
	}

	public Locale getLocale() {
		return locale;
	}

	/** 语言是否为英文 */
	public boolean isEnLanguage() {
		// Compares only the language part of the locale, so en_US and en_GB both count as English.
		return "en".equals(locale.getLanguage());
	}

	/** 语言代码，如 zh、en */
	public String getLocaleLanguage() {
		return locale.getLanguage();
	}

	/** 清除全部业务缓存 */
	public static void clearBCache() {
		B_CACHE.clear();
	}

	/** 清除以 prefix 开头的业务缓存 */
	public static void clearBCache(String prefix) {
		// Removes every key that starts with prefix. An empty prefix matches all keys and clears
		// the whole cache.
		B_CACHE.keySet().removeIf(k -> k.startsWith(prefix));
	}

	/** 全部机构，按机构号 */
	@SuppressWarnings("unchecked")
	public static Map<String, Inst> getCachedBank(InstMapper instMapper) {
		// On a miss, the whole jes_inst table is loaded into a LinkedHashMap, so iteration follows
		// selectAll's INST_ID order.
		Map<String, Inst> bank = (Map<String, Inst>) B_CACHE.get(INST_MAP);
		if (bank == null) {
			bank = new LinkedHashMap<String, Inst>();
			for (Inst inst : instMapper.selectAll()) {
				bank.put(inst.getInstId(), inst);
			}
			B_CACHE.put(INST_MAP, bank);
		}
		return bank;
	}

	/** 某汇总类型的 (上级, 下级, 计算标志, 运算标志) 列表 */
	@SuppressWarnings("unchecked")
	public static List<ParentChildSummary<String, String>> getCachedSummaryList(SummaryRelaMapper summaryRelaMapper,
			String typeId) {
		String key = INST_SUMMARY_LIST + typeId;
		// Each summary type is cached under its own key. An empty list from the mapper is cached
		// too, so it is not reloaded until the cache is cleared.
		List<ParentChildSummary<String, String>> list = (List<ParentChildSummary<String, String>>) B_CACHE.get(key);
		if (list == null) {
			list = new ArrayList<ParentChildSummary<String, String>>();
			for (SummaryRela r : summaryRelaMapper.listBySummaryTypeId(typeId)) {
				list.add(new ParentChildSummary<String, String>(r.getSuperiorInstId(), r.getSubordinateInstId(),
						r.getCalcFlag(), r.getOperatorFlag()));
			}
			B_CACHE.put(key, list);
		}
		return list;
	}
}
