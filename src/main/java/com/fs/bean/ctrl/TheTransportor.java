package com.fs.bean.ctrl;

import com.fs.bean.EntityBean;
import com.fs.bean.gener.BeanMap;
import com.fs.bean.gener.BeanSchema;
import com.fs.bean.misc.DBConnection;
import com.fs.bean.util.GlobalBean;

import java.sql.Connection;

/**
 * Carries a bean to the database on a connection of the global's section. An EntityBean runs its
 * own query; any other bean X is handed to the data class that XMapper names, and the mapped data
 * fields come back into the bean.
 */
public class TheTransportor {
	public static BeanTransport transport(GlobalBean global, BeanSchema bean) throws Exception {
		try (Connection connection = DBConnection.getConnection(global.getFsSection())) {
			if (bean instanceof EntityBean) {
				((EntityBean) bean).fetch(connection, "retrieve".equals(global.getFsAction()));
				return new BeanTransport(true);
			}
			BeanMap mapper = (BeanMap) Class.forName(bean.getClass().getName() + "Mapper").getDeclaredConstructor().newInstance();
			BeanData data = (BeanData) Class.forName(mapper.getMapClass()).getDeclaredConstructor().newInstance();
			data.init(global);
			data.obtain(bean);
			int rows = data.execute(connection);
			data.returnTo(bean);
			bean.setEffectedTransactions(rows);
			return new BeanTransport(true);
		}
	}
}
