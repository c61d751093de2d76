package com.fs.dev.aps;

import com.fs.bean.ExecuteBean;
import com.fs.bean.ctrl.TheTransportor;
import com.fs.bean.util.AccessorBean;
import com.fs.bean.util.GlobalBean;

/**
 * 환경구성레코드용 클라스
 */
public class ProfileConfiguration {
	/**
	 * profile cache
	 */
	private static ProfileConfiguration profile = null;
	/**
	 * payment switch
	 */
	private boolean payable = false;
	/**
	 * private db section
	 */
	private String section = null;
	/**
	 * site
	 */
	private String site = null;
	private ExecuteBean bean = null;

	public static ProfileConfiguration getInstance() {
		return getInstance(null);
	}

	/**
	 * A single instance is kept in a static field. The section counts only on the call that loads
	 * the profile; later calls return the cached instance whatever section they pass. A load that
	 * failed leaves no profile bean, so the next call loads again.
	 */
	public static synchronized ProfileConfiguration getInstance(String section) {
		if (profile == null || profile.getProfileBean() == null) {
			profile = new ProfileConfiguration();
			profile.setSection(section);
			profile.reload();
		}
		return profile;
	}

	/**
	 * The site falls back to the first three hex digits of this object's hash code; for example
	 * hashCode 0x1b6d3586 gives "1b6".
	 */
	protected void randomSite() {
		String hex = Integer.toHexString(this.hashCode());
		setSite(hex.substring(0, 3));
	}

	protected void setPayable(boolean b) {
		payable = b;
	}

	protected void setProfileBean(ExecuteBean newBean) {
		bean = newBean;
	}

	protected void setSite(String newSite) {
		site = newSite;
	}

	/**
	 * 프로필 record 갖기 entities
	 * 
	 * @param entity
	 *            ExecuteBean
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getEntities(ExecuteBean entity, AccessorBean accessor, GlobalBean global)
			throws Exception {
		// A null entity returns null. A global bean is built from the cached section with action
		// collect only when none is passed. Accessor fields are then copied into whichever global
		// is used.
		if (entity == null)
			return null;
		if (global == null) {
			global = new GlobalBean();
			global.setFsSection(getSection());
			global.setFsAction("collect");
		}
		if (accessor != null) {
			global.obtain(accessor);
		}
		TheTransportor.transport(global, entity);
		return entity;
	}

	/**
	 * 프로필 record 꺼내기
	 * 
	 * @param entity
	 *            ExecuteBean
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getEntity(ExecuteBean entity, AccessorBean accessor, GlobalBean global)
			throws Exception {
		// Same as getEntities, but a global built here carries action retrieve.
		if (entity == null)
			return null;
		if (global == null) {
			global = new GlobalBean();
			global.setFsSection(getSection());
			global.setFsAction("retrieve");
		}
		if (accessor != null) {
			global.obtain(accessor);
		}
		TheTransportor.transport(global, entity);
		return entity;
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfile(AccessorBean accessor, GlobalBean global) throws Exception {
		return getProfile(accessor, global, null);
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @param site
	 *            String
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfile(AccessorBean accessor, GlobalBean global, String site)
			throws Exception {
		ExecuteBean entity = new ExecuteBean();
		// A non-blank site filters tcomp to that site, with single quotes doubled: O'Neil becomes
		// 'O''Neil'. A blank or null site reads every row ordered by site.
		entity.getKnSQL().setSQL(
				"select * from tcomp "
						+ (site != null && site.trim().length() > 0 ? "where site = '" + site.replace("'", "''")
								+ "' " : "order by site ") + "");
		return getEntity(entity, accessor, global);
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param section
	 *            String
	 * @param pid
	 *            String
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfile(AccessorBean accessor, String section, String pid)
			throws Exception {
		GlobalBean global = new GlobalBean();
		global.setFsSection(section);
		global.setFsProg(pid);
		global.setFsAction("retrieve");
		return getProfile(accessor, global);
	}

	public ExecuteBean getProfileBean() {
		return bean;
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfiles(AccessorBean accessor, GlobalBean global) throws Exception {
		return getProfiles(accessor, global, null);
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param global
	 *            GlobalBean
	 * @param site
	 *            String
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfiles(AccessorBean accessor, GlobalBean global, String site)
			throws Exception {
		ExecuteBean entity = new ExecuteBean();
		entity.getKnSQL().setSQL(
				"select * from tcomp "
						+ (site != null && site.trim().length() > 0 ? "where site = '" + site.replace("'", "''")
								+ "' " : "order by site ") + "");
		return getEntities(entity, accessor, global);
	}

	/**
	 * 프로필 정보 갖기
	 * 
	 * @param accessor
	 *            AccessorBean
	 * @param section
	 *            String
	 * @param pid
	 *            String
	 * @throws Exception
	 * @return ExecuteBean
	 */
	public ExecuteBean getProfiles(AccessorBean accessor, String section, String pid)
			throws Exception {
		GlobalBean global = new GlobalBean();
		global.setFsSection(section);
		global.setFsProg(pid);
		global.setFsAction("collect");
		return getProfiles(accessor, global);
	}

	/**
	 * return profile section
	 * 
	 * @return String
	 */
	public String getSection() {
		return section;
	}

	/**
	 * return Site
	 */
	public String getSite() {
		// A null or blank site is replaced by a generated one on first read, and that value is
		// kept afterwards.
		if (site == null || site.trim().length() <= 0) {
			randomSite();
		}
		return site;
	}

	/**
	 * is payable company
	 * 
	 * @return boolean
	 */
	public boolean isPayable() {
		return payable;
	}

	/**
	 * 재구축
	 */
	public void reload() {
		// Loads the profile as user admin under program id "profile". If this throws, the error is
		// printed and site, payable and the profile bean keep their previous values.
		try {
			AccessorBean accessor = new AccessorBean();
			accessor.setFsUser("admin");
			ExecuteBean b = getProfile(accessor, getSection(), "profile");
			if (b != null) {
				setSite(b.getString("site"));
				// Payable only when payflag is exactly "1". Null, blank or any other value means
				// not payable.
				setPayable("1".equals(b.getString("payflag")));
			}
			setProfileBean(b);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * sets data base section private db section
	 * 
	 * @param newSection
	 *            String
	 */
	public void setSection(String newSection) {
		section = newSection;
	}
}
