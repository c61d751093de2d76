package com.fs.bean.ctrl;

/**
 * The outcome of one transport.
 */
public class BeanTransport {
	private boolean success;

	public BeanTransport(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
